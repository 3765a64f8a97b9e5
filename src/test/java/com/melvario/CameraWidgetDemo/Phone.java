package com.melvario.CameraWidgetDemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

/**
 * Plays the phone's and the user's part for the tests: the widget host, taps, and the camera's
 * preview frames.
 */
final class Phone {

	static final int PREVIEW_PIXELS = CameraConstants.DEFAULT_PREVIEW_WIDTH
			* CameraConstants.DEFAULT_PREVIEW_HEIGHT;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** Places a widget and lets Android send the update broadcast. */
	static int placeWidget(Class<? extends AppWidgetProvider> provider) {
		int id = host().createWidget(provider, R.layout.widget_idle_small_portrait);
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		idle();
		return id;
	}

	static View widget(int id) {
		return host().getViewFor(id);
	}

	/** Waits for the picture being saved and hands its result to the main thread. */
	static void awaitSaving() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if ("DataSavingThread".equals(thread.getName()))
				thread.join();
		idle();
	}

	/** The service's ongoing notification, or null. */
	static Notification ongoing() {
		NotificationManager manager = (NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Taps the widget's start view and runs the service as Android does, agreeing to the EULA and
	 * the warning whenever the app shows them.
	 */
	static ServiceController<CameraService> start(int widgetId) {
		widget(widgetId).findViewById(R.id.startCameraService).performClick();
		ServiceController<CameraService> service = Robolectric.buildService(CameraService.class,
				shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		Intent camActivity = shadowOf(app()).getNextStartedActivity();
		if (camActivity != null) {
			Robolectric.buildActivity(CameraActivity.class, camActivity).setup();
			press(AlertDialog.BUTTON_POSITIVE);
			press(AlertDialog.BUTTON_POSITIVE);
			service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		}
		return service;
	}

	static Camera camera(CameraService service) throws Exception {
		java.lang.reflect.Field field = CameraService.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(service);
	}

	/** One NV21 preview frame of a single colour. */
	static byte[] frame(int y, int u, int v) {
		byte[] frame = new byte[PREVIEW_PIXELS * 3 / 2];
		Arrays.fill(frame, 0, PREVIEW_PIXELS, (byte) y);
		for (int i = PREVIEW_PIXELS; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		return frame;
	}

	static boolean near(int colour, int expected) {
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((colour >>> shift & 0xff) - (expected >>> shift & 0xff)) > 8)
				return false;
		return true;
	}

	/** Waits for the decode thread to put a bitmap of about this centre colour into the widget. */
	static Bitmap awaitWidgetImage(int widgetId, int colour) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			ImageView image = (ImageView) widget(widgetId).findViewById(R.id.image);
			if (image != null && image.getDrawable() != null) {
				Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
				if (near(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2), colour))
					return bmp;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("widget never showed " + Integer.toHexString(colour));
	}
}
