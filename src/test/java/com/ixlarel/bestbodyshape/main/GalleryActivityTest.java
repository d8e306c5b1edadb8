/*
 * Robolectric test of the saved-pictures gallery. Helpers write PNGs into the app's DCIM folder
 * with chosen modification times, and the test checks the empty state, newest-first order, tapping
 * to share, and the long-press dialog's cancel, delete and open buttons.
 */
package com.ixlarel.bestbodyshape.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ixlarel.bestbodyshape.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * Writes a black 40x60 PNG named after the given time, then sets its modification time to that
	 * value so the gallery's order can be controlled. mkdirs covers the first call, when the
	 * folder does not exist yet.
	 */
	static File picture(long modified) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				RuntimeEnvironment.getApplication().getString(R.string.storage_folderName));
		dir.mkdirs();
		File f = new File(dir, "Image_" + modified + ".png");
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", f);
		f.setLastModified(modified);
		return f;
	}

	/**
	 * Turns a boolean condition into the non-null-means-done contract that MainActivityTest.await
	 * expects.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		MainActivityTest.await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
	}

	/**
	 * Moves the shadow clock forward two seconds, clicks, and returns the activity the click
	 * started, or null if none.
	 */
	static Intent tap(Activity activity, View view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void myCreationsListNewestFirstOpenAndDelete() throws Exception {
		// Creating and then deleting a file leaves the folder present but without this picture, so
		// the gallery shows no_item.
		picture(1L).delete();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OptionActivityTest.PERMISSIONS);
		OptionActivity home = OptionActivityTest.launch().get();
		Intent intent = tap(home, home.findViewById(R.id.btn_myCreation));
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		View noItem = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get().findViewById(R.id.no_item);
		await(() -> noItem.getVisibility() == View.VISIBLE);

		picture(1_600_000_000_000L);
		// The files are written in an order that differs from their modification-time order, so a
		// passing check shows the sort uses the times and not the creation order.
		File newest = picture(1_700_000_000_000L), middle = picture(1_650_000_000_000L);
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		await(() -> grid.getChildCount() > 0);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(3, adapter.getCount());
		ImageView thumb = (ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		// The test waits until the first thumbnail has been set as a TransitionDrawable before
		// clicking.
		await(() -> thumb.getDrawable() instanceof TransitionDrawable);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Position 0 holds the file with the largest modification time.
		assertEquals(newest.getPath(), share.getStringExtra("path"));
		assertEquals("Gallery", share.getStringExtra("from"));

		// Cancel only closes the dialog. The file is deleted only through the second long press.
		grid.getChildAt(0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		grid.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		assertFalse(newest.exists());
		// The deletion shows up as a new adapter with two children; the test waits for both.
		await(() -> grid.getAdapter() != adapter && grid.getChildCount() == 2);
		grid.getChildAt(0).performLongClick();
		// After the deletion the middle picture is first, and the dialog's open button shares it.
		share = tap(activity, ShadowDialog.getLatestDialog().findViewById(R.id.open));
		assertEquals(middle.getPath(), share.getStringExtra("path"));
	}
}
