/*
 * Stand-in for the native ffmpeg and simpledecoder libraries behind SimpleDecoder, which can't be
 * had here: a Robolectric shadow that decodes uncompressed 24-bit AVI (RIFF 'AVI ', BI_RGB,
 * bottom-up rows padded to 4 bytes), the format of the bundled background.avi.
 */
package com.dallador.android.VLW;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SimpleDecoder.class)
public class ShadowSimpleDecoder {

	private static RandomAccessFile mFile;
	/** file offsets of the video frames' data, in the order of the movi list */
	private static final List<Long> mFrames = new ArrayList<Long>();
	private static int mFrameIndex;
	private static int mWidth, mHeight, mBitCount, mCompression;
	private static long mScale, mRate;
	private static boolean mVideoStream;
	private static byte[] mFrameData;
	private static short[] mPixels;

	@Implementation
	protected static void init() {
	}

	@Implementation
	protected static int open(String filename) {
		close();
		mFrames.clear();
		mFrameIndex = -1;
		mBitCount = -1;
		mRate = 0;
		try {
			mFile = new RandomAccessFile(filename, "r");
			if (fourcc().equals("RIFF")) {
				long end = 8 + readInt();
				if (fourcc().equals("AVI "))
					readChunks(12, Math.min(end, mFile.length()));
			}
		} catch (IOException e) {
			mRate = 0;
		}
		if (mRate == 0 || mBitCount != 24 || mCompression != 0) {
			close();
			return -1;
		}
		mFrameData = new byte[((mWidth * 3 + 3) & ~3) * mHeight];
		mPixels = new short[mWidth * mHeight];
		return 0;
	}

	/** walks the chunks between pos and end, going into every LIST */
	private static void readChunks(long pos, long end) throws IOException {
		while (pos + 8 <= end) {
			mFile.seek(pos);
			String id = fourcc();
			long size = readInt();
			long data = pos + 8;
			if (id.equals("LIST")) {
				readChunks(data + 4, data + size);
			} else if (id.equals("strh")) {
				mVideoStream = fourcc().equals("vids");
				if (mVideoStream) {
					mFile.skipBytes(16);
					mScale = readInt();
					mRate = readInt();
				}
			} else if (id.equals("strf") && mVideoStream) {
				mFile.skipBytes(4);
				mWidth = (int) readInt();
				mHeight = (int) readInt();
				mFile.skipBytes(2);
				mBitCount = Short.reverseBytes(mFile.readShort());
				mCompression = (int) readInt();
			} else if (id.matches("\\d\\dd[bc]")) {
				mFrames.add(data);
			}
			pos = data + size + (size & 1);
		}
	}

	private static String fourcc() throws IOException {
		byte[] b = new byte[4];
		mFile.readFully(b);
		return new String(b, "US-ASCII");
	}

	private static long readInt() throws IOException {
		return Integer.reverseBytes(mFile.readInt()) & 0xffffffffL;
	}

	@Implementation
	protected static void close() {
		if (mFile != null) {
			try {
				mFile.close();
			} catch (IOException e) {
			}
			mFile = null;
		}
	}

	/** reads the next video frame; 0 when none is left */
	@Implementation
	protected static int getNextFrame() {
		if (mFile == null || mFrameIndex + 1 >= mFrames.size())
			return 0;
		try {
			mFile.seek(mFrames.get(++mFrameIndex));
			mFile.readFully(mFrameData);
		} catch (IOException e) {
			return 0;
		}
		return 1;
	}

	/** frames per second */
	@Implementation
	protected static double getVideoFrameRate() {
		return (double) mRate / mScale;
	}

	/** the video's length in milliseconds */
	@Implementation
	protected static int getDuration() {
		return (int) (mFrames.size() * 1000 * mScale / mRate);
	}

	@Implementation
	protected static int getVideoHeight() {
		return mHeight;
	}

	@Implementation
	protected static int getVideoWidth() {
		return mWidth;
	}

	/** turns the current frame's bottom-up BGR rows into top-down RGB_565 */
	@Implementation
	protected static int convertFrameData() {
		int stride = (mWidth * 3 + 3) & ~3;
		for (int y = 0; y < mHeight; y++) {
			int row = (mHeight - 1 - y) * stride;
			for (int x = 0; x < mWidth; x++) {
				int b = mFrameData[row + x * 3] & 0xff;
				int g = mFrameData[row + x * 3 + 1] & 0xff;
				int r = mFrameData[row + x * 3 + 2] & 0xff;
				mPixels[y * mWidth + x] = (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
			}
		}
		return 0;
	}

	/** writes width * height pixels of the converted frame from the buffer's index 0; its position stays */
	@Implementation
	protected static void getDirectFrameData(Object surface, int x, int y, int width, int height) {
		ByteBuffer buffer = ((ByteBuffer) surface).duplicate().order(ByteOrder.nativeOrder());
		buffer.clear();
		buffer.asShortBuffer().put(mPixels, 0, width * height);
	}
}
