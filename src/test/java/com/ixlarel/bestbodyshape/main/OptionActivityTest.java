/*
 * Launches the app's launcher activity under Robolectric and checks its permission prompt. At
 * start a dialog shows with its settings button hidden. Clicking ok requests three permissions
 * under code 1010. Denying all three brings up a new dialog, this time with the settings button
 * visible.
 */
package com.ixlarel.bestbodyshape.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.ixlarel.bestbodyshape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
	/**
	 * Order matters because assertArrayEquals compares position by position against what the
	 * activity requested.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Resolves the real launch intent from the package manager and asserts it names
	 * OptionActivity, so the test fails if the manifest's launcher changes. setup() then drives
	 * the activity to resumed and visible.
	 */
	static ActivityController<OptionActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(OptionActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(OptionActivity.class, launcher).setup();
	}

	@Test
	public void homeScreenAsksForPermissionsUntilGranted() {
		ActivityController<OptionActivity> controller = launch();
		OptionActivity activity = controller.get();
		// Only checks that the header has some typeface set, not which one.
		assertNotNull(((TextView) activity.findViewById(R.id.txt_hader)).getTypeface());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
		dialog.findViewById(R.id.ok).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1010, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);

		// Calling the callback directly stands in for the user denying all three; assertNotSame
		// below requires a fresh dialog rather than the first one shown again.
		activity.onRequestPermissionsResult(1010, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		assertEquals(View.VISIBLE, again.findViewById(R.id.settings).getVisibility());
		// Finishes the lifecycle so the activity ends destroyed.
		controller.pause().stop().destroy();
	}
}
