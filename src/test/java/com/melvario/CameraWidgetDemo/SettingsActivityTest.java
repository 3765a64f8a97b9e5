/*
 * Robolectric tests of the settings screen. One test picks list-preference items through the
 * screen's list and the dialog each item opens, then starts the camera service from a placed small
 * widget and checks the camera parameters it set. The other test builds the options menu and
 * follows each item to the activity, dialog or intent it produces.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static com.melvario.CameraWidgetDemo.Phone.camera;
import static com.melvario.CameraWidgetDemo.Phone.dialog;
import static com.melvario.CameraWidgetDemo.Phone.placeWidget;
import static com.melvario.CameraWidgetDemo.Phone.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Built and set up per test instance, so each test starts from a screen that has not been
	 * touched.
	 */
	private final SettingsActivity mActivity = Robolectric.buildActivity(SettingsActivity.class)
			.setup().get();

	/** Taps a list preference and one of its items; Android then dismisses the dialog. */
	private void choose(int preference, int item) {
		// Positions are rows of the preference list, not preference keys. Clicking a row opens its
		// choice dialog, which dialog() then reads.
		shadowOf(mActivity.getListView()).performItemClick(preference);
		shadowOf(dialog().getListView()).performItemClick(item);
		// Dismissing here means the next call to dialog() does not find this one still showing.
		dialog().dismiss();
		Phone.idle();
	}

	@Test
	public void chosenQualityAndFlashAreWhatTheNextStartUses() throws Exception {
		assertEquals(3, mActivity.getPreferenceScreen().getPreferenceCount());
		assertNotNull(mActivity.findViewById(R.id.preference_ad));
		ListPreference flash = (ListPreference) mActivity.getPreferenceScreen().findPreference(
				app().getString(R.string.pref_key_flash_value));
		assertArrayEquals(new CharSequence[] { "on", "off", "auto" }, flash.getEntryValues());
		assertEquals("off", flash.getValue());

		// Position 0 with its item 0 must give JPEG quality 100, and position 1 with item 0 must
		// give flash "on", the first of the entry values checked above.
		choose(0, 0);
		choose(1, 0);
		// The chosen values are read only when the service starts after the choices, so the order
		// of these steps matters.
		ServiceController<CameraService> service = start(placeWidget(CameraWidgetSmall.class));
		Camera.Parameters params = camera(service.get()).getParameters();
		assertEquals(100, params.getInt("jpeg-quality"));
		assertEquals("on", params.get("flash-mode"));
		service.destroy();
	}

	@Test
	public void menuOpensChangeLogAboutLegalAndMarket() {
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());

		shadowOf(mActivity).clickMenuItem(SettingsActivity.MENU_CHANGE_LOG);
		Intent changeLog = shadowOf(mActivity).getNextStartedActivity();
		ListView entries = Robolectric.buildActivity(ChangeLogActivity.class, changeLog).setup().get()
				.getListView();
		String[] versions = app().getResources().getStringArray(R.array.changelog_entries);
		String[] texts = app().getResources().getStringArray(R.array.changelog_entry_description);
		// The newest changelog entry is the last in the arrays but is shown at row 0, so the list
		// reverses the array order.
		TextView newest = (TextView) entries.getAdapter().getView(0, null, entries)
				.findViewById(android.R.id.text1);
		assertEquals(versions[versions.length - 1], newest.getText().toString());
		shadowOf(entries).performItemClick(0);
		assertEquals(texts[texts.length - 1], shadowOf(dialog()).getMessage().toString());

		shadowOf(mActivity).clickMenuItem(SettingsActivity.MENU_ABOUT);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(mActivity).clickMenuItem(SettingsActivity.MENU_LEGAL);
		AlertDialog eula = dialog();
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("END USER LICENSE AGREEMENT"));
		// Accepting the agreement must close the dialog without finishing the settings activity.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(eula.isShowing());
		assertFalse(mActivity.isFinishing());

		shadowOf(mActivity).clickMenuItem(SettingsActivity.BUY_NOW);
		Intent market = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store search targets the package name given in this URI.
		assertEquals(Uri.parse("market://search?q=pname:com.melvario.CameraWidget"), market.getData());
	}
}
