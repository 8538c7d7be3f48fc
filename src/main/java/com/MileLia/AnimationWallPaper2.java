/*
 * Plays a video file as an animated live wallpaper, decoding frames through SimpleDecoder and
 * drawing each frame scaled onto the wallpaper surface. The engine first picks a storage
 * directory, copies the bundled video resource there, opens it with the decoder and schedules a
 * repeating draw callback on a shared Handler. Each callback draws the current frame, asks the
 * decoder for the next one, and reposts itself after a delay derived from the frame rate. The
 * video is reopened from the start when frames run out. A directory chosen in the preferences
 * screen is picked up when visibility changes. SimpleDecoder.opened is static, so every engine
 * shares one decoder state.
 */
package com.MileLia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dallador.android.VLW.SimpleDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class AnimationWallPaper2 extends WallpaperService {

	public static final String SHARED_PREFS_NAME="dirSettings";

	private static final String TAG = "AnimationWallPaper";

	/**
	 * Created with the service, so it posts draw callbacks to the thread that created the service;
	 * every engine posts and removes its mDraw callbacks here.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate().");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy().");
	}

	@Override
	public Engine onCreateEngine() {
		Log.d(TAG, "onCreateEngine().");
		Context context = getApplicationContext();

		WindowManager mngr=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = mngr.getDefaultDisplay().getWidth();
		int displayHeight = mngr.getDefaultDisplay().getHeight();

		Resources res = getResources();
		int width=Integer.parseInt(res.getString(R.string.width));
		int height=Integer.parseInt(res.getString(R.string.height));

		// The width and height from resources are only compared and logged; the engine is built
		// the same way either way.
		if( width != displayWidth || height != displayHeight )
		{
			Log.d(TAG, "width != displayWidth || height != displayHeight");
		}

		return new LiveWallPaperEngine(context);
	}

	class LiveWallPaperEngine extends Engine 
	{
		private static final String mDir1 = "/sdcard/DCIM/";
		private static final String mDir2 = "/nand/DCIM/";
		private static final String mFileName = "background.avi";
		private static final String TAG2 = "LiveWallPaperEngine";

		/**
		 * Last result of SimpleDecoder.getNextFrame(); drawMPG draws only while it is nonzero, and
		 * initDraw resets it to 0.
		 */
		private int mFlagNext = 0;
		private boolean mVisible;
		private long mStartTime;
		private float mOffset;
		private float mCenterX;
		private float mCenterY;
		private String mFilePath = "/sdcard/background.avi"; 
		private Context mContext = null;
		private int mVideoW = 320;
		private int mVideoH = 480;
		/**
		 * A frame rate of -1 and a duration of -1 mean nothing has been read from a file yet.
		 */
		private double mVideoFR = -1;
		/**
		 * Delay in milliseconds between draw callbacks; keeps 40 ms until an opened file gives
		 * usable frame-rate data.
		 */
		private long mVideoFT = 40;
		private int mDuration = -1;

		private int mSurfaceW = -1;
		private int mSurfaceH = -1;
		private float mSurfaceR = 1.0f;

		private int mPreSurfaceW = -1;
		private int mPreSurfaceH = -1;
		private float mPreSurfaceR = 1.0f;

		private int mSrcH=100;
		private int mSrcW=100;
		private int mSrcX=0;
		private int mSrcY=0;

		private ByteBuffer  mByteBuffer;
		private Bitmap mDrawingBitmap;
		Matrix mDrawingMatrix;

		float mSwipingLag = 5.0f;
		float mFinalXOffset = .5f;

		private float mTouchX=-1;
		private float mTouchY=-1;
		Path mDebugPath;

		float mXOffset = 0.5f;

		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Guards the bitmap, buffer and matrix so createNewBuffer cannot replace them while
		 * drawMPG is copying a frame.
		 */
		Object mBufferLockingObject;

		LiveWallPaperEngine(Context context) 
		{
			super();
			mContext = context;
			Log.d(TAG2, "LiveWallPaperEngine()");

			mBufferLockingObject = new Object();

			// The path must be set before initDraw, because initDraw copies the resource to that
			// path and opens it.
			setFilePath();

			initDraw();
		}

		private void createNewBuffer()
		{
			synchronized(mBufferLockingObject)
			{
				if (mVideoW > 0)
				{					
					// Rebuilds only when there is no bitmap yet or the surface size differs from
					// the one used for the last build, so repeated surface callbacks with the same
					// size keep the existing objects.
					if (mDrawingBitmap == null || (mSurfaceW != mPreSurfaceW) || (mSurfaceH != mPreSurfaceH) )
					{
						mPreSurfaceW = mSurfaceW;
						mPreSurfaceH = mSurfaceH;

						if (mDrawingBitmap != null)
							mDrawingBitmap.recycle();

						Log.d(TAG2, "mW < 0.2222");

						mDrawingBitmap = Bitmap.createBitmap(mVideoW, mVideoH, Bitmap.Config.RGB_565);
						mByteBuffer = ByteBuffer.allocateDirect(mVideoW * mVideoH * 2);

						mDrawingMatrix = new Matrix();

						RectF srcRect = new RectF(0,0, mVideoW,mVideoH);
						RectF destRect = new RectF(0,0, mSurfaceW,mSurfaceH);

						// CENTER scales uniformly and centres the frame. For example, 320x480
						// video on a 480x800 surface uses the smaller scale, 1.5, giving 480x720
						// drawn 40 pixels down.
						mDrawingMatrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.CENTER);
					}
				}
			}
		}

		void tryToOpen()
		{
			Log.d(TAG2, "tryToOpen.");

			try {
				File check = new File(mFilePath);
				if (!check.isFile() || !check.exists()) {
					Log.d(TAG2, "No file.");
				} else {
					long time = SystemClock.uptimeMillis();
					Log.d(TAG2, "tryToOpen Time: " + time);
					// A nonzero return from open is treated as failure, and the fields below then
					// keep their earlier values.
					if (SimpleDecoder.open(mFilePath) != 0) {
						Log.d(TAG2, "tryToOpen failed");
					} else {
						Log.d(TAG2, mFilePath + " open end...");
						long time2 = SystemClock.uptimeMillis();
						Log.d(TAG2, "tryToOpen Time2: " + time2);
						mVideoW = SimpleDecoder.getVideoWidth();
						mVideoH = SimpleDecoder.getVideoHeight();
						mVideoFR = SimpleDecoder.getVideoFrameRate();
						mDuration = SimpleDecoder.getDuration();
						Log.d(TAG2, "mVideoW: " + mVideoW);
						Log.d(TAG2, "mVideoH: " + mVideoH);
						Log.d(TAG2, "mVideoFR: " + mVideoFR);
						Log.d(TAG2, "mDuration: " + mDuration);
						// The flag is static and shared, and it is the only signal the other
						// methods use to tell whether the decoder holds an open file.
						SimpleDecoder.opened = true;
					}
				}
			} catch (Exception ex) {
				Log.d(TAG2, "tryToOpen() " + ex);
			}
		}

		boolean createExternalStoragePrivateFile(Context context) {
			// Create a path where we will place our private file on external
			// storage.
			Log.d(TAG2, "createExternalStoragePrivateFile()");

			// Strips the file name to get the directory, so "/sdcard/DCIM/background.avi" gives
			// "/sdcard/DCIM/". This relies on mFilePath ending in mFileName.
			String dir = mFilePath.substring(0, mFilePath.length() - mFileName.length());

			File pathDir = new File(dir);

			// Make sure the path directory exists and is usable.
			if (!(pathDir.exists() && pathDir.isDirectory() && pathDir.canRead() && pathDir.canWrite())) {
				Log.d(TAG2, dir + " directory is unreadable and unwriteable!");
				return false;
			}

			File file = new File(mFilePath);		    	
			// Copy the bundled video resource into the external file in a
			// single read; this assumes the resource is small.

			Resources rs = context.getResources(); 
			// The file is opened for writing without append, so each call overwrites any earlier
			// copy at the same path.
			try (InputStream is = rs.openRawResource(R.drawable.background);
					//OutputStream to write the data 
					OutputStream os = new FileOutputStream(file)) {

				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				os.write(buffer);
			} catch (IOException e) {
				// Unable to create file, likely because external storage is
				// not currently mounted.
				Log.d(TAG2, "Error writing " + file, e);
				return false;
			}
			Log.d(TAG2, mFilePath + " copy end...");
			return true;
		}

		/**
		 * Prefers mDir1, then mDir2. If neither directory exists, mFilePath keeps its default
		 * value.
		 */
		void setFilePath() {
			File sdcard = new File(mDir1);
			if (sdcard.isDirectory() && sdcard.exists()) {
				Log.d(TAG2, "Exist a " + mDir1 + " Directory.");
				mFilePath = mDir1 + mFileName;
				Log.d(TAG2, "filePath: " + mFilePath);
			} else {
				File nand = new File(mDir2);
				if (nand.isDirectory() && nand.exists()) {
					mFilePath = mDir2 + mFileName;
					Log.d(TAG2, "filePath: " + mFilePath);
				}
			}
		}

		public void initDraw() {
			Log.d(TAG2, "initDraw()");

			// Cancels any pending draw and closes the decoder first, so a restart on a new path
			// never runs two draw loops or keeps the old file open.
			mHandler.removeCallbacks(mDraw);

			if (SimpleDecoder.opened) {
				SimpleDecoder.close();
				SimpleDecoder.opened = false;
			}

			mFlagNext = 0;

			if ( createExternalStoragePrivateFile(mContext) )
			{
				try {
					if (!SimpleDecoder.opened)
						tryToOpen();

					if (SimpleDecoder.opened) {
						// RGB_565 uses 2 bytes per pixel, which matches the buffer size below. For
						// example, 320x480 video needs 307200 bytes.
						mDrawingBitmap = Bitmap.createBitmap(mVideoW, mVideoH,
								Bitmap.Config.RGB_565);
						mByteBuffer = ByteBuffer.allocateDirect(mVideoW
								* mVideoH * 2);
						mSrcW  = mVideoW;
						mSrcH  = mVideoH;
						mSrcY  = 0;
						mSrcX  = 0;

						// With 25 fps and a positive duration the delay is 1000/25 = 40 ms. A zero
						// duration uses the frame-rate value itself as the delay. Otherwise the
						// previous delay stays.
						if(mVideoFR > 0 && mDuration > 0)
							mVideoFT = (long) (1000 / mVideoFR);
						else if(mDuration == 0)
							mVideoFT = (long) mVideoFR;
						mHandler.postDelayed(mDraw, mVideoFT);

						// The bitmap was just created, so this rebuilds only if the surface size
						// changed since the last build.
						createNewBuffer();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.d(TAG2, "onCreate()");
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d(TAG2, "onDestroy()");
			mHandler.removeCallbacks(mDraw);
			if (SimpleDecoder.opened) {
				SimpleDecoder.close();
				SimpleDecoder.opened = false;
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.d(TAG2, "onVisibilityChanged()");
			mVisible = visible;

			// FilePicker.curDir is the directory picked in the preferences screen. A different
			// resulting path restarts playback from that directory, whether the wallpaper is
			// visible or not.
			String filePath = FilePicker.curDir + "/" + mFileName;

			Log.d(TAG2, "filePath: " + filePath);

			if (!filePath.equals(mFilePath)) {
				mFilePath = filePath;
				initDraw();
			} else {
				Log.d(TAG2, "mFilePath: " + mFilePath);
				if (visible) {
					if (SimpleDecoder.opened) {
						Log.d(TAG2, "visible == true");
						// drawFrame posts the next callback itself, so this single call restarts
						// the loop that hiding stopped.
						drawFrame();
					}
				} else {
					mHandler.removeCallbacks(mDraw);
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			Log.d(TAG2, "onSurfaceChanged()");

			mSurfaceW = width;
			mSurfaceH = height;
			// Width divided by height, for example 480/800 = 0.6.
			mSurfaceR = (float) mSurfaceW / mSurfaceH;
			Log.d(TAG2, "mW: " + mSurfaceW);
			Log.d(TAG2, "mH: " + mSurfaceH);
			Log.d(TAG2, "mR: " + mSurfaceR);

			createNewBuffer();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Log.d(TAG2, "onSurfaceCreated()");
			createNewBuffer();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			Log.d(TAG2, "onSurfaceDestroyed()");
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, 
				float xOffsetStep, float yOffsetStep, 
				int xPixelOffset, int yPixelOffset) {
			Log.d(TAG2, "onOffsetsChanged()");
			mXOffset = xOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only move events record a position; every other action resets both coordinates to
			// -1.
			if(event.getAction() == MotionEvent.ACTION_MOVE){  //swipe
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX=-1;
				mTouchY=-1;
			}

			super.onTouchEvent(event);
		}

		/*
		 * Draw one frame of the video. This method gets called repeatedly by
		 * posting a delayed Runnable; it also schedules the next frame.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// lockCanvas may return null, for example when no surface is available. Then
				// nothing is drawn, but the decoder still advances below.
				c = holder.lockCanvas();
				if (c != null) {
					drawMPG(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mDraw);

			mFlagNext = SimpleDecoder.getNextFrame();

			// When hidden, nothing is reposted, so the loop stops until onVisibilityChanged draws
			// again.
			if (mVisible) {
				if (mFlagNext != 0) {
					if(mVideoFR > 0 && mDuration > 0)
						mVideoFT = (long) (1000 / mVideoFR);
					else if(mDuration == 0)
						mVideoFT = (long) mVideoFR;
					mHandler.postDelayed(mDraw, mVideoFT);
				} else {
					Log.d(TAG2, "No next frame.");
					// No more frames: the file is closed and reopened so playback loops from the
					// start. In this branch the delay is recomputed only when the frame rate and
					// duration are both positive.
					if (SimpleDecoder.opened) {
						SimpleDecoder.close();
						SimpleDecoder.opened = false;
					}

					if (!SimpleDecoder.opened) {
						tryToOpen();
						mFlagNext = SimpleDecoder.getNextFrame();
						if (mFlagNext != 0) {
							if(mVideoFR > 0 && mDuration > 0)
								mVideoFT = (long) (1000 / mVideoFR);
							mHandler.postDelayed(mDraw, mVideoFT);
							Log.d(TAG2, "mHandler.postDelayed2: " + 1000);
						}
					}
				}
			}
		}        

		void drawMPG(Canvas c) {
			try {
				if(mBufferLockingObject!=null && mByteBuffer !=null && mDrawingBitmap !=null)
				{
					// If the decoder is closed, this call only tries to reopen it and draws
					// nothing.
					if (!SimpleDecoder.opened) {
						Log.d(TAG2, "SimpleDecoder.opened == false.");
						Log.d(TAG2, "drawMPG/tryToOpen.");
						tryToOpen();
					} else if (mFlagNext != 0) {
						c.save();
						SimpleDecoder.convertFrameData();
						synchronized(mBufferLockingObject)
						{
							// copyPixelsFromBuffer advances the buffer position, so the buffer is
							// rewound before every frame, or the next copy would read past its
							// end.
							mByteBuffer.position(0);
							SimpleDecoder.getDirectFrameData(mByteBuffer, 0, 0, mVideoW, mVideoH);

							mDrawingBitmap.copyPixelsFromBuffer(mByteBuffer);

							c.drawBitmap(mDrawingBitmap, mDrawingMatrix, null);
						}
						c.restore();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		void drawTouchPoint(Canvas c)
		{
		}

	}

}
