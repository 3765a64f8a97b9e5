/*
 * Tests the screen the service opens after take picture. A JPEG handed to the camera callback is
 * saved through the content resolver on a DataSavingThread and shown as a thumbnail with status
 * text. After an ad timer, the OK, share, delete and fresh ad buttons act on the saved picture.
 * The shadow camera holds the JPEG callback instead of calling it, so each test chooses whether
 * the picture arrives before or after the activity opens. The activity binds to the running
 * service, so open first registers the service's binder with the shadow application. tearDown
 * resets the static mPictureStatus and mSize so they do not carry into the next test.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static com.melvario.CameraWidgetDemo.Phone.awaitSaving;
import static com.melvario.CameraWidgetDemo.Phone.camera;
import static com.melvario.CameraWidgetDemo.Phone.dialog;
import static com.melvario.CameraWidgetDemo.Phone.idle;
import static com.melvario.CameraWidgetDemo.Phone.placeWidget;
import static com.melvario.CameraWidgetDemo.Phone.press;
import static com.melvario.CameraWidgetDemo.Phone.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureSavingActivityTest.ShadowLaterPictureCamera.class)
public class PictureSavingActivityTest {

	/** A camera that, like a phone's, hands over the JPEG some time after takePicture. */
	@Implements(Camera.class)
	public static class ShadowLaterPictureCamera extends ShadowCamera {
		/**
		 * Holds the jpeg callback from the last takePicture, so that deliverPicture can call it
		 * later.
		 */
		static Camera.PictureCallback sJpegCallback;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Only the jpeg callback is kept and the shutter and raw callbacks are dropped, so no
			// picture arrives until the test delivers one.
			sJpegCallback = jpeg;
		}
	}

	private ServiceController<CameraService> mService;
	private ActivityController<PictureSavingActivity> mActivity;
	private byte[] mJpeg;

	@After
	public void tearDown() throws Exception {
		// mActivity stays null in tests that never open the screen, and one test nulls it after
		// destroying the activity itself.
		if (mActivity != null)
			mActivity.pause().stop().destroy();
		// a new process starts with no picture in progress and no picture size
		CameraService.mPictureStatus = 0;
		// mSize is a static field on the activity and is cleared through reflection, so a size
		// from one test cannot reach the next.
		Field size = PictureSavingActivity.class.getDeclaredField("mSize");
		size.setAccessible(true);
		size.set(null, null);
		if (CameraService.mServiceRunning)
			mService.destroy();
	}

	private PictureSavingActivity activity() {
		return mActivity.get();
	}

	private String status() {
		return ((TextView) activity().findViewById(R.id.picture_saving_status)).getText().toString();
	}

	private String notificationText() {
		return shadowOf(Phone.ongoing()).getContentText().toString();
	}

	/** Taps take picture on the running widget; returns the activity intent that the service sends. */
	private Intent pressTakePicture() {
		// Without mounted storage, take picture only toasts and starts no activity, as
		// withoutStorageNoPictureIsTaken shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mService = start(placeWidget(CameraWidgetSmall.class));
		app().sendBroadcast(new Intent(CameraConstants.TAKE_PICTURE));
		idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(PictureSavingActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void open(Intent intent) {
		// The shadow hands this binder to bindService for CameraService, so the activity talks to
		// the same service instance that took the picture.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), CameraService.class), mService.get().onBind(intent));
		// With this set to false, unbinding does not call onServiceDisconnected.
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		mActivity = Robolectric.buildActivity(PictureSavingActivity.class, intent).setup();
		idle();
	}

	/** Takes a red picture from the running widget and opens the activity that the service starts. */
	private void takePicture() throws Exception {
		open(pressTakePicture());
		deliverPicture();
	}

	/** The camera hands over a red JPEG. */
	private void deliverPicture() throws Exception {
		// A solid red 640 by 480 image at JPEG quality 90; mJpeg keeps the bytes so the saved file
		// can be compared byte for byte.
		Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		mJpeg = jpeg.toByteArray();
		// Calls the callback the service gave to takePicture, as a camera would once its image is
		// ready.
		ShadowLaterPictureCamera.sJpegCallback.onPictureTaken(mJpeg, camera(mService.get()));
		idle();
	}

	/** Waits for the ad timer to enable the buttons. */
	private void awaitButtons() throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, about ten seconds in all, and runs the main looper
		// each time so the timer's posted work runs. It stops quietly if the button never enables,
		// which leaves the later asserts to fail.
		for (int i = 0; i < 100 && !activity().findViewById(R.id.picture_saving_ok_button).isEnabled(); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/**
	 * The full path to a saved picture with the buttons enabled, used at the start of each button
	 * test.
	 */
	private void savedPicture() throws Exception {
		takePicture();
		awaitSaving();
		awaitButtons();
	}

	@Test
	public void takenPictureIsSavedToTheMediaStoreAndShown() throws Exception {
		takePicture();
		// While the picture is saving, the notification and status show saving and OK stays
		// disabled.
		assertEquals(app().getString(R.string.notif_picture_saving_activity), notificationText());
		assertEquals("Saving picture...", status());
		assertFalse(activity().findViewById(R.id.picture_saving_ok_button).isEnabled());
		awaitSaving();

		// The first insert is the picture. Its title must be a four-digit year followed by
		// two-digit fields joined by hyphens, a space and dots, ending in .jpg.
		ContentValues values = shadowOf(app().getContentResolver()).getInsertStatements().get(0)
				.getContentValues();
		assertTrue(values.getAsString("title").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		assertEquals(values.getAsString("title"), values.getAsString("_display_name"));
		assertEquals("image/jpeg", values.getAsString("mime_type"));
		// mPicUri is the uri the service kept for the saved picture; reading it back must give
		// exactly the delivered bytes.
		try (InputStream saved = app().getContentResolver().openInputStream(CameraService.mPicUri)) {
			assertArrayEquals(mJpeg, saved.readAllBytes());
		}
		assertRedThumbnail();

		awaitButtons();
		assertEquals("Picture Saved!", status());
		View window = activity().getWindow().getDecorView();
		// Each button must be enabled, have positive size and lie fully inside the window, so none
		// is cut off.
		int[] at = new int[2];
		for (int button : new int[] { R.id.picture_saving_ok_button, R.id.picture_saving_share_button,
				R.id.picture_saving_delete_button, R.id.picture_saving_fresh_ad_button }) {
			View view = activity().findViewById(button);
			assertTrue(view.isEnabled());
			view.getLocationInWindow(at);
			assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= window.getHeight());
			assertTrue(view.getWidth() > 0 && at[0] + view.getWidth() <= window.getWidth());
		}
	}

	private void assertRedThumbnail() {
		ImageView thumb = (ImageView) activity().findViewById(R.id.picture_saving_thumb);
		Bitmap bmp = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// Phone.near allows a difference of 8 per channel, which covers the colour shift that JPEG
		// compression causes.
		assertTrue(Phone.near(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2), 0xffff0000));
	}

	@Test
	public void aPictureSavedBeforeTheScreenOpensIsShown() throws Exception {
		// The picture is delivered and saved before the activity exists; opening the screen then
		// must show the finished state at once.
		Intent intent = pressTakePicture();
		deliverPicture();
		awaitSaving();
		open(intent);
		assertEquals("Picture Saved!", status());
		assertRedThumbnail();
	}

	@Test
	public void withoutStorageNoPictureIsTaken() {
		mService = start(placeWidget(CameraWidgetSmall.class));
		app().sendBroadcast(new Intent(CameraConstants.TAKE_PICTURE));
		idle();
		// Without mounted storage, the service toasts the mount error, never calls takePicture and
		// starts no activity.
		assertEquals(app().getString(R.string.notif_error_mnt_sd), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowLaterPictureCamera.sJpegCallback);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void okReturnsToThePreview() throws Exception {
		savedPicture();
		// OK finishes the screen, puts the notification back to running, clears mPictureStatus to
		// 0 and resumes the preview.
		activity().findViewById(R.id.picture_saving_ok_button).performClick();
		idle();
		assertTrue(activity().isFinishing());
		assertEquals(app().getString(R.string.notif_currently_running), notificationText());
		assertEquals(0, CameraService.mPictureStatus);
		assertTrue(shadowOf(camera(mService.get())).isPreviewing());
	}

	@Test
	public void shareStopsTheServiceAndOffersTheImage() throws Exception {
		savedPicture();
		Uri picture = CameraService.mPicUri;
		// Share stops the service and starts a chooser that wraps an image/jpeg ACTION_SEND, with
		// the saved uri as its stream.
		activity().findViewById(R.id.picture_saving_share_button).performClick();
		assertEquals(CameraService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share image via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		savedPicture();
		Uri picture = CameraService.mPicUri;
		activity().findViewById(R.id.picture_saving_delete_button).performClick();
		// The negative button deletes nothing and keeps the screen open. The second tap with the
		// positive button deletes the saved uri, toasts, finishes the screen and resumes the
		// preview.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(app().getContentResolver()).getDeletedUris().isEmpty());
		assertFalse(activity().isFinishing());

		activity().findViewById(R.id.picture_saving_delete_button).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(picture, shadowOf(app().getContentResolver()).getDeletedUris().get(0));
		assertEquals("Picture deleted!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity().isFinishing());
		assertTrue(shadowOf(camera(mService.get())).isPreviewing());
	}

	@Test
	public void freshAdAndLeavingWithoutAButton() throws Exception {
		savedPicture();
		activity().findViewById(R.id.picture_saving_fresh_ad_button).performClick();
		assertEquals("Requesting fresh ad...", ShadowToast.getTextOfLatestToast());
		// Pausing while the screen is up toasts a reminder. The test then ends the activity itself
		// and nulls mActivity, so tearDown does not drive it again.
		mActivity.pause();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture Preview dialog is still active"));
		mActivity.stop().destroy();
		mActivity = null;
	}
}
