/*
 * Robolectric tests of the editor with native graphics. open() writes a 300x300 checkerboard and
 * hands the home screen a full-image crop result, which starts MainActivity. Strokes are touch
 * events on the warp view, and render() draws that view to a bitmap so pixels can be compared. The
 * @After method resets the static ad-fill and paid flags.
 */
package com.ixlarel.bestbodyshape.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.google.android.gms.ads.InterstitialAd;
import com.ixlarel.bestbodyshape.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	MainActivity m;
	View warp;

	@After
	public void reset() {
		InterstitialAd.setFillForTest(false);
		Billing.setPaidForTest(false);
	}

	/**
	 * Polls up to 500 times, idling the main looper and then sleeping 10 ms between tries, and
	 * returns the first non-null value. The real sleep gives background work time to finish.
	 */
	static <T> T await(Supplier<T> s) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = s.get();
			if (t != null)
				return t;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	void open() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OptionActivityTest.PERMISSIONS);
		OptionActivity o = OptionActivityTest.launch().get();
		int[] px = new int[300 * 300];
		for (int i = 0; i < px.length; i++)
			px[i] = (i % 300 / 10 + i / 3000) % 2 == 0 ? Color.RED : Color.BLUE;
		File f = new File(Environment.getExternalStorageDirectory(), "board.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Request code 1913 with points 0.0:0.0:1.0:1.0 stands in for the crop screen returning
		// the whole picture.
		o.onActivityResult(1913, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)).putExtra("imageCropPoints", "0.0:0.0:1.0:1.0"));
		m = Robolectric.buildActivity(MainActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
		await(() -> ((ImageView) m.findViewById(R.id.image1)).getDrawable());
		warp = m.findViewById(R.id.signature_canvas);
	}

	Bitmap render() {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = Bitmap.createBitmap(warp.getWidth(), warp.getHeight(), Bitmap.Config.ARGB_8888);
		warp.draw(new Canvas(b));
		return b;
	}

	/**
	 * Counts differing pixels in the square from (x0,x0) with side size, using the same range on
	 * both axes. For example, (130, 50) covers 130 to 179 on both axes around the stroke.
	 */
	static int diff(Bitmap a, Bitmap b, int x0, int size) {
		int n = 0;
		for (int x = x0; x < x0 + size; x++)
			for (int y = x0; y < x0 + size; y++)
				if (a.getPixel(x, y) != b.getPixel(x, y))
					n++;
		return n;
	}

	/**
	 * Optionally taps a tool tab, then sends DOWN at (150,150) and MOVEs at x 157, 164 and 171 on
	 * the same row.
	 */
	Bitmap stroke(int tab) {
		if (tab != 0)
			m.findViewById(tab).performClick();
		for (int i = 0; i < 4; i++)
			warp.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 150 + 7 * i, 150, 0));
		return render();
	}

	@Test
	public void toolsReshapeThePictureAndRestoreUndoesThem() throws Exception {
		open();
		assertNull(OptionActivityTest.launch().get().getActionBar());
		View picture = m.findViewById(R.id.lay_reltv);
		assertTrue(picture.getTop() >= m.findViewById(R.id.header).getBottom());
		assertTrue(picture.getBottom() <= ((View) m.findViewById(R.id.lay_pull).getParent()).getTop());
		Bitmap orig = render();
		assertEquals(Color.RED, orig.getPixel(4, 4));
		assertEquals(Color.BLUE, orig.getPixel(15, 4));
		Bitmap moved = stroke(0);
		assertTrue(diff(moved, orig, 130, 50) > 100);
		// The stroke changes pixels near (150,150) and leaves the 40-pixel top-left corner
		// untouched.
		assertEquals(0, diff(moved, orig, 0, 40));
		View restore = m.findViewById(R.id.btn_restore);
		// Restoring between strokes makes each tool start from the original mesh.
		restore.performClick();
		Bitmap pulled = stroke(R.id.lay_pull);
		restore.performClick();
		Bitmap pushed = stroke(R.id.lay_push);
		int pushDiff = diff(pushed, orig, 0, 300);
		assertTrue(diff(pulled, orig, 0, 300) > 100);
		assertTrue(pushDiff > 100);
		assertTrue(diff(pulled, pushed, 0, 300) > 100);
		// Erasing over the pushed result moves it back toward the original, so fewer pixels
		// differ.
		assertTrue(diff(stroke(R.id.lay_erase), orig, 0, 300) < pushDiff);
		restore.performClick();
		assertEquals(0, diff(render(), orig, 0, 300));

		View compare = m.findViewById(R.id.compare);
		View image = m.findViewById(R.id.image1);
		// Holding compare shows the original image1 and hides the warp view; releasing it switches
		// them back.
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, warp.getVisibility());
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEquals(View.VISIBLE, warp.getVisibility());
	}

	@Test
	public void saveWritesAWatermarkedPngAndOpensTheShareScreen() throws Exception {
		open();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), m.getString(R.string.storage_folderName));
		dir.getParentFile().mkdirs();
		// A plain file where the folder belongs keeps the folder from being created, so saving
		// fails.
		assertTrue(dir.createNewFile());
		View save = m.findViewById(R.id.save);
		int width = m.container.getLayoutParams().width;
		// A zero-width container also makes saving show save_err.
		m.container.getLayoutParams().width = 0;
		m.container.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		save.performClick();
		assertEquals(m.getString(R.string.save_err), await(ShadowToast::getTextOfLatestToast));
		m.container.getLayoutParams().width = width;
		m.container.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// The old toast is cleared so the next await does not return the earlier message.
		ShadowToast.reset();

		save.performClick();
		assertEquals(m.getString(R.string.save_err), await(ShadowToast::getTextOfLatestToast));
		assertNull(shadowOf(m).getNextStartedActivity());

		// Once the blocking file is deleted, saving can create the folder.
		dir.delete();
		save.performClick();
		Intent share = await(shadowOf(m)::getNextStartedActivity);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("PeircingImage", share.getStringExtra("from"));
		File png = new File(share.getStringExtra("path"));
		assertEquals(dir, png.getParentFile());
		assertTrue(png.getName().matches("Image_\\d+\\.png"));
		Bitmap saved = BitmapFactory.decodeFile(png.getPath()), shown = render();
		// A point 3 pixels inside the watermark's bottom-right corner, used for both axes because
		// the saved picture is square like the board.
		int x = saved.getWidth() - (int) m.getResources().getDimension(R.dimen.pir_watermark_margin) - 3;
		assertEquals(shown.getPixel(4, 4), saved.getPixel(4, 4));
		assertNotEquals(shown.getPixel(x, x), saved.getPixel(x, x));

		// With drawing cache turned off, another save still succeeds and writes a file under a new
		// name.
		m.container.setWillNotCacheDrawing(true);
		save.performClick();
		assertNotEquals(png.getPath(), await(shadowOf(m)::getNextStartedActivity).getStringExtra("path"));
	}

	/**
	 * Opens the premium screen from the watermark with request code 1018, presses the given
	 * button, delivers the result back, checks that the watermark is gone, and returns the
	 * result's value.
	 */
	String premium(int button) throws Exception {
		open();
		View mark = m.findViewById(R.id.watermark_rel);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(1018, request.requestCode);
		assertEquals("Watermark", request.intent.getStringExtra("fromActivity"));
		PremiumActivity p = Robolectric.buildActivity(PremiumActivity.class, request.intent).setup().get();
		View b = p.findViewById(button);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent result = shadowOf(p).getResultIntent();
		assertEquals("Watermark", result.getStringExtra("from"));
		shadowOf(m).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals(View.GONE, mark.getVisibility());
		return result.getStringExtra("value");
	}

	@Test
	public void watchingAnAdOrBuyingRemovesTheWatermark() throws Exception {
		// Letting the interstitial fill is what allows the watch button to end the screen with
		// watchAds.
		InterstitialAd.setFillForTest(true);
		assertEquals("watchAds", premium(R.id.btn_watch_ad));
		InterstitialAd.setFillForTest(false);
		Billing.setPaidForTest(true);
		assertEquals("purchase", premium(R.id.btn_buy));
	}

	@Test
	public void backAsksAboutUnsavedChanges() throws Exception {
		open();
		View back = m.findViewById(R.id.back);
		back.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.unsave), ((TextView) d.findViewById(R.id.header_text)).getText().toString());
		// The unsaved-changes dialog hides its banner frame. Yes keeps the editor open, and no
		// finishes it.
		assertEquals(View.GONE, d.findViewById(R.id.frameLayout).getVisibility());
		d.findViewById(R.id.yes).performClick();
		assertFalse(d.isShowing());
		assertFalse(m.isFinishing());
		back.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertTrue(m.isFinishing());
	}
}
