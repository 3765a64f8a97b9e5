/*
 * Lets the user optionally give a birthdate, gender and postal code, each gated by its own check
 * box, and keeps them in the default shared preferences. onCreate finds the views, wires the
 * listeners and only then loads stored values, so loading fires the listeners and they push those
 * values into the picker, radio group and text field. The radio listener queues gender edits on
 * the shared editor, while onPause writes postal and birthdate and commits everything queued. The
 * mCallBack flag lets one listener change another widget without that widget's listener acting on
 * it.
 */
package com.melvario.CameraWidgetDemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

public class AdSurveyActivity extends Activity implements CameraConstants {
	
	static final String NEED_TO_ASK_KEY = "AD_SURV_NEED_TO_ASK";
	
	static final String BIRTH_YEAR_KEY  = "AD_SURV_BIRTHYEAR";
	static final String BIRTH_MONTH_KEY = "AD_SURV_BIRTHMONTH";
	static final String BIRTH_DAY_KEY   = "AD_SURV_BIRTHDAY";
	
	static final String GENDER_KEY   = "AD_SURV_GENDER";
	static final String GENDER_MALE   = "M";
	static final String GENDER_FEMALE = "F";
	
	static final String POSTAL_KEY = "AD_SURV_POSTAL";
	
	static final boolean needToAsk(Context context) {
		return false;
	}
	
	// CheckBoxes
	private CheckBox mBirthdateCb;
	private CheckBox mGenderCb;
	private CheckBox mPostalCb;
	
	// Birthdate
	private DatePicker mBirthdate;
	
	// Gender
	private RadioGroup  mGender;
	private RadioButton mMale;
	private RadioButton mFemale;
	
	// Postal
	private EditText mPostal;
	
	//Preferences
	private SharedPreferences mPrefManager;
	private SharedPreferences.Editor mEditor;
	
	private boolean mCallBack; // Set while the UI is updated from code, so the check box
	// listeners don't react to it
	
	// Birthdate
	private int mYearVal;
	private int mMonthVal;
	private int mDayVal;
	
	// Gender
	private String mGenderVal;
	
