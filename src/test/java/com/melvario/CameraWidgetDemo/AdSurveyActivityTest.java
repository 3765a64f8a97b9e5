/*
 * Tests the ad survey screen from start to finish. Each test reaches the screen by tapping the
 * third item of the settings list, fills in or clears answers, and then closes it through pause,
 * stop and destroy, so that the answers land in the default shared preferences. A reopened survey
 * must show the stored answers, and SettingsHelper.loadSettings must pass only the checked answers
 * on to AdManager. The open and leave helpers share the controller in mSurvey, so each open must
 * be followed by leave before the next open.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.admob.android.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdSurveyActivityTest {

	/**
	 * Controller of the survey that is open now; open sets it and leave drives it to destroy.
	 */
	private ActivityController<AdSurveyActivity> mSurvey;

	/** Opens the survey from its preference on the settings screen. */
	private AdSurveyActivity open() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Position 2 of the settings list must start the survey, as the class check below asserts,
		// so a reordered preference screen fails here.
		shadowOf(settings.getListView()).performItemClick(2);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AdSurveyActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the survey from the exact intent that settings started, so any extras settings
		// adds reach it.
		mSurvey = Robolectric.buildActivity(AdSurveyActivity.class, intent).setup();
		return mSurvey.get();
	}

	private void leave() {
		// The tests read stored answers only after this call, so the survey goes through the full
		// shutdown a user's leaving would cause.
		mSurvey.pause().stop().destroy();
	}

	@Test
	public void answersAreSavedShownAgainAndHandedToAdManager() {
		AdSurveyActivity survey = open();
		((DatePicker) survey.findViewById(R.id.ad_survey_birthdate)).updateDate(1980, 4, 17);
		((RadioButton) survey.findViewById(R.id.ad_survey_gender_female)).setChecked(true);
		((EditText) survey.findViewById(R.id.ad_survey_postal_text)).setText("12345");
		// Setting a date or a gender checks the matching box by itself. Month 4 is May because
		// DatePicker counts months from zero, which the check against Calendar.MAY confirms later.
		assertTrue(((CheckBox) survey.findViewById(R.id.ad_survey_birthdate_check_box)).isChecked());
		assertTrue(((CheckBox) survey.findViewById(R.id.ad_survey_gender_check_box)).isChecked());
		leave();

		survey = open();
		DatePicker birthdate = (DatePicker) survey.findViewById(R.id.ad_survey_birthdate);
		assertEquals(1980, birthdate.getYear());
		assertEquals(4, birthdate.getMonth());
		assertEquals(17, birthdate.getDayOfMonth());
		assertTrue(((RadioButton) survey.findViewById(R.id.ad_survey_gender_female)).isChecked());
		assertEquals("12345", ((EditText) survey.findViewById(R.id.ad_survey_postal_text)).getText().toString());
		leave();

		// AdManager holds static state, so this reload from preferences shows what the app would
		// hand it from the answers saved above.
		SettingsHelper.loadSettings(app(), app().getResources());
		Calendar birthday = AdManager.getBirthday();
		assertEquals(1980, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
		assertEquals(AdManager.Gender.FEMALE, AdManager.getGender());
		assertEquals("12345", AdManager.getPostalCode());
	}

	@Test
	public void uncheckingTheBirthdateTakesItBack() {
		AdSurveyActivity survey = open();
		((DatePicker) survey.findViewById(R.id.ad_survey_birthdate)).updateDate(1980, 4, 17);
		leave();

		survey = open();
		CheckBox box = (CheckBox) survey.findViewById(R.id.ad_survey_birthdate_check_box);
		DatePicker birthdate = (DatePicker) survey.findViewById(R.id.ad_survey_birthdate);
		// The first click unchecks the box. The second checks it again and must bring back the
		// stored 1980, 4, 17 rather than a default. The third leaves it unchecked for saving.
		box.performClick();
		assertFalse(box.isChecked());
		box.performClick();
		assertEquals(1980, birthdate.getYear());
		assertEquals(4, birthdate.getMonth());
		assertEquals(17, birthdate.getDayOfMonth());
		box.performClick();
		leave();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// An unchecked birthdate is stored as -1 in year, month and day alike; the default of 0
		// makes a missing key fail the assert.
		for (String key : new String[] { AdSurveyActivity.BIRTH_YEAR_KEY, AdSurveyActivity.BIRTH_MONTH_KEY,
				AdSurveyActivity.BIRTH_DAY_KEY })
			assertEquals(-1, prefs.getInt(key, 0));
		SettingsHelper.loadSettings(app(), app().getResources());
		assertNull(AdManager.getBirthday());
	}

	@Test
	public void uncheckedAnswersAreNotGiven() {
		AdSurveyActivity survey = open();
		((RadioButton) survey.findViewById(R.id.ad_survey_gender_male)).setChecked(true);
		((EditText) survey.findViewById(R.id.ad_survey_postal_text)).setText("  ");
		leave();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals(-1, prefs.getInt(AdSurveyActivity.BIRTH_YEAR_KEY, 0));
		assertFalse(prefs.contains(AdSurveyActivity.POSTAL_KEY));

		survey = open();
		((CheckBox) survey.findViewById(R.id.ad_survey_gender_check_box)).setChecked(false);
		// Unchecking the gender box also clears the radio selection.
		assertFalse(((RadioButton) survey.findViewById(R.id.ad_survey_gender_male)).isChecked());
		leave();

		// With birthdate, gender and postal code all unanswered, AdManager reports null for each
		// one.
		SettingsHelper.loadSettings(app(), app().getResources());
		assertNull(AdManager.getBirthday());
		assertNull(AdManager.getGender());
		assertNull(AdManager.getPostalCode());
	}
}
