/*
 * Converts camera preview frames from YUV420SP into ARGB pixels on a worker thread and hands the
 * result as a bitmap to the service's running widget. setData stores a frame and raises mDecode;
 * run loops while mIsRunning and, when the flag is up, decodes either in Java or through native
 * methods sharing direct buffers. It then draws into a rotated portrait bitmap or fills a
 * landscape bitmap, depending on the service orientation, and lowers the flag. start must run
 * before frames arrive, since it allocates the arrays and bitmaps sized from the service's preview
 * dimensions; all of this state is static.
 */
package com.melvario.CameraWidgetDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

class DecodeThread extends Thread implements CameraConstants {

	private static Bitmap mBmpLandscape;
	private static Bitmap mBmpPortrait;
	private static Canvas mCanvasPortrait;
	private static ByteBuffer mInByteBuffer;
	private static byte[] mInData;
	private static int[] mOutData;
	private static IntBuffer mOutIntBuffer;
	private static CameraService mService;
	static boolean mIsDecoding = false;
	static boolean mDecode = false;
	static boolean mIsRunning = false;
	static boolean mNativeDecode = false;

	static {
		// Runs at class initialisation with mNativeDecode at its initial false, so the native
		// library is loaded here only if that initial value is changed.
		if (mNativeDecode) {
			System.loadLibrary("yuv-420sp");
		}
	}

	DecodeThread(CameraService service) {
		super("DecodeThread");
		mService = service;
	}

	final void setData(byte[] data) {
		if (!mNativeDecode) {
			mInData = data;
		} else {
			((Buffer) mInByteBuffer).position(0);
			mInByteBuffer.put(data);
		}
		decode();
	}

	@Override
	public void run() {
		// Holds the monitor only while checking and decoding, so decode() from setData can raise
		// the flag between passes.
		while (mIsRunning) {
			synchronized (this) {
				if (mDecode) {
					mIsDecoding = true;
					if (!mNativeDecode) {
						decodeYUV420SP(mOutData, mInData);
					} else {
						decodeYUV420SP(mService.mPreviewWidth, mService.mPreviewHeight);
						((Buffer) mOutIntBuffer).position(0);
						mOutIntBuffer.get(mOutData);
					}
					// If the orientation is neither value, the frame is decoded but not drawn, and
					// the flag is still cleared.
					if (mService.mOrientation == ORIENTATION_PORTRAIT) {
						// The canvas was rotated 90 degrees about the pivot in start, so drawing
						// width by height pixels lands in the height by width portrait bitmap.
						mCanvasPortrait.drawBitmap(mOutData, 0, mService.mPreviewWidth, 0, 0,
								mService.mPreviewWidth, mService.mPreviewHeight, false, null);
						mService.updateRunningWidget(mBmpPortrait, ORIENTATION_PORTRAIT);
					} else if (mService.mOrientation == ORIENTATION_LANDSCAPE) {
						mBmpLandscape.setPixels(mOutData, 0, mService.mPreviewWidth, 0, 0,
								mService.mPreviewWidth, mService.mPreviewHeight);
						mService.updateRunningWidget(mBmpLandscape, ORIENTATION_LANDSCAPE);
					}
					mIsDecoding = false;
					mDecode = false;
				}
			}
		}
	}

	@Override
	public synchronized void start() {
		// Sized from the preview, e.g. 320x240 gives 76800 ints; the portrait bitmap swaps width
		// and height.
		mOutData = new int[mService.mPreviewWidth * mService.mPreviewHeight];
		mBmpLandscape = Bitmap.createBitmap(mService.mPreviewWidth, mService.mPreviewHeight, Bitmap.Config.ARGB_8888);
		mBmpPortrait = Bitmap.createBitmap(mService.mPreviewHeight, mService.mPreviewWidth, Bitmap.Config.ARGB_8888);
		mCanvasPortrait = new Canvas(mBmpPortrait);
		mCanvasPortrait.rotate(90.0f, mService.mPivotX, mService.mPivotY);
		if (mNativeDecode) {
			nativeSetup();
		}
		mIsRunning = true;
		super.start();
	}

	private final static void nativeSetup() {
		// mNumPixels * 4 bytes per buffer; the output view as IntBuffer holds mNumPixels ints.
		mInByteBuffer = ByteBuffer.allocateDirect(mService.mNumPixels * 4);
		mInByteBuffer.order(ByteOrder.nativeOrder());
		ByteBuffer outByteBuffer = ByteBuffer.allocateDirect(mService.mNumPixels * 4);
		outByteBuffer.order(ByteOrder.nativeOrder());
		mOutIntBuffer = outByteBuffer.asIntBuffer();
		// Registers both buffers with native code once, so per-frame native calls need only width
		// and height.
		setReference(mInByteBuffer, mOutIntBuffer);
	}

	private final void decode() {
		synchronized (this) {
			mDecode = true;
		}
	}

	/**
	 * Clearing mIsRunning also ends run's loop after its current pass.
	 */
	final void cleanUp() {
		mInData = null;
		mOutData = null;
		mBmpPortrait = null;
		mBmpLandscape = null;
		mCanvasPortrait = null;
		mIsDecoding = false;
		mDecode = false;
		mIsRunning = false;
	}

	final void stopThread() {
		synchronized (this) {
			mIsRunning = false;
		}
	}

	// Converts a YUV420SP (NV21) preview frame into ARGB pixels.
	private static void decodeYUV420SP(int[] rgb, byte[] yuv420sp) {
		// yp indexes both the luma byte and the output pixel, since both are one per pixel.
		int yp = 0;
		for (int j = 0; j < mService.mPreviewHeight; j++) {
			// The chroma plane starts after mNumPixels luma bytes and each chroma row serves two
			// luma rows; with width 320, row j=3 starts at mNumPixels + 320.
			int uvp = mService.mNumPixels + (j >> 1) * mService.mPreviewWidth;
			int u = 0;
			int v = 0;
			for (int i = 0; i < mService.mPreviewWidth; i++, yp++) {
				int y = (yuv420sp[yp] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				// One V,U pair is read for every two pixels, V first, and reused for the odd
				// pixel.
				if ((i & 1) == 0) {
					v = (yuv420sp[uvp++] & 0xff) - 128;
					u = (yuv420sp[uvp++] & 0xff) - 128;
				}

				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;

				// Clamping to 262143 keeps each channel within 18 bits, so the shifts below take
				// its top 8 bits.
				if (r < 0) {
					r = 0;
				} else if (r > 262143) {
					r = 262143;
				}
				if (g < 0) {
					g = 0;
				} else if (g > 262143) {
					g = 262143;
				}
				if (b < 0) {
					b = 0;
				} else if (b > 262143) {
					b = 262143;
				}

				// Moves bits 10 to 17 of each channel into its byte with opaque alpha; r = 262143
				// gives (r << 6) & 0xff0000 = 0xff0000.
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	/**
	 * Native path: reads and writes the buffers registered by setReference, so it takes only the
	 * dimensions.
	 */
	private static native void decodeYUV420SP(int width, int height);

	private static native void setReference(ByteBuffer inBuffer, IntBuffer outBuffer);
}
