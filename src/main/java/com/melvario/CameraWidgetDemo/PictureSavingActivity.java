/*
 * Shows the progress of a picture being saved by the bound camera service, then a thumbnail of it,
 * and unlocks the OK, share, delete and fresh-ad buttons once the save is done and an ad has
 * loaded or failed, or a six-second timer has run out. The service reports through
 * mPicSavingHandler, which it receives on connection. The timer thread reports through the same
 * handler, so the UI work stays on the main thread. mIsPicSaved and mIsAdOk are shared between the
 * handler and the ad callbacks, and either side may call adDisplayedOk. A preference counter
 * decides when a saved picture triggers a fresh ad request.
 */
package com.melvario.CameraWidgetDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class PictureSavingActivity extends Activity implements AdListener,
		CameraConstants, MobclixAdViewListener {

	/**
	 * Threshold for isFreshAdNeeded: the stored count must exceed this, so a fresh ad is requested
	 * on every fifth qualifying save.
	 */
	private static final int FRESH_AD_COUNT = 4;
	private static final String PREF_AD_DISPLAY_COUNT = "AD_DISPLAY_COUNT";
	/**
	 * Milliseconds the timer thread waits before the buttons are enabled regardless of ad state.
	 */
	private static final long AD_DISPLAY_TIMEOUT = 6000;

	/**
	 * Picture dimensions copied from the service; getThumbnail divides by its width, so it must be
	 * set before a thumbnail is built.
	 */
	private static Camera.Size mSize;
	private static Map<Integer, String> mMessageMap;

	private CharSequence mStatusText;
	// setting the map / adding messages (keyed by picture status: idle, saving, saved)
	static {
		mMessageMap = new HashMap<Integer, String>(3);
		mMessageMap.put(PIC_STATUS_NONE, "");
		mMessageMap.put(PIC_STATUS_SAVING,
				"Saving picture...");
		mMessageMap.put(PIC_STATUS_SAVING_DONE, "Picture Saved!");
	};

	private Uri mPicUri;
	private Bitmap mThumbBitmap;

	private TextView mPictureSavingStatus;
	private Button mOkButton;
	private Button mShareButton;
	private Button mDeleteButton;
	private Button mFreshAdButton;
	private ImageView mThumbView;

	// ad ///////////////////////
	private static boolean mHasAd;
	private boolean mIsAdOk;
	private RelativeLayout mAdLayout;
	private AdView mAdView;
	// ad ///////////////////////

	private boolean mIsProperDismiss;
	private boolean mIsPicSaved;

	/**
	 * Null until the service connects and again after unbindService, so it also marks whether a
	 * binding is held.
	 */
	private CameraService.CameraBinder mCameraBinder;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {

			mCameraBinder = (CameraService.CameraBinder) service;

			// Lets the service post the SER_PIC_MSG_* status messages to this screen.
			mCameraBinder.setPicSavingStatusHandler(mPicSavingHandler);
		}

		public void onServiceDisconnected(ComponentName className) {

			// The handler is detached before the binding is dropped, so the service stops posting
			// to it.
			mCameraBinder.setPicSavingStatusHandler(null);
			unbindService();
		}
	};

	private Handler mPicSavingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/*
			 * start saving picture
			 */
			case SER_PIC_MSG_SAVING_PICTURE:
				mStatusText = mMessageMap.get(PIC_STATUS_SAVING);
				mPictureSavingStatus.setText(mStatusText);
				break;
			case SER_PIC_MSG_SAVING_PICTURE_DONE:
				mStatusText = mMessageMap.get(PIC_STATUS_SAVING_DONE);
				// The service passes the saved picture's Uri in msg.obj; getThumbnail and the
				// share and delete buttons all read it.
				mPicUri = (Uri) msg.obj;
				mThumbBitmap = getThumbnail();
				mThumbView.setImageBitmap(mThumbBitmap);

				// Lets a later ad callback enable the buttons through onReceiveOrFailAd.
				mIsPicSaved = true;

				// take care of ads...
				if (mIsAdOk) {
					Log.d(LOG_TAG, "mIsAdOk == true");

					// isFreshAdNeeded is evaluated only when an ad is present, so the stored
					// counter advances only on those saves.
					if (mAdView.hasAd() && isFreshAdNeeded()) {
						Log.d(LOG_TAG, "mAdView.hasAd() && isFreshAdNeeded()");

						// ad downloaded ok, request a fresh ad
						mAdView.requestFreshAd();
						startTimer();
					} else {
						// ad is already available, display it directly
						adDisplayedOk();
					}
				} else {
					// wait for the ad to be downloaded
					startTimer();
				}
				break;
			// Timer expiry: the buttons are enabled whether or not an ad arrived.
			case THREAD_PIC_MSG_OVER:
				adDisplayedOk();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture_saving_layout);

		mPictureSavingStatus = (TextView) findViewById(R.id.picture_saving_status);
		mOkButton = (Button) findViewById(R.id.picture_saving_ok_button);
		mShareButton = (Button) findViewById(R.id.picture_saving_share_button);
		mDeleteButton = (Button) findViewById(R.id.picture_saving_delete_button);
		mFreshAdButton = (Button) findViewById(R.id.picture_saving_fresh_ad_button);
		mThumbView = (ImageView) findViewById(R.id.picture_saving_thumb);

		setListeners();

		// Binding is asynchronous; mCameraBinder stays null until onServiceConnected runs.
		bindService(new Intent(this, CameraService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);

		// If the save already finished, the result is taken from the service's static fields and
		// the buttons are enabled at once; while still saving, the timer bounds the wait.
		if (CameraService.mPictureStatus == PIC_STATUS_SAVING_DONE) {
			if (CameraService.mPicUri != null) {
				mPicUri = CameraService.mPicUri;
				// saved before any onResume of this screen has taken the picture size
				mSize = CameraService.mSize;
				mThumbBitmap = getThumbnail();
				mThumbView.setImageBitmap(mThumbBitmap);
			}
			mStatusText = mMessageMap.get(PIC_STATUS_SAVING_DONE);
			adDisplayedOk();
		} else if (CameraService.mPictureStatus == PIC_STATUS_SAVING) {
			startTimer();
		}
	}

	private void setListeners() {
		mOkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Suppresses the warning toast in onPause.
				mIsProperDismiss = true;
				mCameraBinder.onDialogDismissed();
				unbindService();
				finish();
			}
		});
		mShareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				mIsProperDismiss = true;
				mCameraBinder.onDialogDismissed();
				unbindService();
				// The service is stopped here before the share screen opens, unlike the OK path,
				// which only unbinds.
				stopService(new Intent(PictureSavingActivity.this,
						CameraService.class));
				CameraService.showShareViaActivity(
						PictureSavingActivity.this, mPicUri);
				finish();
			}
		});
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				deleteButton_AP();
			}
		});
		mFreshAdButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showToast("Requesting fresh ad...");
				mAdView.requestFreshAd();
			}
		});
	}

	private void deleteButton_AP() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm delete...");
		builder.setMessage("Are you sure?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mIsProperDismiss = true;
						// Removes the picture through the content resolver, using the Uri received
						// from the service.
						getContentResolver().delete(mPicUri, null, null);
						showToast("Picture deleted!");
						mCameraBinder.onDialogDismissed();
						unbindService();
						finish();
					}
				});
		// A null listener only dismisses the dialog and keeps the picture.
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// get ad view from service
		mAdView = CameraService.getAdView(this);
		// get layout
		mAdLayout = (RelativeLayout) findViewById(R.id.picture_saving_ad_layout);
		mAdLayout.addView(mAdView);

		mAdView.setAdListener(this);

		// If the ad is already loaded, no callback needs to be awaited.
		mIsAdOk = mAdView.hasAd();

		mSize = CameraService.mSize;

	}

	@Override
	protected void onPause() {

		// Reached when leaving by any route other than the three buttons, such as going home or
		// switching apps.
		if (!mIsProperDismiss) {
			showToast("Picture Preview dialog is still active, use notification bar to display it.");
		}

		// remove ad view
		mAdLayout.removeView(mAdView);
		// set listener to null
		mAdView.setAdListener(null);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// leaving by back releases the service too
		unbindService();
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	private class TimerRunnable implements Runnable {

		public void run() {
			Log.d(LOG_TAG, "Thread sleeping for :" + AD_DISPLAY_TIMEOUT);
			try {
				// An interrupt only cuts the wait short; the message below is still sent.
				Thread.sleep(AD_DISPLAY_TIMEOUT);
			} catch (InterruptedException ignored) {
			}
			// Runs on the timer thread, so the UI work is handed back to the main thread through
			// the handler as THREAD_PIC_MSG_OVER.
			mPicSavingHandler.sendEmptyMessage(THREAD_PIC_MSG_OVER);
			Log.d(LOG_TAG, "Thread done sleeping!");
		}
	};

	/**
	 * Each call starts a new thread, so several timers may run and each will enable the buttons
	 * when it ends.
	 */
	private final void startTimer() {
		Thread t = new Thread(new TimerRunnable());
		t.start();
	}

	/*
	 * AdListener callback methods ***********************************************
	 */

	public void onFailedToReceiveAd(AdView adView) {
		Log.d(LOG_TAG, "onFailedToReceiveAd()");
		onReceiveOrFailAd();
	}

	public void onReceiveAd(AdView adView) {
		Log.d(LOG_TAG, "onReceiveAd()");
		onReceiveOrFailAd();
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Log.d(LOG_TAG, "onFailedToReceiveRefreshedAd()");
		onReceiveOrFailAd();
	}

	public void onReceiveRefreshedAd(AdView adView) {
		Log.d(LOG_TAG, "onReceiveRefreshedAd()");
		onReceiveOrFailAd();
	}

	/**
	 * Shared by every ad callback: success and failure alike count as the ad step being finished.
	 */
	private void onReceiveOrFailAd() {
		// enable buttons
		mIsAdOk = true;

		// Before the picture is saved, the flag is only recorded, and the handler's DONE case then
		// enables the buttons directly.
		if (mIsPicSaved) {
			adDisplayedOk();
		}
	}

	private void adDisplayedOk() {
		mPictureSavingStatus.setText(mStatusText);
		mOkButton.setEnabled(true);
		mShareButton.setEnabled(true);
		mDeleteButton.setEnabled(true);
		mFreshAdButton.setEnabled(true);
	}

	private final Bitmap getThumbnail() {

		// Thumbnail is 176x144 scaled by height/width of the picture size, so a 640x480 picture
		// gives 0.75 and a 132x108 bitmap. Needs mSize taken from the service first and a nonzero width.
		final float rot90Ratio = (float) mSize.height / mSize.width;
		final int x = (int) (176 * rot90Ratio);
		final int y = (int) (144 * rot90Ratio);

		// The bitmap is created before decoding, so a failed decode still returns a blank
		// thumbnail of the computed size.
		Bitmap thumb = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(thumb);
		Matrix matrix = new Matrix();
		Paint pnt = new Paint();
		pnt.setFilterBitmap(true);

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, a sixteenth of the pixels, to save memory;
			// for example, 2048x1536 decodes to 512x384.
			opts.inSampleSize = 4;
			InputStream in = getContentResolver().openInputStream(mPicUri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bmp != null) {
				// Stretches the decoded image to exactly x by y; for example, 512x384 into 132x108
				// scales by about 0.258 and 0.281.
				matrix.postScale((float) x / bmp.getWidth(), (float) y
						/ bmp.getHeight());
				cnv.drawBitmap(bmp, matrix, pnt);
				// The decoded image is freed once drawn; only thumb is kept.
				bmp.recycle();
			} else {
				showToast("Error creating preview, no preview will be displayed.");
			}
		} catch (IOException ignored) {
		} catch (OutOfMemoryError e) {
			showToast("Ooops..ran out of memory while creating thumbnail, no thumbnail will be displayed");
		}

		return thumb;
	}

	/**
	 * Guarded and cleared so the several exit paths, onDestroy and onServiceDisconnected can each call it
	 * without unbinding twice.
	 */
	private void unbindService() {
		if (mCameraBinder != null) {
			unbindService(mServiceConnection);
			mCameraBinder = null;
		}
	}

	private int getFreshAdCount() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getInt(PREF_AD_DISPLAY_COUNT, 0);
	}

	/**
	 * Reads, increments and stores the counter: a stored 4 becomes 5, exceeds FRESH_AD_COUNT,
	 * returns true and stores 0; a stored 0 becomes 1 and returns false.
	 */
	private boolean isFreshAdNeeded() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		int adCount = settings.getInt(PREF_AD_DISPLAY_COUNT, 0);
		// increase counter
		adCount++;

		Log.d(LOG_TAG, "ad count: " + adCount + "; FRESH_AD_COUNT: "
				+ FRESH_AD_COUNT);
		// request fresh ad if needed by adCount
		boolean isFreshAdNeeded = adCount > FRESH_AD_COUNT;

		if (isFreshAdNeeded) {
			adCount = 0;
		}

		// update settings
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_AD_DISPLAY_COUNT, adCount);
		editor.commit();

		return isFreshAdNeeded;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Keyword string supplied to the ad view when it asks this listener.
	 */
	public String keywords() {
		return MOB_CLIX_KEYWORDS;
	}

	public String query() {
		return "query";
	}

	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		Log.d(LOG_TAG, "onFailedLoad()");
		onReceiveOrFailAd();
		// mHasAd is static, so its value outlives this activity instance.
		mHasAd = false;
	}

	public void onSuccessfulLoad(MobclixAdView adView) {
		Log.d(LOG_TAG, "onSuccessfulLoad()");
		onReceiveOrFailAd();
		mHasAd = true;
	}

	/**
	 * Touch-through events need no handling here.
	 */
	public void onCustomAdTouchThrough(MobclixAdView view, String url) {
	}
}
