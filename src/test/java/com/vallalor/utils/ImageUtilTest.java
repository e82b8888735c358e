/*
 * Drives the image helpers under Robolectric with solid-colour bitmaps, so any pixel that differs
 * from the background belongs to a mark. Placement is checked by scanning for the leftmost
 * matching column within a band of rows and comparing those columns, for example logo before text,
 * rather than by matching exact pixel images. Files go into a per-test temporary folder, and the
 * path-based overloads read their input from lossless PNGs written there.
 */
package com.vallalor.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.vallalor.utils.ImageUtil.Location;
import com.vallalor.utils.ImageUtil.Side;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.IntPredicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Robolectric application, passed to every call that takes a context.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/**
	 * Writes through the library's own PNG saver to a fresh temp file, so the path overloads
	 * decode an exact black background.
	 */
	private String png(Bitmap b) throws Exception {
		String path = tmp.newFile().getPath();
		ImageUtil.saveBitmapAsPng(b, path);
		return path;
	}

	/** Leftmost x of the pixels of that color in rows y0 to y1, or -1. */
	private static int minX(Bitmap b, int color, int y0, int y1) {
		return minX(b, pixel -> pixel == color, y0, y1);
	}

	/**
	 * Walks column by column and, inside each, rows y0 inclusive to y1 exclusive, so the first hit
	 * is the leftmost column holding a match in that band.
	 */
	private static int minX(Bitmap b, IntPredicate match, int y0, int y1) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = y0; y < y1; y++) {
				if (match.test(b.getPixel(x, y))) {
					return x;
				}
			}
		}
		return -1;
	}

	/** The orange of android.R.drawable.star_big_on, whatever the config rounds. */
	private static boolean isStar(int pixel) {
		// Uses loose thresholds instead of one colour, because a 16-bit result shifts the exact
		// channel values.
		return Color.red(pixel) > 200 && Color.green(pixel) > 60 && Color.blue(pixel) < 60;
	}

	@Test
	public void testWaterMarkFrontAndBack() {
		Bitmap src = solid(300, 100, Color.BLACK);
		Bitmap front = ImageUtil.addWaterMark(ctx, src, Location.TOP_LEFT, "Hi", solid(20, 20, Color.RED), Side.FRONT);
		// Adding a logo recycles the source and returns a new RGB_565 bitmap of the same width.
		assertTrue(src.isRecycled());
		assertEquals(Bitmap.Config.RGB_565, front.getConfig());
		assertEquals(300, front.getWidth());
		// Front puts the red logo left of the white text in the top band.
		assertTrue(minX(front, Color.RED, 0, 50) < minX(front, Color.WHITE, 0, 50));
		Bitmap back = ImageUtil.addWaterMark(ctx, solid(300, 100, Color.BLACK), Location.BTM_RIGHT, "Hi",
				solid(20, 20, Color.RED), Side.BACK);
		int white = minX(back, Color.WHITE, 50, 100);
		// Back at bottom right reverses that: the text starts past the middle column 150 and still
		// lies left of the logo.
		assertTrue(white > 150 && white < minX(back, Color.RED, 50, 100));
	}

	@Test
	public void testLogoOnlyBack() {
		Bitmap out = ImageUtil.addWaterMark(ctx, solid(300, 100, Color.BLACK), Location.TOP_CENTER, null,
				solid(20, 20, Color.RED), Side.BACK);
		// Top centre with a 20-pixel logo on 300 pixels gives (300 - 20) / 2 = 140 as the logo's
		// left edge, and null text draws nothing white.
		assertEquals(140, minX(out, Color.RED, 0, 50));
		assertEquals(-1, minX(out, Color.WHITE, 0, 100));
	}

	@Test
	public void testTextOnly() {
		Bitmap src = solid(300, 100, Color.BLACK);
		Bitmap out = ImageUtil.addTextWaterMark(ctx, src, Location.BTM_CENTER, "Hi");
		// Text alone leaves the source usable and keeps ARGB_8888, unlike the logo case above.
		assertFalse(src.isRecycled());
		assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
		int white = minX(out, Color.WHITE, 50, 100);
		// "Hi" centred on 300 pixels starts between column 100 and the middle.
		assertTrue(white > 100 && white < 150);
		out = ImageUtil.addWaterMark(ctx, src, Location.TOP_LEFT, "Hi", null, Side.FRONT);
		assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
		assertTrue(minX(out, Color.WHITE, 0, 50) >= 0);
		// Empty text is a no-op that returns the very same bitmap.
		assertSame(src, ImageUtil.addTextWaterMark(ctx, src, Location.TOP_LEFT, ""));
	}

	@Test
	public void testWaterMarkFromPath() throws Exception {
		Bitmap out = ImageUtil.addWaterMark(ctx, Location.TOP_LEFT, png(solid(300, 100, Color.BLACK)), "Hi",
				solid(20, 20, Color.RED), Side.FRONT);
		assertEquals(100, out.getHeight());
		assertTrue(minX(out, Color.WHITE, 0, 50) > minX(out, Color.RED, 0, 50));
		out = ImageUtil.addWaterMark(ctx, Location.TOP_LEFT, png(solid(4096, 64, Color.BLACK)), "Hi",
				solid(20, 20, Color.RED), Side.FRONT);
		// A 4096 by 64 PNG comes back at half size, so the path overload can change the dimensions
		// while keeping the 64:1 aspect.
		assertEquals(2048, out.getWidth());
		assertEquals(32, out.getHeight());
		File text = tmp.newFile();
		Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		// A file that does not decode makes the path overload return null.
		assertNull(ImageUtil.addWaterMark(ctx, Location.TOP_LEFT, text.getPath(), "Hi", null, Side.FRONT));
	}

	@Test
	public void testWaterMarkFromResources() throws Exception {
		Bitmap out = ImageUtil.addWaterMark(ctx, Location.TOP_LEFT, png(solid(300, 100, Color.BLACK)),
				android.R.string.ok, solid(20, 20, Color.RED), Side.FRONT);
		assertTrue(minX(out, Color.WHITE, 0, 50) > minX(out, Color.RED, 0, 50));
		out = ImageUtil.addWaterMark(ctx, Location.TOP_LEFT, png(solid(300, 100, Color.BLACK)), "Hi",
				android.R.drawable.star_big_on, Side.FRONT);
		// A drawable resource id stands in for the logo, and the pixel at (24, 24) near the
		// top-left comes out star-orange.
		assertTrue(isStar(out.getPixel(24, 24)));
	}

	@Test
	public void testLogoWaterMark() throws Exception {
		Bitmap out = ImageUtil.addLogoWaterMark(ctx, solid(300, 100, Color.BLACK), Location.BTM_LEFT,
				solid(20, 20, Color.RED));
		// Bottom left on 300 by 100 puts the 20-pixel logo over (15, 85), in the bitmap and the
		// path overloads alike.
		assertEquals(Color.RED, out.getPixel(15, 85));
		out = ImageUtil.addLogoWaterMark(ctx, png(solid(300, 100, Color.BLACK)), Location.BTM_LEFT,
				solid(20, 20, Color.RED));
		assertEquals(Color.RED, out.getPixel(15, 85));
		out = ImageUtil.addLogoWaterMark(ctx, png(solid(300, 100, Color.BLACK)), Location.TOP_LEFT,
				android.R.drawable.star_big_on);
		assertTrue(isStar(out.getPixel(24, 24)));
	}

	@Test
	public void testTimeWaterMark() {
		// White text under a grey outline: few pixels stay pure white, so look for any that are not black.
		IntPredicate lit = pixel -> pixel != Color.BLACK;
		Bitmap small = ImageUtil.addTimeWaterMark(ctx, ImageUtil.Bitmap2Bytes(solid(300, 200, Color.BLACK), 100));
		// The stamp keeps the RGB_565 result at the source height and leaves the top half black,
		// so it sits in the bottom half.
		assertEquals(Bitmap.Config.RGB_565, small.getConfig());
		assertEquals(200, small.getHeight());
		assertEquals(-1, minX(small, lit, 0, 100));
		// Stamp width is measured from its leftmost lit column to the right edge, and a 600-wide
		// image must give a wider stamp than a 300-wide one.
		int smallWidth = 300 - minX(small, lit, 100, 200);
		Bitmap large = ImageUtil.addTimeWaterMark(ctx, ImageUtil.Bitmap2Bytes(solid(600, 200, Color.BLACK), 100));
		int largeWidth = 600 - minX(large, lit, 100, 200);
		assertTrue(smallWidth > 100 && smallWidth < 300 && largeWidth > smallWidth);
		// The smaller sizes stay with those calls: a wide image gets the full size again.
		Bitmap wide = ImageUtil.addTimeWaterMark(ctx, ImageUtil.Bitmap2Bytes(solid(900, 200, Color.BLACK), 100));
		assertTrue(900 - minX(wide, lit, 100, 200) > largeWidth + 40);
	}

	@Test
	public void testSaveAsJpgAndPng() throws Exception {
		String jpg = tmp.newFile().getPath(), png = tmp.newFile().getPath();
		assertTrue(ImageUtil.saveBitmapAsJpg(solid(40, 30, Color.RED), jpg));
		assertTrue(ImageUtil.saveBitmapAsPng(solid(40, 30, Color.BLUE), png));
		assertEquals(40, BitmapFactory.decodeFile(jpg).getWidth());
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(png).getPixel(20, 15));
		String missing = tmp.getRoot() + "/missing/out";
		// A path inside a folder that does not exist makes both savers return false instead of
		// throwing.
		assertFalse(ImageUtil.saveBitmapAsJpg(solid(40, 30, Color.RED), missing));
		assertFalse(ImageUtil.saveBitmapAsPng(solid(40, 30, Color.RED), missing));
	}

	@Test
	public void testBitmap2Bytes() {
		Bitmap bm = solid(40, 30, Color.RED);
		byte[] data = ImageUtil.Bitmap2Bytes(bm, 100);
		// Encoding consumes the bitmap, which is recycled once the bytes are made.
		assertTrue(bm.isRecycled());
		assertEquals(30, BitmapFactory.decodeByteArray(data, 0, data.length).getHeight());
	}

	@Test
	public void testSaveBitmap2file() throws Exception {
		File file = tmp.newFile();
		Bitmap bm = solid(40, 30, Color.RED);
		assertTrue(ImageUtil.saveBitmap2file(bm, file.getPath(), 100));
		assertTrue(bm.isRecycled());
		// The stream is closed: no descriptor of this process still points at the file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
		assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void testSaveBitmap2fileLogsFailure() throws Exception {
		String missing = tmp.getRoot() + "/missing/out.jpg";
		assertFalse(ImageUtil.saveBitmap2file(solid(40, 30, Color.RED), missing, 100));
		File[] logs = new File(Environment.getExternalStorageDirectory() + "/ctsi/logs/utils/").listFiles();
		// Exactly one log file is expected in that folder, holding the exception type and the
		// failing method from its stack trace.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("IOException"));
		assertTrue(log.contains("saveBitmap2file"));
	}
}
