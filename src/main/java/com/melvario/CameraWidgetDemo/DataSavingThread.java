/*
 * Writes a JPEG byte array into the shared media store on a background thread and reports the new
 * content URI to a handler. All state is static, so each constructor call overwrites what an
 * earlier instance set. run inserts a metadata row, streams the bytes into that row, posts
 * SER_PIC_MSG_SAVING_PICTURE_DONE carrying the URI, and then clears the static fields.
 */
package com.melvario.CameraWidgetDemo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.io.OutputStream;

public final class DataSavingThread extends Thread {

	private static Context mContext = null;
	private static ContentResolver mContentResolver = null;
	private static byte[] mData = null;
	private static boolean mIsExecuting = false;
	private static Handler mEventsHandler = null;

	DataSavingThread(byte[] data, Context context, Handler eventsHandler) {
		super("DataSavingThread");
		mContext = context;
		mData = data;
		mContentResolver = mContext.getContentResolver();
		mEventsHandler = eventsHandler;
	}

	/**
	 * Polls every 500 ms while a save is executing, then nulls the statics; being static
	 * synchronized, it holds the class lock while waiting, so isExecuting calls wait until it
	 * returns.
	 */
	final static synchronized void cleanUp() {
		while (mIsExecuting) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mData = null;
		mContext = null;
		mContentResolver = null;
		mEventsHandler = null;
	}

	final static synchronized boolean isExecuting() {
		return mIsExecuting;
	}

	@Override
	public void run() {

		Log.d(CameraConstants.LOG_TAG, "Saving Picture...");
		mIsExecuting = true;

		long dateTaken = System.currentTimeMillis();
		String fileName = Utils.getFileName(dateTaken) + ".jpg";

		// Capacity 5 matches the five columns put below.
		ContentValues values = new ContentValues(5);
		values.put(Media.TITLE, fileName);
		values.put(Media.DISPLAY_NAME, fileName);
		values.put(Media.DATE_TAKEN, dateTaken);
		values.put(Media.DESCRIPTION, "CameraWidget photo");
		values.put(Media.MIME_TYPE, "image/jpeg");

		try {
			// insert creates the media row and returns its URI, and the image bytes are then
			// written through that same URI's output stream.
			Uri uri = mContentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
			OutputStream outStream = mContentResolver.openOutputStream(uri);
			try {
				outStream.write(mData);
				outStream.flush();
			} finally {
				// Closes the stream even when the write throws; the exception then reaches the
				// catch below and no done message is sent.
				outStream.close();
			}
			// image was added to the content provider
			final Message msg = mEventsHandler.obtainMessage(CameraConstants.SER_PIC_MSG_SAVING_PICTURE_DONE);
			msg.obj = uri;
			mEventsHandler.sendMessage(msg);

			Log.d(CameraConstants.LOG_TAG, "Saving Picture...Done!");

		} catch (Exception e) {
			Log.d(CameraConstants.LOG_TAG, "Saving Picture...Error!");
		}
		mData = null;
		// Cleared before cleanUp so its wait loop exits at once.
		mIsExecuting = false;

		cleanUp();
	}
}
