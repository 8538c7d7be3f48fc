package com.dallador.android.VLW;

public class SimpleDecoder {

	/*
	 * just a wrapper class for the native code that does all of the work
	 */
	
	// state flags
	public static boolean opened=false, forceShutdown=false;

	static {	

		// The ffmpeg library is loaded before simpledecoder, which is linked against it; reversing
		// the order would make the second load fail to resolve its symbols.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("simpledecoder");
		// init runs once per class load, before any other native method can be called.
		init();
	}
	
  public static native void init(); // called once from the static initializer
	public static native int open(String filename);
	public static native void close();
	public static native int getNextFrame();
	public static native double getVideoFrameRate();
	public static native int getVideoHeight();
	public static native int getVideoWidth();
	public static native int getDuration();
	public static native void getDirectFrameData(Object surface, int width, int height, int bpp, int lineSize);
	public static native int convertFrameData();
	public static native long getDTS();
}
