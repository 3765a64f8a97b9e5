/*
 * App widget provider for the large widget. It redraws idle views on update or configuration
 * broadcasts while the camera service is stopped. Idle views start CameraService with this
 * widget's ID and the large size extra, and open SettingsActivity. Running views, used by the
 * service, wire stop and take-picture clicks to the pending intents shared through
 * CameraWidgetBase. Display rotation chooses between portrait and landscape layouts.
 */
package com.melvario.CameraWidgetDemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Surface;
import android.widget.RemoteViews;

public final class CameraWidgetLarge extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) || 
        		AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
        {        
            // While the service runs, the widget is left alone because the service draws the
            // running view itself.
            if(!CameraService.mServiceRunning)
            {
            	AppWidgetManager manager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, CameraWidgetLarge.class);
                
                // Every placed instance of this provider is redrawn, and an empty array updates
                // nothing.
                int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
                update(context, manager, appWidgetIds);
            }
        }
    }

    static final void update(final Context con, final AppWidgetManager manager, final int[] appWidgetIds)
    {
        final int N = appWidgetIds.length;

            for(int i=0; i<N; i++)
            {
                final int appWidgetID = appWidgetIds[i];
                manager.updateAppWidget
                    (appWidgetID, buildIdleView(con, appWidgetID)
                );
            }
    }

    /**
     * Builds an idle view whose start button launches CameraService with the widget ID and
     * EXTRA_SIZE_LARGE, and whose settings button opens SettingsActivity.
     */
    static final RemoteViews buildIdleView(final Context context, final int appWidgetID)
    {
        final Intent aCameraServiceIntent = new Intent(context, CameraService.class);
        final Intent settingsActivityIntent = new Intent(context,SettingsActivity.class);
        aCameraServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
        aCameraServiceIntent.putExtra(CameraConstants.EXTRA_WIDGET_SIZE, CameraConstants.EXTRA_SIZE_LARGE);
        // Extras do not make intents distinct, but data does. Widgets 12 and 13 get data "12" and
        // "13", so request code 0 still yields a separate pending intent for each.
        aCameraServiceIntent.setData(Uri.parse(String.valueOf(appWidgetID)));
        settingsActivityIntent.setData(Uri.parse(String.valueOf(appWidgetID)));

        final RemoteViews views =
            new RemoteViews(context.getPackageName(),
                getIdleTargetLayoutID(CameraWidgetBase.getOrientation(context)));

        final PendingIntent cameraServicePendingIntent =
            PendingIntent.getService(context, 0, aCameraServiceIntent, 0);

        final PendingIntent settingsActivityPendingIntent =
        	PendingIntent.getActivity(context, 0, settingsActivityIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        		
        views.setOnClickPendingIntent(R.id.startCameraService, cameraServicePendingIntent);
        views.setOnClickPendingIntent(R.id.settings, settingsActivityPendingIntent);
    
        return views;
    }

    /**
     * ROTATION_0 gives portrait, 90 or 270 gives landscape, and anything else, such as 180, falls
     * back to portrait.
     */
    static final int getIdleTargetLayoutID(final int targetOrientation)
    {
        return targetOrientation == Surface.ROTATION_0 ?
            R.layout.widget_idle_large_portrait:
            targetOrientation == Surface.ROTATION_90 || targetOrientation == Surface.ROTATION_270 ?
                R.layout.widget_idle_large_landscape:

                    R.layout.widget_idle_large_portrait;
    }
    
    
    /**
     * The image and the take-picture button share one pending intent, so tapping the preview also
     * takes a picture.
     */
    static final RemoteViews buildRunningView(final Context context, final int orientation) {
    	final RemoteViews remoteViews =
            new RemoteViews(context.getPackageName(), getRunningTargetLayoutID(orientation));
    
        remoteViews.setOnClickPendingIntent(R.id.stopCameraService, CameraWidgetBase.mStopPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.takePicture, CameraWidgetBase.mTakePicturePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.image, CameraWidgetBase.mTakePicturePendingIntent);
        
        return remoteViews;
    }
    

    /**
     * Only ROTATION_90 selects landscape here. ROTATION_180 and ROTATION_270 get the portrait
     * layout.
     */
    static final int getRunningTargetLayoutID(final int targetOrientation)
    {
        return targetOrientation == Surface.ROTATION_0 ?
            R.layout.widget_running_large_portrait:
            targetOrientation == Surface.ROTATION_90 ?
                R.layout.widget_running_large_landscape:

                R.layout.widget_running_large_portrait;
    }

}
