/*
 * Holds the broadcast pending intents that running widget views attach to their stop and
 * take-picture buttons, plus the display rotation lookup. CameraService fills the pending intents
 * in onStart through loadPendingIntents and clears them in onDestroy. buildRunningView reads them
 * in between.
 */
package com.melvario.CameraWidgetDemo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

public abstract class CameraWidgetBase implements CameraConstants{

    static final Intent mStopIntent = new Intent(STOP_BROADCAST);
    static final Intent mTakePictureIntent = new Intent(TAKE_PICTURE);
    
    static PendingIntent mStopPendingIntent;
    static PendingIntent mTakePicturePendingIntent;

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier intents, so only the set created here fires.
     */
    final static void loadPendingIntents(final Context context)
    {
        mStopPendingIntent =
            PendingIntent.getBroadcast(context, 0, mStopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mTakePicturePendingIntent =
            PendingIntent.getBroadcast(context, 0, mTakePictureIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    static final void unLoadPendingIntents()
    {
        mStopPendingIntent.cancel();
        mTakePicturePendingIntent.cancel();
        
        mStopPendingIntent = null;
        mTakePicturePendingIntent = null;
        
    }
    

    /**
     * Returns the default display's rotation, which the providers compare against the
     * Surface.ROTATION_* constants.
     */
    static final int getOrientation(final Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
    			.getDefaultDisplay().getOrientation();
    }
    
}
