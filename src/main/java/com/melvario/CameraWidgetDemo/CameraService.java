/*
 * Runs the camera in a background service so a home-screen widget can show live preview frames and
 * take pictures. The widget's pending intent starts the service with the widget ID and size.
 * onStart then opens the camera, registers a receiver for stop, take-picture, configuration and
 * phone-state broadcasts, loads the widget pending intents and posts an ongoing notification.
 * Preview frames go to a DecodeThread, and updateRunningWidget pushes a bitmap into the widget. A
 * picture goes from takePicture to onPictureTaken, then to a DataSavingThread that reports back
 * through mEventsHandler. Static flags such as mServiceRunning and mPictureStatus are shared with
 * the widget providers, and onDestroy resets them.
 */
package com.melvario.CameraWidgetDemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;

import java.io.IOException;

public class CameraService extends Service implements Camera.PictureCallback, Camera.PreviewCallback,
        Camera.ErrorCallback, CameraConstants {

    /**
     * One ID is used for every notify and for the final cancel, so each new notification replaces
     * the single ongoing one.
     */
    private static final int NOTIFICATION_ONGOING_ID = 0;

    /**
     * Created on the first getAdView call and reused after that, for as long as the class stays
     * loaded.
     */
    private static AdView mAdView;

    private static MobclixAdView mMobClixAdView;

    /**
     * Build.VERSION.SDK is a string, so the static block parses it into this int.
     */
    static int mSdkVersion;

    /**
     * PIC_STATUS_NONE when idle, SAVING from onPictureTaken, SAVING_DONE when the saving thread
     * reports back, and NONE again after the dialog is dismissed or the service is destroyed.
     * Stop, take-picture and ringing handling act only while it is NONE.
     */
    static int mPictureStatus;

    /**
     * Static so the widget providers can skip redrawing idle views while the camera runs. It also
     * makes onStart ignore repeat starts and keeps onDestroy from releasing what was never
     * acquired.
     */
    static boolean mServiceRunning;
    static boolean mIsRecording;
    /**
     * Set in takePicture and cleared in onPictureTaken. While it is set, preview frames are
     * dropped and further takePicture calls do nothing.
     */
    static boolean mPictureTakingInProgress;
    static Uri mPicUri;

    static MediaRecorder mRecorder;
    /**
     * Picture size read from the camera parameters each time takePicture runs.
     */
    static Camera.Size mSize;
    
	
    private CameraServiceBroadCastReceiver mReceiver;
    /**
     * Taken from the start extras. It stays INVALID_APPWIDGET_ID when the extras lack it, which
     * sends onStart into its error branch.
     */
    private int mAppWidgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AppWidgetManager mManager;
    private Camera mCamera;
    private Context mContext;
    private DecodeThread mThread;
    private PendingIntent mNotificationPendingIntent;
    /**
     * Supplied by a bound client through CameraBinder and cleared in onUnbind. While it is null,
     * the service itself restarts the preview after a save.
     */
    private Handler mPicSavingHandler;
    private NotificationManager mNotificationManager;
    private final IBinder mBinder = new CameraBinder();

    /**
     * Reentrancy guard, so only one onPreviewFrame call hands data to the decode thread at a time.
     */
    boolean mPreviewMethodInProgress;

    String mWidgetSize;

    /**
     * Display rotation. It is written while holding mThread's monitor when the configuration
     * changes.
     */
    int mOrientation;
    int mPivotX;
    int mPivotY;
    int mPreviewHeight;
    int mPreviewWidth;
    int mNumPixels;

    static{
        mSdkVersion = Integer.valueOf(Build.VERSION.SDK);
        mPictureStatus = PIC_STATUS_NONE;
    }

    /**
     * Returned from onBind. A bound client uses it to register its handler and to report that the
     * picture dialog was dismissed.
     */
    public class CameraBinder extends Binder {

        /**
         * Restores the stop notification and returns the picture state to NONE so that stop and
         * take-picture broadcasts act again. It then restarts the preview that onPictureTaken
         * stopped.
         */
        void onDialogDismissed(){
        	
            mNotificationManager.notify(NOTIFICATION_ONGOING_ID, 
            		getStopNotify(getResources()));
            
            mPictureStatus = PIC_STATUS_NONE;
            mPicUri = null;
            mCamera.startPreview();
        }

		public void setPicSavingStatusHandler(Handler picSavingStatusHandler) {
			mPicSavingHandler = picSavingStatusHandler;
		}
        
		public void onUserLeaveHint() {}
    }

    /**
     * Passed to DataSavingThread in onPictureTaken. It is created while the service is constructed
     * on the main thread, so its toasts and camera calls run there.
     */
    final Handler mEventsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SER_PIC_MSG_SAVING_PICTURE: {
                Toast.makeText(CameraService.this, R.string.toast_picture_taken, Toast.LENGTH_LONG).show();
                break;
            }
            case SER_PIC_MSG_SAVING_PICTURE_DONE: {
                // The Uri is kept until the dialog is dismissed or the service is destroyed.
                mPicUri = (Uri) msg.obj;
                updatePictureSavingActivity(SER_PIC_MSG_SAVING_PICTURE_DONE, mPicUri);
                mPictureStatus = PIC_STATUS_SAVING_DONE;
                //no PictureSavingActivity bound: restart the preview and show the toast here
                if (mPicSavingHandler == null) {
                	mCamera.startPreview();
                	Toast.makeText(CameraService.this, "Picture saved.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }}
    };

    public final void onStart(Intent intent, int startId)
    {
        //ignore start requests while the service is already running
        if(!mServiceRunning)
        {
        	Bundle extras = intent.getExtras();
            final Resources res = getResources();

        	// Goes ahead here when the legal check must be shown on a non-special SDK, or when the
        	// extras carry EXTRA_SHOLDER_OBTAINED. Otherwise the start is forwarded to
        	// CameraActivity with the same extras.
        	if ((!Utils.isSDKSpecial() && LegalProxy.needToShow(this)) ||
        		(extras != null && extras.getBoolean(EXTRA_SHOLDER_OBTAINED, false)))
        	{
        		// Returns before mServiceRunning is set, so a later start request is handled from
        		// the beginning.
        		if(!LegalProxy.checkHostsFile(this))
        		{
        			LegalProxy.showHostsFileToast(this);
        			return;
        		}
        		
        		//get saved settings
            	SettingsHelper.loadSettings(this, getResources());

            	// Set before the extras are checked, and set back to false in the error branch.
            	mServiceRunning = true;

            	super.onStart(intent, startId);

            	if (extras != null)
            	{
                	mAppWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                	mWidgetSize = extras.getString(EXTRA_WIDGET_SIZE);
                }

            	//stop camera service if widget id is invalid
                if(mAppWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID || mWidgetSize==null)
                {
                    Toast.makeText(this, "Error 0x01", Toast.LENGTH_LONG).show();
                    //nothing was registered, so onDestroy has nothing to release
                    mServiceRunning = false;
                    stopSelf();
                }
                else
                {
                    mOrientation = CameraWidgetBase.getOrientation(this);

                    IntentFilter intentFilter = new IntentFilter();

                    intentFilter.addAction(STOP_BROADCAST);
                    intentFilter.addAction(STOP_BROADCAST_NOTIF);
                    intentFilter.addAction(TAKE_PICTURE);
                    intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                    intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

                    mReceiver = new CameraServiceBroadCastReceiver();
                    // The receiver is registered before the camera starts, so onDestroy finds it
                    // to unregister even if startCamera calls stopSelf.
                    registerReceiver(mReceiver, intentFilter);
                    mContext = this;
                    mManager = AppWidgetManager.getInstance(mContext);
                    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    startCamera();
                    // Must run before any running view is built, because buildRunningView attaches
                    // these pending intents to its buttons.
                    CameraWidgetBase.loadPendingIntents(this);

                    mNotificationManager.notify(NOTIFICATION_ONGOING_ID, getStopNotify(res));
                    Log.i(LOG_TAG, "CameraService started!");
                }	
                
        	}
        	else
        	{
        		//call CameraActivity
                Intent intentCA = new Intent(this, CameraActivity.class);
                //inject the same extras...
                intentCA.putExtras(intent);
                //enable FLAG_ACTIVITY_NEW_TASK
                intentCA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentCA);
        	}
        	
        }
    }

	/**
	 * Cancels the previous notification pending intent before creating the new one, so only the
	 * current intent stays live. Tapping this notification broadcasts STOP_BROADCAST_NOTIF.
	 */
	private Notification getStopNotify(final Resources res) {
		if(mNotificationPendingIntent!=null) mNotificationPendingIntent.cancel();
		
		Intent notifyIntent = new Intent(STOP_BROADCAST_NOTIF);
		mNotificationPendingIntent =  
		    PendingIntent.getBroadcast(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);                
		
		return getOngoingNotification(res.getString(R.string.app_name), 
		    res.getString(R.string.notif_currently_running), 
		    mNotificationPendingIntent, R.drawable.camera_landscape);
	}
	
    /**
     * Same pattern as getStopNotify, but a tap reopens PictureSavingActivity, and the notification
     * uses the blue icon while a picture is in progress.
     */
    private Notification getPrevActNotify(final Resources res, final Intent previewActivityIntent) {
        if(mNotificationPendingIntent!=null) mNotificationPendingIntent.cancel();

        mNotificationPendingIntent =
            PendingIntent.getActivity(this, 0, previewActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return getOngoingNotification(res.getString(R.string.app_name),
            res.getString(R.string.notif_picture_saving_activity),
            mNotificationPendingIntent, R.drawable.camera_landscape_blue);
    }

    /**
     * FLAG_ONGOING_EVENT keeps the user from clearing the notification, and the null ticker means
     * nothing scrolls in the status bar.
     */
    private Notification getOngoingNotification(CharSequence aAppName,
        CharSequence aNotificationText, PendingIntent aPendingIntent, int aIconID){

        Notification returnNotification;

            returnNotification =
                new Notification(aIconID,
                    null, System.currentTimeMillis());

            returnNotification.setLatestEventInfo(this, aAppName, aNotificationText, aPendingIntent);
            returnNotification.flags = Notification.FLAG_ONGOING_EVENT;


        return returnNotification;
    }

    /**
     * On any failure it shows a toast, calls stopSelf and returns without throwing.
     */
    private void startCamera(){
        try{
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
        }catch(Exception e){
            Toast.makeText(this, R.string.notif_error_cam_hwd, Toast.LENGTH_LONG).show();
            Log.e(LOG_TAG,"Error acquiring camera hardware!");
            stopSelf();
            return;
        }
        try{

            // On a special SDK the preview needs CameraActivity's static surface holder before it
            // can start.
            if(Utils.isSDKSpecial()){
                try{
                    mCamera.setPreviewDisplay(CameraActivity.mHolder);
                }catch(IOException e){
                    Log.e(LOG_TAG, "Error setting preview holder!");
                    stopSelf();
                    return;
                }
            }   

            Camera.Parameters  params = mCamera.getParameters();
            params.set("jpeg-quality", SettingsHelper.mQuality);
            params.set(SettingsHelper.FLASH_VALUE_KEY, SettingsHelper.mFlashValue);
            params.setPreviewSize(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
            mCamera.setParameters(params);
            
            //create DecodeThread, it is started on the first preview frame
            mThread = new DecodeThread(this);
            mCamera.startPreview();
            // Reads the parameters again so the size fields hold the size in effect rather than
            // the requested defaults. For example, 480x320 gives mPivotY 160 and mNumPixels
            // 153600.
            params = mCamera.getParameters();
            final Camera.Size size = params.getPreviewSize();
            mPreviewHeight = size.height;
            mPreviewWidth = size.width;
            mPivotY = mPreviewHeight / 2;
            mPivotX = mPreviewHeight / 2;
            mNumPixels = mPreviewHeight * mPreviewWidth;
            
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        	Log.e(LOG_TAG, "Error in setting holder");
        	e.printStackTrace();
        	stopSelf();
        }
    }

    
    /**
     * Does nothing while a capture is already pending. Otherwise it requests the capture, then
     * switches the notification and opens PictureSavingActivity.
     */
    private void takePicture(){
        if(!mPictureTakingInProgress){
            mPictureTakingInProgress = true;
            Log.d(LOG_TAG,"Issuing Camera.takePicture() command...");
            // Passing this as the third argument makes it the JPEG callback, so onPictureTaken
            // receives the compressed bytes. The call returns before the picture exists.
            mCamera.takePicture(null, null, this);
            Log.d(LOG_TAG,"Issuing Camera.takePicture() command... DONE!");
            
            final Intent pictureSavingIntent = new Intent(this, PictureSavingActivity.class);
            pictureSavingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mSize = mCamera.getParameters().getPictureSize();
            mNotificationManager.notify(NOTIFICATION_ONGOING_ID, 
            		getPrevActNotify(getResources(), pictureSavingIntent));
            startActivity(pictureSavingIntent);
        }
    }

    /**
     * Like getAdView, the view built from the first context passed in is returned on every later
     * call, whatever context those calls pass.
     */
    static final MobclixAdView getMobClixAdView(Context context) {
    	if (mMobClixAdView == null) mMobClixAdView = Utils.getMobClixAdViewGeneral(context);
    	return mMobClixAdView;
    }
    
    static final AdView getAdView(Context context) {
    	if (mAdView == null) mAdView = Utils.getAdViewGeneral(context);
    	return mAdView;
    }
    
	/**
	 * Cleanup runs only for a service that passed onStart validation.
	 */
	@Override
    public final void onDestroy()
    {
        if(mServiceRunning)
        {
        	unregisterReceiver(mReceiver);

            if(mCamera!=null)
            {
                // The preview callback is cleared before release so no further frames reach
                // mThread.
                mCamera.setPreviewCallback(null);
                mCamera.release();
            }

            if (mThread!=null)
            {
                // The thread is stopped and joined before cleanUp so cleanup does not run while it
                // is still decoding.
                mThread.stopThread();
                
                try {
                	mThread.join();
                } catch (InterruptedException e) {
                	//ignored
                }

                mThread.cleanUp();
            }

            //reset state
            mCamera = null;
            mThread = null;
            mReceiver = null;
            mPreviewMethodInProgress = false;
            mPictureTakingInProgress = false;
            mServiceRunning = false;
            mPictureStatus = PIC_STATUS_NONE;
            
            // Must run before mContext, mManager and mAppWidgetID are cleared below, because
            // updateIdleWidget reads all three.
            updateIdleWidget();

            mContext = null;
            mAppWidgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
            mNotificationPendingIntent.cancel();
            mNotificationManager.cancel(NOTIFICATION_ONGOING_ID);
            mManager = null;
            mNotificationManager = null;
            mNotificationPendingIntent = null;
            mPicUri = null;

            DataSavingThread.cleanUp();
            CameraWidgetBase.unLoadPendingIntents();

            Log.i(LOG_TAG,"CameraService stopped.");
        }
        super.onDestroy();
    }

	private final class CameraServiceBroadCastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    if(STOP_BROADCAST.equals(intent.getAction())
			          || STOP_BROADCAST_NOTIF.equals(intent.getAction()))
		    {						    
				// A stop request is ignored while a picture is saving or waiting for the dialog to
				// be dismissed.
				if(mPictureStatus == PIC_STATUS_NONE)
		        {
				    stopSelf();
		        }
		    }
		    else if(TAKE_PICTURE.equals(intent.getAction()))
		    {
		        // Needs mounted external storage, since the saved picture goes there.
		        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		        {
					if(mPictureStatus == PIC_STATUS_NONE)
					{
					    takePicture();
					}
		        }
		        else
		        {
		            Toast.makeText(CameraService.this, R.string.notif_error_mnt_sd, Toast.LENGTH_LONG).show();
		        }
		    }
		    else if(Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()))
		    {
		        // The preview is stopped while the new rotation is stored under mThread's monitor,
		        // then restarted.
		        mCamera.stopPreview();
		        final int newOrientation = CameraWidgetBase.getOrientation(CameraService.this);
		        if (newOrientation != mOrientation)
		        {
			        synchronized (mThread) {
				        mOrientation = newOrientation;
					}
		        }
		        
		        mCamera.startPreview();
		    }
		    else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
		    {
		        // Only an idle service stops itself when the phone rings. A service that is saving
		        // a picture keeps running.
		        if(mPictureStatus == PIC_STATUS_NONE)
		        {
        		    TelephonyManager man =
        		        (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    if(TelephonyManager.CALL_STATE_RINGING == man.getCallState()){
                        stopSelf();
                    }
			    }
		    }
		}
	}
	
	
	/**
	 * Any mWidgetSize other than EXTRA_SIZE_SMALL gets the large idle view.
	 */
	private void updateIdleWidget() {
        final RemoteViews remoteViews = 
	       	 EXTRA_SIZE_SMALL.equals(mWidgetSize) ? 
	  	         CameraWidgetSmall.buildIdleView(mContext, mAppWidgetID): 
	  		     CameraWidgetLarge.buildIdleView(mContext, mAppWidgetID);

  	    mManager.updateAppWidget(mAppWidgetID, remoteViews);
	}

	/**
     * Update appWidget image
     * @param bmp The bitmap representing the latest frame captured by preview
     */
    final void updateRunningWidget(final Bitmap bmp, final int orientation) {
    	// The whole running view, click intents included, is rebuilt for every bitmap. The
    	// orientation argument chooses the layout.
    	final RemoteViews remoteViews = 
    		 EXTRA_SIZE_SMALL.equals(mWidgetSize) ? 
    		 	 CameraWidgetSmall.buildRunningView(mContext, orientation): 
    		     CameraWidgetLarge.buildRunningView(mContext, orientation);
    	
        remoteViews.setImageViewBitmap(R.id.image, bmp);

        mManager.updateAppWidget(mAppWidgetID, remoteViews);
    }
   
    @Override
	public IBinder onBind(Intent intent) {
        return mBinder;
	}
    
    @Override
    public boolean onUnbind(Intent intent) {
    	// Clearing the handler makes SAVING_DONE restart the preview and show its own toast.
    	mPicSavingHandler  = null;
    	return super.onUnbind(intent);
    }

    /**
     * The first accepted frame starts the thread. Later frames are passed on only while it is not
     * decoding, so frames that arrive during a decode are dropped.
     */
    public void onPreviewFrame(byte[] data, Camera cam)
    {
        if(!mPreviewMethodInProgress && mServiceRunning && !mPictureTakingInProgress){
            mPreviewMethodInProgress = true;

            if(!DecodeThread.mIsRunning)
            {
                mThread.start();
                mThread.setData(data);
            }
            else
            {
                if(!DecodeThread.mIsDecoding){
                    mThread.setData(data);
                }
            }
            
            mPreviewMethodInProgress = false;
        }
    }

    public void onPictureTaken(byte[] data, Camera cam){
        // Stops the preview until onDialogDismissed, or mEventsHandler when no client is bound,
        // restarts it.
        mCamera.stopPreview();
        updatePictureSavingActivity(SER_PIC_MSG_SAVING_PICTURE, null);
        mPictureStatus = PIC_STATUS_SAVING;
        Log.d(LOG_TAG,"In onPictureTaken() method...");
        // Only one DataSavingThread runs at a time. If one is still running, this picture is
        // dropped with a toast.
        if(!DataSavingThread.isExecuting()){
            final DataSavingThread thread = new DataSavingThread(data, mContext, mEventsHandler);
            thread.start();
        }else{
            Toast.makeText(this, "Previous picture not saved yet..please try again..", Toast.LENGTH_SHORT).show();
        }
        // Cleared in both branches so preview frames flow again.
        mPictureTakingInProgress = false;
    }
    

	public void onError(int error, Camera camera) {
		Toast.makeText(this, "Oops, something went wrong with the camera...aborting.", Toast.LENGTH_LONG).show();
        this.stopSelf();
	}
	
	
	/**
	 * A message is sent only while a client handler is bound.
	 */
	private void updatePictureSavingActivity(int what, Object obj) {
		if (mPicSavingHandler != null) {
			final Message msg = mPicSavingHandler.obtainMessage(what, obj);
			mPicSavingHandler.sendMessage(msg);
		}
	}
	
	
    static final void showShareViaActivity(final Context context, final Uri pictureUri) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
        final Intent shareViaIntent = Intent.createChooser(shareIntent, "Share image via");
        // FLAG_ACTIVITY_NEW_TASK is required because the context may be a service rather than an
        // activity.
        shareViaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareViaIntent);
    }

	@Override
	public void onLowMemory() {
		Toast.makeText(this, "Low Memory, stopping Camera Service...", Toast.LENGTH_LONG).show();
        this.stopSelf();
		super.onLowMemory();
	}
	

}
