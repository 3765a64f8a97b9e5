/*
 * Shows the app's preference screen from the settings XML and overlays an inflated ad banner on
 * the preference list. It wires the ad-survey preference to open AdSurveyActivity in a new task,
 * and fills the flash list from SettingsHelper so stored values match the parameter set chosen at
 * class load. The options menu opens the change log, the about screen, a legal dialog or the
 * market. The activity listens to animations: when the show animation ends, a background thread
 * waits four seconds and posts to mHandler, which starts the hide animation on the UI thread; any
 * other animation's end hides the ad view.
 */
package com.melvario.CameraWidgetDemo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

public class SettingsActivity extends PreferenceActivity implements
		CameraConstants, Animation.AnimationListener, AdListener {

	/**
	 * Menu item ids; onOptionsItemSelected switches on these values, so each must stay distinct.
	 */
	static final int MENU_CHANGE_LOG = 0;
	static final int MENU_ABOUT = 1;
	static final int MENU_LEGAL = 2;
	static final int BUY_NOW = 3;

	private AlphaAnimation mShowAnimation;
	private AlphaAnimation mHideAnimation;
	private AdView mAdView;
	private View mAdViewContainer;

	/**
	 * Built with the default constructor while the activity is constructed, so messages are
	 * handled on that thread. This lets the sleeping thread in onAnimationEnd start the hide
	 * animation without touching views itself; any message triggers it, whatever its what value.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdView.startAnimation(mHideAnimation);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		// The null check inflates the container once per instance, but addContentView below still
		// runs on every onCreate.
		if (mAdViewContainer == null) {
			// Inflated against the list view only to get layout params; it is returned unattached,
			// so addContentView can place it with those params.
			mAdViewContainer = Utils.getAdViewPref(getLayoutInflater(),
					getListView());
			mAdView = (AdView) mAdViewContainer
					.findViewById(R.id.preference_ad);
			mAdView.setAdListener(this);
		}

		addContentView(mAdViewContainer, mAdViewContainer.getLayoutParams());

		// Get the list of preferences in the root
		PreferenceScreen prefScreen = getPreferenceScreen();

		CharSequence adSurveyKey = getResources().getText(
				R.string.pref_key_ad_survey);
		Preference adSurveyPref = prefScreen.findPreference(adSurveyKey);

		adSurveyPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						Intent adSurveyIntent = new Intent(
								SettingsActivity.this, AdSurveyActivity.class);
						adSurveyIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(adSurveyIntent);
						return true;
					}
				});

		// Set the correct entry values depending on which SDK this is running
		CharSequence flashPrefKey = getResources().getText(
				R.string.pref_key_flash_value);
		ListPreference flashListPref = (ListPreference) prefScreen
				.findPreference(flashPrefKey);
		// Entry values must be set before the value is read, so that setValueIndex indexes the
		// device-specific list.
		flashListPref.setEntryValues(SettingsHelper.getFlashValueEntries());
		flashListPref.setDefaultValue(SettingsHelper.FLASH_VALUE_DEFAULT);
		// With no stored value, index 1 picks the second key in FLASH_VALUE_KEY_ORDER, FLASH_OFF,
		// which is the same value as FLASH_VALUE_DEFAULT.
		if (flashListPref.getValue() == null)
			flashListPref.setValueIndex(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_CHANGE_LOG, 0, R.string.pref_menu_change_log)
				.setIcon(android.R.drawable.ic_menu_recent_history);
		menu.add(0, MENU_ABOUT, 0, R.string.pref_menu_about).setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(0, MENU_LEGAL, 0, R.string.pref_menu_legal).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, BUY_NOW, 0, R.string.pref_menu_buy_now).setIcon(
				android.R.drawable.ic_menu_send);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CHANGE_LOG:
			startActivity(new Intent(this, ChangeLogActivity.class));
			break;
		case MENU_ABOUT:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case MENU_LEGAL:
			// Only an OK button with no listener is added, so closing this dialog just dismisses
			// it; it never finishes the activity the way Legal.show's decline does.
			AlertDialog.Builder eulaDialog = LegalProxy.getEulaDialog(this);
			eulaDialog.setPositiveButton("OK", null);
			eulaDialog.show();
			break;
		case BUY_NOW:
			Utils.sendToMarket(this);
			break;
		}

		// Returns true for every id, including ones the switch does not handle.
		return true;
	}

	public void onAnimationEnd(Animation animation) {

		// The show animation's end starts a four-second timer whose message hides the banner; the
		// end of any other animation, such as the hide one, removes the ad view from layout with
		// GONE.
		if (animation == mShowAnimation) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// If the thread is interrupted during the sleep, the message is never sent
						// and the banner stays visible.
						Thread.sleep(4000);
						mHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {

					}
				}
			});
			t.start();
		}

		else
			mAdView.setVisibility(View.GONE);
	}

	/**
	 * Ad load results are ignored; the banner keeps whatever layout it was given.
	 */
	public void onReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
