/*
 * Keeps process-wide static settings for the camera code. The static block runs once at class load
 * and picks the camera parameter name and the three flash strings from Utils device checks.
 * getFlashValueEntries returns those strings in a fixed ON, OFF, AUTO order for the
 * ListPreference. loadSettings copies shared preferences into the static fields and passes stored
 * ad-survey answers to AdManager. Until loadSettings runs, mQuality is 85 and the booleans are
 * false.
 */
package com.melvario.CameraWidgetDemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.admob.android.ads.AdManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SettingsHelper implements CameraConstants {

	static final String FLASH_ON = "FLASH_ON";
	static final String FLASH_OFF = "FLASH_OFF";
	static final String FLASH_AUTO = "FLASH_AUTO";
	/**
	 * Camera parameter name that the flash value is written under; assigned once in the static
	 * block.
	 */
	static String FLASH_VALUE_KEY;

	/**
	 * Stored flash choice, one of the FLASH_VALUES values, or FLASH_VALUE_DEFAULT when nothing is
	 * saved.
	 */
	static String mFlashValue;

	// The user settings in their preferences
	static int mQuality = 85;
	static boolean mToastMe;
	static boolean mShowChooser;

	/**
	 * Index order of the list entries; SettingsActivity's setValueIndex(1) relies on FLASH_OFF
	 * being second.
	 */
	static final List<String> FLASH_VALUE_KEY_ORDER = Arrays.asList(FLASH_ON,
			FLASH_OFF, FLASH_AUTO);
	static final Map<String, String> FLASH_VALUES = new HashMap<String, String>(
			3);
	static final String FLASH_VALUE_DEFAULT;

	static {
		// On a Samsung board with an unknown flash SDK, use the numeric
		// "flash-value" parameter instead of "flash-mode"
		if (Utils.isSamsungPhone() && Utils.isFlashUnKnownSDK()) {
			FLASH_VALUE_KEY = "flash-value";
			FLASH_VALUES.put(FLASH_ON, "0");
			FLASH_VALUES.put(FLASH_OFF, "1");
			FLASH_VALUES.put(FLASH_AUTO, "2");
		} else {
			FLASH_VALUE_KEY = "flash-mode";
			FLASH_VALUES.put(FLASH_ON, "on");
			FLASH_VALUES.put(FLASH_OFF, "off");
			FLASH_VALUES.put(FLASH_AUTO, "auto");
		}
		// The default is the off string of whichever set was chosen, for example "off" on the
		// flash-mode branch.
		FLASH_VALUE_DEFAULT = FLASH_VALUES.get(FLASH_OFF);

		Log.d(LOG_TAG, "Flash Value Key: " + FLASH_VALUE_KEY);
		Log.d(LOG_TAG, "Using the following Map of values: "
				+ FLASH_VALUES.toString());
		Log.d(LOG_TAG, "Default Flash Value: " + FLASH_VALUE_DEFAULT);
	}

	static final CharSequence[] getFlashValueEntries() {

		// The size 3 must match FLASH_VALUE_KEY_ORDER; a fourth key would overflow this array in
		// the loop.
		CharSequence[] returnSequence = new CharSequence[3];

		int count = 0;
		for (String key : FLASH_VALUE_KEY_ORDER) {
			returnSequence[count] = FLASH_VALUES.get(key);
			count++;
		}

		return returnSequence;
	}

	static final void loadSettings(Context context, Resources res) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Get the settings
		mQuality = Integer.valueOf(pref.getString(res
				.getString(R.string.pref_key_jpeg_quality), "85"));

		mToastMe = pref.getBoolean(res
				.getString(R.string.pref_key_toast_when_taken), true);

		mShowChooser = pref.getBoolean(res
				.getString(R.string.pref_key_show_chooser), false);

		mFlashValue = pref.getString(res.getString(R.string.pref_key_flash_value),
						FLASH_VALUE_DEFAULT);

		// load ad surv data
		int year = pref.getInt(AdSurveyActivity.BIRTH_YEAR_KEY, INVALID);
		int month = pref.getInt(AdSurveyActivity.BIRTH_MONTH_KEY, INVALID);
		int day = pref.getInt(AdSurveyActivity.BIRTH_DAY_KEY, INVALID);
		if (year != INVALID && month != INVALID && day != INVALID) {
			Log.d(LOG_TAG, "giving AdManager birthdate");
			AdManager.setBirthday(year, month, day);
		} else {
			AdManager.setBirthday(-1, -1, -1);
		}

		String gender = pref.getString(AdSurveyActivity.GENDER_KEY, null);
		if (gender != null) {
			// Any stored gender other than "M" maps to FEMALE.
			AdManager.setGender(AdSurveyActivity.GENDER_MALE.equals(gender) ? AdManager.Gender.MALE
					: AdManager.Gender.FEMALE);
			Log.d(LOG_TAG, "giving AdManager gender: " + AdManager.getGender());
		} else {
			AdManager.setGender(null);
		}

		String postal = pref.getString(AdSurveyActivity.POSTAL_KEY, null);
		if (postal != null) {
			AdManager.setPostalCode(postal);
			Log.d(LOG_TAG, "giving AdManager postal: " + AdManager.getPostalCode());
		} else {
			AdManager.setPostalCode(null);
		}

	}

}
