/*
 * Robolectric tests of the home screen's jobs. Picking from the gallery goes through a chooser
 * with request code 9072 and then opens the crop screen with 1913. The camera, with code 9062,
 * writes to temp.jpg through a content Uri. A crop result makes the home screen open the editor.
 * The tests also cover the back dialog's banner, the privacy link and the purchase flow.
 */
package com.ixlarel.bestbodyshape.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdView;
import com.ixlarel.bestbodyshape.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Billing's paid flag is static, so it is reset after each test to keep a purchase in one test
	 * from affecting the others.
	 */
	@After
	public void unpaid() {
		Billing.setPaidForTest(false);
	}

	/**
	 * Grants the permissions OptionActivityTest lists before the home screen is launched.
	 */
	static OptionActivity home() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OptionActivityTest.PERMISSIONS);
		return OptionActivityTest.launch().get();
	}

	/**
	 * Idles the main looper for two seconds of clock time before clicking, then returns the next
	 * activity started for a result, or null.
	 */
	static IntentForResult click(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * A 400x300 image, so its aspect is 4:3 and its width can be checked after decoding.
	 */
	static File image() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Answers the chooser with a file Uri and returns the request that follows, which is the crop
	 * screen.
	 */
	static IntentForResult pick(OptionActivity home, File file) {
		IntentForResult chooser = click(home, R.id.btn_gal);
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return shadowOf(home).getNextStartedActivityForResult();
	}

	@Test
	public void pickPhotoOpensCrop() throws Exception {
		OptionActivity home = home();
		IntentForResult chooser = click(home, R.id.btn_gal);
		assertEquals(9072, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A result with no data Uri gives an alert showing picUpImg instead of opening the crop
		// screen.
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
		assertEquals(home.getString(R.string.picUpImg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		File file = image();
		IntentForResult crop = pick(home, file);
		assertEquals(1913, crop.requestCode);
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(Uri.parse("file://" + file.getPath()), crop.intent.getData());
	}

	@Test
	public void takePhotoOpensCropOnTempFile() {
		OptionActivity home = home();
		IntentForResult camera = click(home, R.id.btn_cam);
		// temp.jpg already exists right after the tap, before any camera result arrives.
		File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		assertTrue(temp.exists());
		assertEquals(9062, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("com.ixlarel.bestbodyshape.provider", output.getAuthority());

		// The camera result carries no data. The crop screen receives the temp file's file Uri,
		// although the camera was given a content Uri.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1913, crop.requestCode);
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(temp), crop.intent.getData());
	}

	static float aspect(CropImageView view) {
		RectF rect = view.getActualCropRect();
		return rect.width() / rect.height();
	}

	@Test
	public void cropReturnsPointsAndHomeOpensEditor() throws Exception {
		OptionActivity home = home();
		IntentForResult cropRequest = pick(home, image());
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
		// Idling lets the picture finish loading before the view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		CropImageView view = crop.findViewById(R.id.cropimage);
		// Reflection checks that the crop view holds the same Bitmap object as the activity.
		assertSame(crop.bitmap, ReflectionHelpers.getField(view, "mBitmap"));
		assertEquals(400, crop.bitmap.getWidth());
		crop.findViewById(R.id.square).performClick();
		assertEquals(1f, aspect(view), 0.02f);
		crop.findViewById(R.id.ratio15).performClick();
		assertEquals(16f / 9, aspect(view), 0.02f);
		// The cutom button gives 4:3, the same aspect as the 400x300 image.
		crop.findViewById(R.id.cutom).performClick();
		assertEquals(4f / 3, aspect(view), 0.02f);

		click(crop, R.id.done);
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(cropRequest.intent.getData(), result.getData());
		String points = result.getStringExtra("imageCropPoints");
		String[] parts = points.split(":");
		assertEquals(4, parts.length);
		// Float.parseFloat throws on any part that is not a number, which fails the test.
		for (String part : parts) Float.parseFloat(part);

		// A crop screen started with only a data Uri and no other extras still returns RESULT_OK.
		CropActivity dataOnly = Robolectric.buildActivity(CropActivity.class, new Intent().setData(result.getData())).setup().get();
		click(dataOnly, R.id.done);
		assertEquals(Activity.RESULT_OK, shadowOf(dataOnly).getResultCode());

		// The home screen forwards both the Uri and the crop points unchanged to MainActivity.
		shadowOf(home).receiveResult(cropRequest.intent, Activity.RESULT_OK, result);
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(result.getData(), editor.getData());
		assertEquals(points, editor.getStringExtra("imageCropPoints"));
	}

	/**
	 * Pressing back opens the exit dialog, and this returns the dialog's frameLayout.
	 */
	static FrameLayout exitBanner(OptionActivity home) {
		home.onBackPressed();
		return ShadowDialog.getLatestDialog().findViewById(R.id.frameLayout);
	}

	@Test
	public void backShowsExitDialogAndYesStays() {
		OptionActivity home = home();
		FrameLayout banner = exitBanner(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The frame holds an inner FrameLayout, and that layout holds the AdView.
		FrameLayout container = (FrameLayout) banner.getChildAt(0);
		assertTrue(container.getChildAt(0) instanceof AdView);
		dialog.findViewById(R.id.yes).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void privacyOpensPolicyAddress() {
		OptionActivity home = home();
		click(home, R.id.btn_privacy);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(home.getString(R.string.privacy_policy)), view.getData());
	}

	@Test
	public void purchaseDisablesAds() {
		OptionActivity home = home();
		TextView premiumText = home.findViewById(R.id.txt_gopremium);
		CharSequence before = premiumText.getText();
		IntentForResult request = click(home, R.id.btn_premium);
		assertEquals(1012, request.requestCode);
		assertEquals(PremiumActivity.class.getName(), request.intent.getComponent().getClassName());
		// A purchase started from the home screen is tagged "NoDialog", and the same tag comes
		// back as "from".
		assertEquals("NoDialog", request.intent.getStringExtra("fromActivity"));

		PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, request.intent).setup().get();
		// While unpaid, buying sets no flag and leaves the screen open. A cancelled result leaves
		// the premium text unchanged.
		premium.findViewById(R.id.btn_buy).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAdsDisabled", false));
		assertFalse(premium.isFinishing());
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(before, premiumText.getText());

		Billing.setPaidForTest(true);
		premium.findViewById(R.id.btn_buy).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAdsDisabled", false));
		assertTrue(premium.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
		Intent result = shadowOf(premium).getResultIntent();
		assertEquals("purchase", result.getStringExtra("value"));
		assertEquals("NoDialog", result.getStringExtra("from"));
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals(home.getString(R.string.managePurchase), premiumText.getText().toString());

		// A fresh launch reads the stored flag: it has no ad container, and its exit dialog's
		// frame is empty.
		OptionActivity again = OptionActivityTest.launch().get();
		assertNull(again.adContainer);
		assertEquals(0, exitBanner(again).getChildCount());
	}
}
