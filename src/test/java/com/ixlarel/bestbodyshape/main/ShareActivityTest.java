/*
 * Drives ShareActivity, built from an intent whose "path" and "from" extras choose what it shows.
 * The first test loads a real picture, checks the image view decodes it, and checks the intents
 * produced by share, more and home. It then checks that the path "/x.png" yields a message dialog
 * whose back button finishes the activity. The second test steps through the rating faces, the
 * feedback intents and their result, then checks that the panel switch is still there in a new
 * activity. The state and face helpers read view colour, visibility and background resource so
 * that one array assertion can check several views.
 */
package com.ixlarel.bestbodyshape.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixlarel.bestbodyshape.main.GalleryActivityTest.await;
import static com.ixlarel.bestbodyshape.main.GalleryActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixlarel.bestbodyshape.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	static ShareActivity share(String path, String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("path", path).putExtra("from", from);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/**
	 * Returns whatever Intent GalleryActivityTest.tap yields for the view with this id.
	 */
	static Intent tapId(Activity activity, int id) {
		return tap(activity, activity.findViewById(id));
	}

	@Test
	public void shareScreenShowsSharesAndLeaves() throws Exception {
		File file = GalleryActivityTest.picture(1_700_000_000_000L);
		// Robolectric keeps DCIM outside external storage; FileProvider caches roots across tests
		ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().getParentFile().toPath());
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ShareActivity activity = share(file.getPath(), "Gallery");
		SubsamplingScaleImageView image = activity.findViewById(R.id.image);
		// The condition redraws on each check and passes once isReady reports the source decoded;
		// await comes from GalleryActivityTest.
		await(() -> {
			image.draw(new Canvas());
			return image.isReady();
		});
		// getSWidth is the decoded source's width, not the view's.
		assertEquals(40, image.getSWidth());

		Intent chooser = tapId(activity, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("content://com.ixlarel.bestbodyshape.provider/external_files/DCIM/BestBodyShape/"
				+ file.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// contains, not equals, so wording around the store link may change.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"https://play.google.com/store/apps/details?id=com.ixlarel.bestbodyshape"));
		Intent more = tapId(activity, R.id.more);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.dev_name),
				more.getDataString());
		Intent home = tapId(activity, R.id.home);
		assertEquals(OptionActivity.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly these two, with no extra flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(activity.isFinishing());

		activity = share("/x.png", "PeircingImage");
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.msg);
		// The message must be visible and end with a newline followed by the path.
		assertTrue(msg.isShown() && msg.getText().toString().endsWith("\n/x.png"));
		activity.findViewById(R.id.btn_bck).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Returns text colour for TextViews and visibility for any other view, so mixed ids fit one
	 * array. An id with no view gives null, and the View cast then throws.
	 */
	static int[] state(Activity activity, int... ids) {
		int[] out = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			Object v = activity.findViewById(ids[i]);
			out[i] = v instanceof TextView ? ((TextView) v).getCurrentTextColor() : ((View) v).getVisibility();
		}
		return out;
	}

	/**
	 * Uses Robolectric's shadow to get the drawable resource the background was inflated from,
	 * which identifies the face shown.
	 */
	static int face(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void facesAskForFeedbackThenMoreAppsStay() {
		ShareActivity activity = share(null, "Gallery");
		int[] panels = {R.id.lay_helpFeedback, R.id.moreAppAd_rel};
		assertArrayEquals(new int[]{VISIBLE, GONE}, state(activity, panels));
		// Each row holds the view to click, the image to inspect and the drawable expected. The
		// last row clicks bad again after the hidden variants, so bad ends selected: txt_b white,
		// the others black, only lay_UseBad visible.
		int[][] clicks = {{R.id.lay_bad_Hide, R.id.img_b, R.drawable.bad_2}, {R.id.lay_good_Hide, R.id.img_g, R.drawable.good_2},
				{R.id.lay_excellent_Hide, R.id.img_e, R.drawable.excellent_2}, {R.id.lay_bad, R.id.img_b, R.drawable.bad_2}};
		for (int[] c : clicks) {
			activity.findViewById(c[0]).performClick();
			assertEquals(c[2], face(activity, c[1]));
		}
		assertArrayEquals(new int[]{Color.WHITE, Color.BLACK, Color.BLACK, VISIBLE, GONE, GONE, GONE}, state(activity, R.id.txt_b,
				R.id.txt_g, R.id.txt_e, R.id.lay_UseBad, R.id.lay_UseGood, R.id.lay_UseExcellent, R.id.lay_instructions));

		tapId(activity, R.id.lay_TabBad);
		// The mail intent is taken from the queue of activities started for result; 2299 is the
		// code the activity is expected to use.
		IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2299, mail.requestCode);
		assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
		assertTrue(mail.intent.getDataString().startsWith("mailto:" + activity.getString(R.string.email_id) + "?"));
		// Sending bad feedback must have stored "feedBack" as true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("feedBack", false));
		activity.findViewById(R.id.lay_excellent).performClick();
		tapId(activity, R.id.lay_TabExcelent);
		IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2299, store.requestCode);
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.ixlarel.bestbodyshape", store.intent.getDataString());
		// Delivering RESULT_OK for the store intent makes the feedback panel hide and the
		// more-apps panel show.
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
		assertArrayEquals(new int[]{GONE, VISIBLE}, state(activity, panels));
		// A newly built activity starts in the switched state, so the change outlives the activity
		// that made it.
		assertArrayEquals(new int[]{GONE, VISIBLE}, state(share(null, "Gallery"), panels));
	}
}
