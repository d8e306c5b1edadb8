/*
 * Tests AppUtils' bitmap and URI helpers with native graphics, so pixels, PNG encoding and drawing
 * are real. A quadrant-coloured PNG is cut by crop strings and checked by size and centre colour.
 * Scaling is checked against box-fit sizes. Path lookup goes through the Images provider, which
 * answers only id 1. The watermark is located by sampling pixels around the bottom-right margin.
 */
package com.ixlarel.bestbodyshape.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixlarel.bestbodyshape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native mode is needed for getPixel to see real drawn and decoded colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Public and static so Robolectric can instantiate it. query answers any URI with a one-column
	 * DATA cursor, and only the path "/1" gets a row, so every other id gives an empty cursor.
	 */
	public static class Images extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			if (u.getPath().equals("/1")) c.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	void assertCut(Bitmap cut, int width, int height, int colour) {
		assertEquals(width, cut.getWidth());
		assertEquals(height, cut.getHeight());
		// The centre pixel of a one-quadrant cut lies well inside that quadrant, away from any
		// edge.
		assertEquals(colour, cut.getPixel(width / 2, height / 2));
	}

	@Test
	public void cropPointsCutTheirRegion() throws Exception {
		Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++)
				image.setPixel(x, y, colours[x / 100 + y / 50 * 2]);
		File file = new File(context.getCacheDir(), "quadrants.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quadrant colours survive exactly.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.fromFile(file);
		// Going by the expected result, the fields act as left, top, width and height fractions:
		// left 0.5×200=100, top 0, and a 100×50 cut of the top-right quadrant.
		assertCut(AppUtils.loadBitmap(uri, "0.5:0.0:0.5:0.5", context), 100, 50, Color.GREEN);
		// Float.toString gives "1.0E-4", so the crop string must accept exponent notation; the
		// near-zero left still yields the blue bottom-left quadrant.
		assertCut(AppUtils.loadBitmap(uri, Float.toString(0.0001f) + ":0.5:0.5:0.5", context), 100, 50, Color.BLUE);
	}

	@Test
	public void scaleBitmapFitsTheBoxKeepingAspect() {
		// Each size is scaled by the smaller box ratio, upscaling included. 400×100 into 200×200
		// uses 0.5, giving 200×50; 50×100 into 300×300 uses 3, giving 150×300.
		Bitmap wide = AppUtils.scaleBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 200, 200);
		Bitmap tall = AppUtils.scaleBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888), 300, 300);
		assertEquals("200x50 150x300", wide.getWidth() + "x" + wide.getHeight() + " " + tall.getWidth() + "x" + tall.getHeight());
	}

	@Test
	public void pathFromFileOrMediaStoreUriOrNull() {
		Robolectric.setupContentProvider(Images.class, "test.images");
		assertEquals("/sdcard/x.png", AppUtils.getPathFromUri(Uri.parse("file:///sdcard/x.png"), context));
		assertEquals("/sdcard/DCIM/a.jpg", AppUtils.getPathFromUri(Uri.parse("content://test.images/1"), context));
		// id 2 gets an empty cursor, which must map to null rather than throw.
		assertNull(AppUtils.getPathFromUri(Uri.parse("content://test.images/2"), context));
	}

	@Test
	public void watermarkSitsBottomRightInsideTheMargin() {
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		Bitmap result = AppUtils.addWatermark(context, picture, AppUtils.createWatermark(context, 300, 1f));
		// The margin is a dimension in pixels, truncated to int.
		int m = (int) context.getResources().getDimension(R.dimen.pir_watermark_margin);
		// Two pixels in from the margin corner must be painted. The corners and the middle of the
		// margin strip must stay white, so the mark ends at the margin.
		assertNotEquals(Color.WHITE, result.getPixel(300 - m - 2, 200 - m - 2));
		assertEquals(Color.WHITE, result.getPixel(0, 0));
		assertEquals(Color.WHITE, result.getPixel(300 - m / 2, 200 - m / 2));
		assertEquals(Color.WHITE, result.getPixel(299, 199));
	}
}
