/*
 * Checks that it was started for a widget with a size. On first run it then shows one or two
 * warning dialogs before starting CameraService with the widget ID and size, and it closes itself
 * once the service is started. On SDKs that Utils.isSDKSpecial accepts, a small CameraView is
 * shown, and its surfaceChanged callback marks the service intent with EXTRA_SHOLDER_OBTAINED
 * before calling proceed. On other SDKs only a text view is shown and the legal dialog comes up.
 * The holder, camera, service intent and widget ID are static and so shared across instances;
 * mHolder and mCamera are visible to the whole package.
 */
package com.melvario.CameraWidgetDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CameraActivity extends Activity implements CameraConstants {
	
	static SurfaceHolder mHolder;
	
	static Camera mCamera;
	
	private boolean mIsEulaShowing; // true while the legal dialog is shown;
	// surfaceChanged then doesn't call proceed()
	
	private static Intent mServiceIntent;
	private static int mAppWidgetID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String size = null;
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			mAppWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			size = extras.getString(EXTRA_WIDGET_SIZE);
		}
		// A missing widget ID or a missing size ends the activity before any view is set up.
		if (mAppWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID || size == null) {
			Toast.makeText(CameraActivity.this, "Error 0x00", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Built once here and extended later by surfaceChanged, so the extras the service receives
		// depend on whether the surface reported a change before proceed.
		mServiceIntent = new Intent(CameraActivity.this, CameraService.class);
		mServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetID);
		mServiceIntent.putExtra(EXTRA_WIDGET_SIZE, size);
		
		// Setup views
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
		
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (Utils.isSDKSpecial()) {
			FrameLayout frame = new FrameLayout(this);
			setContentView(frame);
			
			// The frame's params come from setContentView and are resized to the default preview
			// size, 176 by 144 pixels.
			ViewGroup.LayoutParams params = frame.getLayoutParams();
			params.height = DEFAULT_PREVIEW_HEIGHT;
			params.width = DEFAULT_PREVIEW_WIDTH;
			frame.setLayoutParams(params);
			
			CameraView cameraView = new CameraView(this);
			frame.addView(cameraView);
			
			if (!LegalProxy.needToShow(CameraActivity.this)) {
				mIsEulaShowing = true;
				LegalProxy.show(this);
				
			}
		} else {
			TextView textView = new TextView(this);
			setContentView(textView);
			mIsEulaShowing = true;
			LegalProxy.show(this);
		}
	}
	
	/**
	 * Shows the warning dialogs once, otherwise starts the service
	 */
	final void proceed() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_CAMERA_ACTIVITY, MODE_PRIVATE);
		
		// The flag stays false until a warning sequence ends with OK, so the dialogs appear only
		// until the user first finishes them.
		if (!preferences.getBoolean(CameraConstants.PREFERENCE_OTHER_WARNINGS, false)) {
			showCameraButtonWarning(preferences);
		} else {
			startService();
		}
	}
	
	private void startService() {
		// The activity finishes right after handing off, so it does not stay on screen once the
		// service is started.
		startService(mServiceIntent);
		finish();
	}
	
	private void savePreference(SharedPreferences preferences) {
		// Committed synchronously before startService, so the flag is stored before the activity
		// finishes.
		preferences.edit().putBoolean(CameraConstants.PREFERENCE_OTHER_WARNINGS, true).commit();
	}
	
	/**
	 * Shows alert with warning to solve Camera Button problem for some devices
	 * 
	 * @param preferences
	 */
	private void showCameraButtonWarning(final SharedPreferences preferences) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dial_cam_button_warning_title);
		builder.setMessage(R.string.dial_cam_button_warning_text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// When Utils.isFlashWarn is true, the flash dialog comes next and saves the flag
				// itself; otherwise the flag is saved here.
				if (Utils.isFlashWarn()) {
					showFlashWarning(preferences);
				} else {
					savePreference(preferences);
					startService();
				}
			}
		});
		// Not cancelable, so OK is the only way out of the dialog, and it leads to the service
		// start.
		builder.setCancelable(false);
		builder.create().show();
	}
	
	private void showFlashWarning(final SharedPreferences preferences) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dial_flash_control_warning_title);
		builder.setMessage(R.string.dial_flash_control_warning_text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				savePreference(preferences);
				startService();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
		
	}
	
	private void showGeneralDialog(final SharedPreferences preferences, String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				savePreference(preferences);
				startService();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	final class CameraView extends SurfaceView implements SurfaceHolder.Callback {
		
		public CameraView(Context context) {
			super(context);
			
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		public final void surfaceCreated(SurfaceHolder holder) {
			
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Records that the surface reported a size before proceed sends the intent on.
			mServiceIntent.putExtra(EXTRA_SHOLDER_OBTAINED, true);
			if (!mIsEulaShowing) {
				proceed();
			}
		}
	}
}