	// Postal
	private CharSequence mPostalVal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefManager = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the activity's life, so edits queued by the gender listeners are
		// committed together with onPause's writes.
		mEditor      = mPrefManager.edit();
		setContentView(R.layout.ad_survey);
		findViews();
		addListeners();
		// Must follow addListeners: setting the check boxes here fires their listeners, which is
		// how a stored date reaches the picker.
		loadSettings();
	}
	
	protected void onPause() {
		super.onPause();
		
		// Postal
		final String postalString = mPostal.getText().toString().trim();
		
		// The text is trimmed first, so a field of only spaces counts as empty; a null value on
		// the editor removes the key.
		if (!"".equals(postalString)) {
			mEditor.putString(POSTAL_KEY, postalString);
		} else {
			mEditor.putString(POSTAL_KEY, null);
		}
		
		// Birthdate
		if (mBirthdateCb.isChecked()) {
			mEditor.putInt(BIRTH_YEAR_KEY, mBirthdate.getYear());
			mEditor.putInt(BIRTH_MONTH_KEY, mBirthdate.getMonth());
			mEditor.putInt(BIRTH_DAY_KEY, mBirthdate.getDayOfMonth());
		} else {
			mEditor.putInt(BIRTH_YEAR_KEY, INVALID);
			mEditor.putInt(BIRTH_MONTH_KEY, INVALID);
			mEditor.putInt(BIRTH_DAY_KEY, INVALID);
		}
		
		mEditor.commit();
	}
	
	/**
	 * Loads survey values from preferences manager and updates UI
	 */
	private void loadSettings() {
		// Birthdate
		final int year  = mPrefManager.getInt(BIRTH_YEAR_KEY, INVALID);
		final int month = mPrefManager.getInt(BIRTH_MONTH_KEY, INVALID);
		final int day   = mPrefManager.getInt(BIRTH_DAY_KEY, INVALID);
		
		// A birthdate counts only when all three parts are stored. Checking the box while
		// mCallBack is false runs its listener, which calls updateDate with the values just
		// assigned.
		if (year != INVALID && month != INVALID && day != INVALID) {
			mYearVal = year;
			mMonthVal = month;
			mDayVal = day;
			mBirthdateCb.setChecked(true);
		} else {
			// With nothing stored, the remembered values become today's date while the picker
			// still shows the date from init, so checking the box later moves the picker to today.
			final Calendar c = Calendar.getInstance();
			mYearVal = c.get(Calendar.YEAR);
			mMonthVal = c.get(Calendar.MONTH);
			mDayVal = c.get(Calendar.DAY_OF_MONTH);
		}
		
		// Gender
		final String gender = mPrefManager.getString(GENDER_KEY, null);
		
		if (gender != null) {
			// mGenderVal is still unset when this fires the box listener, so that listener selects
			// no radio button; the radio call below does, and the radio listener then queues the
			// gender again.
			mGenderCb.setChecked(true);
			mGenderVal = gender;
			
			if (GENDER_MALE.equals(gender)) {
				mMale.setChecked(true);
			} else {
				mFemale.setChecked(true);
			}
		}
		
		// Postal
		final String postal = mPrefManager.getString(POSTAL_KEY, null);
		
		if (postal != null) {
			// Assigned before the box is checked so the box listener fills the field with this
			// value.
			mPostalVal = postal;
			mPostalCb.setChecked(true);
			mPostal.setText(postal);
		}
	}
	
	private void addListeners() {
		// Birth date
		mBirthdateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (!mCallBack) {
					// updateDate calls onDateChanged, which must not take this date as the user's
					mCallBack = true;
					// Unchecking resets the picker to the same date init uses, 20 years before
					// today; checking restores the last date the user picked or loaded.
					if (!isChecked) {
						final Calendar c = Calendar.getInstance();
						// 20 years old back
						mBirthdate.updateDate(c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH));
						
					} else {
						mBirthdate.updateDate(mYearVal, mMonthVal, mDayVal);
					}
					mCallBack = false;
				}
			}
		});
		// Picker starts 20 years back; a date change checks the birthdate box
		final Calendar c = Calendar.getInstance();
		// Only the year is shifted by 20; month and day are today's.
		mBirthdate.init(c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// A date that the box listener sets is not the user's.
						if (mCallBack) {
							return;
						}
						mCallBack = true;
						
						// A date the user picks turns the birthdate box on; mCallBack, set above,
						// keeps the box listener from calling updateDate back.
						if (!mBirthdateCb.isChecked()) {
							mBirthdateCb.setChecked(true);
						}
						
						mYearVal = year;
						mMonthVal = monthOfYear;
						mDayVal = dayOfMonth;
						
						mCallBack = false;
					}
				});
		
		// Gender check box
		mGenderCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!mCallBack) {
					// Unchecking clears the radio group, whose listener then finds neither button
					// checked and does nothing, and queues removal of the stored gender. Checking
					// re-selects the last gender, if there is one.
					if (!isChecked) {
						mGender.clearCheck();
						// Remove from Preferences
						mEditor.putString(GENDER_KEY, null);
					} else {
						if (GENDER_MALE.equals(mGenderVal)) {
							mMale.setChecked(true);
						} else if (GENDER_FEMALE.equals(mGenderVal)) {
							mFemale.setChecked(true);
						}
					}
				}
			}
		});
		mGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Set so that checking the gender box here does not run its listener.
				mCallBack = true;
				
				if (mMale.isChecked()) {
					mEditor.putString(GENDER_KEY, GENDER_MALE);
					mGenderCb.setChecked(true);
					mGenderVal = GENDER_MALE;
					
				} else if (mFemale.isChecked()) {
					mEditor.putString(GENDER_KEY, GENDER_FEMALE);
					mGenderCb.setChecked(true);
					mGenderVal = GENDER_FEMALE;
				}
				
				mCallBack = false;
			}
		});
		
		// Postal
		
		// Check box
		mPostalCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!mCallBack) {
					// Unchecking empties the field but leaves mPostalVal as it was, so checking
					// again restores the last text.
					if (!isChecked) {
						mPostal.setText("");
					} else {
						mPostal.setText(mPostalVal);
					}
				}
			}
		});
		
		// Key listeners
		
		// Key event
		mPostal.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs on every key event for the field; returning false leaves the event
				// unconsumed so normal typing still happens.
				postalAction();
				return false;
			}
		});
		
		// Editor event
		mPostal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				postalAction();
				
				return false;
			}
		});
		
	}
	
	private void postalAction() {
		// Guards the box change below so its listener does not rewrite the field. A non-empty
		// field turns the box on; an empty one leaves the box as it is.
		mCallBack = true;
		
		mPostalVal = mPostal.getText();
		
		if (!"".equals(mPostalVal.toString())) {
			mPostalCb.setChecked(true);
		}
		
		mCallBack = false;
	}
	
	private void findViews() {
		// Birthdate
		mBirthdateCb = (CheckBox) findViewById(R.id.ad_survey_birthdate_check_box);
		mBirthdate = (DatePicker) findViewById(R.id.ad_survey_birthdate);
		
		// Gender
		mGenderCb = (CheckBox) findViewById(R.id.ad_survey_gender_check_box);
		mGender = (RadioGroup) findViewById(R.id.ad_survey_gender_radio_group);
		mFemale = (RadioButton) findViewById(R.id.ad_survey_gender_female);
		mMale = (RadioButton) findViewById(R.id.ad_survey_gender_male);
		
		// Zip
		mPostalCb = (CheckBox) findViewById(R.id.ad_survey_postal_check_box);
		mPostal = (EditText) findViewById(R.id.ad_survey_postal_text);
		
	}
	
}
