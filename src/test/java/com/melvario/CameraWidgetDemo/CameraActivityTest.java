/*
 * Tests the activity that sits between a widget's start button and the camera service while the
 * EULA is not yet accepted. firstStart places a small widget, taps start and runs the service
 * once. The service must then stop short of running and open CameraActivity with the widget id and
 * size. The tests press dialog buttons through Phone.press and watch which service intent comes
 * next. The order is the EULA first, then a camera warning, and only after both does the service
 * start.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static com.melvario.CameraWidgetDemo.Phone.dialog;
import static com.melvario.CameraWidgetDemo.Phone.placeWidget;
import static com.melvario.CameraWidgetDemo.Phone.press;
import static com.melvario.CameraWidgetDemo.Phone.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** Starts the service from a new widget; with the EULA not accepted it opens CameraActivity. */
	private static CameraActivity firstStart() {
		int id = placeWidget(CameraWidgetSmall.class);
		widget(id).findViewById(R.id.startCameraService).performClick();
		// Runs the service on the widget's start intent as Android would; with no accepted EULA it
		// must not set mServiceRunning, and must start CameraActivity instead.
		Robolectric.buildService(CameraService.class, shadowOf(app()).getNextStartedService())
				.create().startCommand(0, 1);
		assertFalse(CameraService.mServiceRunning);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("SMALL", intent.getStringExtra("WIDGET_SIZE"));
		// setup runs create, start and resume, after which the EULA dialog is the latest dialog
		// for the tests to press.
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	@Test
	public void agreeingShowsTheWarningOnceAndStartsTheService() throws Exception {
		CameraActivity activity = firstStart();
		try (InputStream eula = app().getAssets().open("eula.txt")) {
			// The "\\A" delimiter makes the Scanner return the whole asset as one token, so the
			// dialog message is compared with the full EULA text, trimmed at both ends.
			String text = new Scanner(eula).useDelimiter("\\A").next();
			assertEquals(text.trim(), shadowOf(dialog()).getMessage().toString().trim());
		}
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.dial_cam_button_warning_title),
				shadowOf(dialog()).getTitle());
		// After agreeing, only the warning is up; the service must not start until the warning is
		// accepted too.
		assertNull(shadowOf(app()).getNextStartedService());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals("SMALL", start.getStringExtra("WIDGET_SIZE"));
		assertTrue(activity.isFinishing());

		// the warning is not shown again
		activity = Robolectric.buildActivity(CameraActivity.class, start).create().get();
		AlertDialog warning = dialog();
		activity.proceed();
		assertTrue(warning == dialog());
		assertEquals(start.getExtras().toString(),
				shadowOf(app()).getNextStartedService().getExtras().toString());
	}

	@Test
	public void flashWarningFollowsWhereTheFlashIsUnknown() {
		int sdk = CameraService.mSdkVersion;
		// With the SDK version set to DONUT, a flash control warning follows the camera warning,
		// and the service starts only once that warning is also accepted.
		CameraService.mSdkVersion = Build.VERSION_CODES.DONUT;
		try {
			firstStart();
			press(AlertDialog.BUTTON_POSITIVE);
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(app().getString(R.string.dial_flash_control_warning_title),
					shadowOf(dialog()).getTitle());
			assertNull(shadowOf(app()).getNextStartedService());
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals("SMALL", shadowOf(app()).getNextStartedService().getStringExtra("WIDGET_SIZE"));
		} finally {
			// mSdkVersion is static and shared with every later test, so it is restored even when
			// an assert fails.
			CameraService.mSdkVersion = sdk;
		}
	}

	@Test
	public void disagreeingOrBackingOutFinishesWithoutService() {
		CameraActivity activity = firstStart();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		activity = firstStart();
		// Cancelling the dialog must act like declining. idle runs the main looper so the cancel
		// handling happens before the checks.
		dialog().cancel();
		Phone.idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app()).getNextStartedService());
		assertFalse(CameraService.mServiceRunning);
	}

	@Test
	public void withoutWidgetIdOrSizeShowsErrorAndFinishes() {
		// Gives widget id 3 but no WIDGET_SIZE; the activity must toast "Error 0x00" and finish
		// without opening any dialog.
		Intent noSize = new Intent(app(), CameraActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, noSize).create().get();
		assertEquals("Error 0x00", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertNull(dialog());
	}
}
