/*
 * Tests drive the live wallpaper engine through Robolectric. Each test points FilePicker.curDir at
 * a temporary folder, creates the service and its engine, sizes the surface to 480x800 and makes
 * it visible. Each test then advances the main looper one frame at a time and draws the engine's
 * frame onto a bitmap to read pixel colours. The assertions expect showing to copy the bundled
 * background.avi into that folder and open it in SimpleDecoder, frames to run red, green, blue and
 * back to red, hiding to hold the frame, and destroy to close the decoder.
 */
package com.MileLia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.dallador.android.VLW.SimpleDecoder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode lets Canvas drawing reach the bitmap's real pixels, which the colour
 * assertions read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationWallPaper2Test {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** starts the service as Android does and shows its engine on a 480x800 surface */
	private AnimationWallPaper2.LiveWallPaperEngine showEngine(String dir) {
		// curDir is static and is set before the service starts, so the engine created next sees
		// this test's directory.
		FilePicker.curDir = dir;
		AnimationWallPaper2 service = Robolectric.setupService(AnimationWallPaper2.class);
		AnimationWallPaper2.LiveWallPaperEngine engine = (AnimationWallPaper2.LiveWallPaperEngine) service.onCreateEngine();
		// The scaling assertions below assume this 480x800 surface size.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** draws the engine's frame as drawFrame does, on a surface-sized bitmap */
	private Bitmap draw(AnimationWallPaper2.LiveWallPaperEngine engine, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.drawMPG(new Canvas(bitmap));
		return bitmap;
	}

	/** the bundled video runs at 25 fps, so the engine draws every 40 ms */
	private void nextFrame() {
		// Advancing the looper by one frame interval lets one scheduled draw run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	@Test
	public void showingCopiesThenPlaysTheVideoInTurnAndAgain() throws Exception {
		AnimationWallPaper2.LiveWallPaperEngine engine = showEngine(mFolder.getRoot().getPath());

		File copy = new File(mFolder.getRoot(), "background.avi");
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/drawable/background.avi").toPath()),
				Files.readAllBytes(copy.toPath()));
		assertTrue(SimpleDecoder.opened);

		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.RED };
		// The fourth colour repeats red, showing playback starting over after blue.
		for (int colour : colours) {
			nextFrame();
			Bitmap frame = draw(engine, 480, 800);
			// 320x480 scales by 1.5 to 480x720, centred: 40 empty rows above and below.
			assertEquals(colour, frame.getPixel(0, 40));
			assertEquals(colour, frame.getPixel(479, 759));
			// Rows 39 and 760 lie in the empty bands, which stay 0 because a new bitmap starts
			// fully transparent.
			assertEquals(0, frame.getPixel(240, 39));
			assertEquals(0, frame.getPixel(240, 760));
		}
	}

	@Test
	public void hidingStopsTheFramesShowingRestartsThemAndDestroyCloses() {
		AnimationWallPaper2.LiveWallPaperEngine engine = showEngine(mFolder.getRoot().getPath());
		nextFrame();

		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a whole hidden second the pixel is still red, so no frame advanced while the
		// engine was hidden.
		assertEquals(Color.RED, draw(engine, 480, 800).getPixel(240, 400));

		engine.onVisibilityChanged(true);
		// Becoming visible again shows the next frame, green, at once, without waiting another 40
		// ms.
		assertEquals(Color.GREEN, draw(engine, 480, 800).getPixel(240, 400));
		nextFrame();
		assertEquals(Color.BLUE, draw(engine, 480, 800).getPixel(240, 400));

		engine.onDestroy();
		assertFalse(SimpleDecoder.opened);
	}

	@Test
	public void surfaceChangeRebuildsTheScaling() {
		AnimationWallPaper2.LiveWallPaperEngine engine = showEngine(mFolder.getRoot().getPath());
		nextFrame();

		// 320x480 on 800x480 keeps its size: 240 empty columns left and right.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 800, 480);
		Bitmap frame = draw(engine, 800, 480);
		// Worked example: 800 - 320 = 480, and half of that gives 240 empty columns on each side,
		// so columns 240 to 559 hold the video.
		assertEquals(0, frame.getPixel(239, 240));
		assertEquals(Color.RED, frame.getPixel(240, 240));
		assertEquals(Color.RED, frame.getPixel(559, 240));
		assertEquals(0, frame.getPixel(560, 240));
	}

	@Test
	public void aMissingDirectoryDrawsNothingUntilAnotherIsPicked() {
		AnimationWallPaper2.LiveWallPaperEngine engine = showEngine(new File(mFolder.getRoot(), "missing").getPath());
		nextFrame();
		// With no directory to read, nothing opens and the centre pixel stays 0.
		assertFalse(SimpleDecoder.opened);
		assertEquals(0, draw(engine, 480, 800).getPixel(240, 400));

		FilePicker.curDir = mFolder.getRoot().getPath();
		// Showing the engine again after changing curDir makes it open the video from the newly
		// picked directory.
		engine.onVisibilityChanged(true);
		nextFrame();
		assertTrue(SimpleDecoder.opened);
		assertEquals(Color.RED, draw(engine, 480, 800).getPixel(240, 400));
	}
}
