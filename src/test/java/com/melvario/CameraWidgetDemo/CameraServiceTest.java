/*
 * Tests the camera service while it runs for a widget. On start, the service loads preferences
 * into the camera parameters and posts an ongoing notification. Preview frames fed through the
 * shadow camera come back as widget bitmaps, and broadcasts for take picture, stop, phone state
 * and configuration change drive the service. Phone.start carries each run through the EULA and
 * the warning, so tests begin with the service already running. Static fields on CameraService
 * outlive a test, so stopService resets mPictureStatus and destroys a still running service after
 * each one.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static com.melvario.CameraWidgetDemo.Phone.awaitWidgetImage;
import static com.melvario.CameraWidgetDemo.Phone.camera;
import static com.melvario.CameraWidgetDemo.Phone.frame;
import static com.melvario.CameraWidgetDemo.Phone.idle;
import static com.melvario.CameraWidgetDemo.Phone.ongoing;
import static com.melvario.CameraWidgetDemo.Phone.placeWidget;
import static com.melvario.CameraWidgetDemo.Phone.start;
import static com.melvario.CameraWidgetDemo.Phone.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.admob.android.ads.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

	/**
	 * Expected centre colours of the widget images, as opaque ARGB.
	 */
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;

	/**
	 * Set by each test to the service it started, so that stopService can destroy it.
	 */
	private ServiceController<CameraService> mService;

	@After
	public void stopService() {
		// a new process starts with no picture in progress
		CameraService.mPictureStatus = 0;
		if (CameraService.mServiceRunning)
			mService.destroy();
	}

	@Test
	public void startLoadsSettingsOpensCameraAndNotifiesOnce() throws Exception {
		// Writes to the default preferences file by its name, the package plus "_preferences".
		// Quality "60" and flash "auto" must come out as the camera's jpeg-quality and flash-mode,
		// and the postal code must reach AdManager.
		app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.edit().putString("jpeg_quality", "60").putString("flash_value", "auto")
				.putString("AD_SURV_POSTAL", "1010").commit();
		int id = placeWidget(CameraWidgetLarge.class);
		mService = start(id);
		assertTrue(CameraService.mServiceRunning);
		Camera.Parameters params = camera(mService.get()).getParameters();
		assertEquals(60, params.getInt("jpeg-quality"));
		assertEquals("auto", params.get("flash-mode"));
		// A large widget previews at 176 by 144.
		assertEquals(176, params.getPreviewSize().width);
		assertEquals(144, params.getPreviewSize().height);
		assertTrue(shadowOf(camera(mService.get())).isPreviewing());
		assertEquals("1010", AdManager.getPostalCode());
		Notification notification = ongoing();
		assertEquals(app().getString(R.string.notif_currently_running),
				shadowOf(notification).getContentText());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// a second start is ignored
		Camera camera = camera(mService.get());
		// A second start command, using an intent without widget extras, must keep the same camera
		// object, so the camera is not opened again.
		mService.withIntent(new Intent(app(), CameraService.class)).startCommand(0, 3);
		assertTrue(camera == camera(mService.get()));
		// and a widget update does not take the running widget back to idle
		awaitWidgetPreview(id);
		// The update broadcast must leave the image view in place rather than swap the idle layout
		// back in.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		idle();
		assertNotNull(widget(id).findViewById(R.id.image));
	}

	/** Feeds a red preview frame and waits for it in the widget. */
	private Bitmap awaitWidgetPreview(int id) throws Exception {
		// Sends a solid-colour frame, which awaitWidgetImage expects the widget to show as RED.
		shadowOf(camera(mService.get())).invokePreviewCallback(frame(81, 90, 240));
		return awaitWidgetImage(id, RED);
	}

	private static void ring() {
		// The shadow call state is set before the broadcast, so the service finds the phone
		// ringing when it handles the change.
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Test
	public void previewFramesShowInTheWidgetWhoseViewsSendStopAndTakePicture() throws Exception {
		int id = placeWidget(CameraWidgetSmall.class);
		mService = start(id);
		awaitWidgetPreview(id);
		// A second frame of another colour; waiting for BLUE proves the widget follows new frames
		// rather than keeping the first one.
		shadowOf(camera(mService.get())).invokePreviewCallback(frame(41, 240, 110));
		Bitmap portrait = awaitWidgetImage(id, BLUE);
		// The small widget in portrait gets a 144 by 176 bitmap, the 176 by 144 preview turned a
		// quarter turn. Blue at pixels 0,0 and 143,175 shows that the rotated frame leaves no
		// unfilled border.
		assertEquals(144, portrait.getWidth());
		assertEquals(176, portrait.getHeight());
		// the rotated frame fills the portrait bitmap
		assertTrue(Phone.near(portrait.getPixel(0, 0), BLUE));
		assertTrue(Phone.near(portrait.getPixel(143, 175), BLUE));

		widget(id).findViewById(R.id.takePicture).performClick();
		widget(id).findViewById(R.id.stopCameraService).performClick();
		List<String> actions = new ArrayList<String>();
		// Widget taps send broadcasts, so their actions are looked up among all sent broadcasts.
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			actions.add(sent.getAction());
		assertTrue(actions.contains(CameraConstants.TAKE_PICTURE));
		assertTrue(actions.contains(CameraConstants.STOP_BROADCAST));
	}

	@Test
	public void stopFromTheNotificationReleasesEverythingAndIdlesTheWidget() throws Exception {
		int id = placeWidget(CameraWidgetSmall.class);
		mService = start(id);
		awaitWidgetPreview(id);
		Camera camera = camera(mService.get());
		// Firing the notification's content intent must make the service stop itself once the main
		// looper runs.
		ongoing().contentIntent.send();
		idle();
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
		// The shadow only records stopSelf, so destroy is called here to run the teardown checked
		// below.
		mService.destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(DecodeThread.mIsRunning);
		assertNotNull(widget(id).findViewById(R.id.startCameraService));
		assertNull(ongoing());
	}

	@Test
	public void ringingPhoneStopsTheService() {
		mService = start(placeWidget(CameraWidgetSmall.class));
		// A phone state change without ringing leaves the service running; only the ringing state
		// stops it.
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertFalse(shadowOf(mService.get()).isStoppedBySelf());
		ring();
		idle();
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
	}

	@Test
	public void stopAndRingingWaitWhileAPictureIsInProgress() throws Exception {
		// Storage must read as mounted, or take picture starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mService = start(placeWidget(CameraWidgetSmall.class));
		app().sendBroadcast(new Intent(CameraConstants.TAKE_PICTURE));
		// The picture started above is still in progress, so neither the ring nor the stop
		// broadcast may end the service. awaitSaving then lets the saving thread finish within
		// this test.
		ring();
		app().sendBroadcast(new Intent(CameraConstants.STOP_BROADCAST));
		idle();
		assertFalse(shadowOf(mService.get()).isStoppedBySelf());
		Phone.awaitSaving();
	}

	@Test
	public void startWithoutAWidgetStopsCleanly() {
		// The intent carries only an extra named SHOLDER and no widget id; the service must toast
		// "Error 0x01", stop itself and end up not running.
		mService = Robolectric.buildService(CameraService.class,
				new Intent(app(), CameraService.class).putExtra("SHOLDER", true)).create().startCommand(0, 1);
		assertEquals("Error 0x01", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
		mService.destroy();
		assertFalse(CameraService.mServiceRunning);
	}

	@Test
	public void aPictureSavedWithNoScreenOpenDoesNotBlockTheNextRun() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int id = placeWidget(CameraWidgetSmall.class);
		mService = start(id);
		app().sendBroadcast(new Intent(CameraConstants.TAKE_PICTURE));
		idle();
		Phone.awaitSaving();
		assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
		// After a save that finished with no screen open, low memory and destroy end this run. The
		// next start with the same widget must still obey stop, so the finished picture left
		// nothing marked in progress.
		mService.get().onLowMemory();
		mService.destroy();

		mService = start(id);
		app().sendBroadcast(new Intent(CameraConstants.STOP_BROADCAST));
		idle();
		assertTrue(shadowOf(mService.get()).isStoppedBySelf());
	}

	@Test
	public void rotationRestartsThePreviewInLandscape() throws Exception {
		int id = placeWidget(CameraWidgetLarge.class);
		mService = start(id);
		// Turning the default display to ROTATION_90 and sending a configuration change must
		// restart the preview, and frames then arrive as 176 by 144 landscape bitmaps.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		assertTrue(shadowOf(camera(mService.get())).isPreviewing());
		Bitmap landscape = awaitWidgetPreview(id);
		assertEquals(176, landscape.getWidth());
		assertEquals(144, landscape.getHeight());
	}
}
