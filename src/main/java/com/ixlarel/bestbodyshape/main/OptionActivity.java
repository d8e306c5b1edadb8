package com.ixlarel.bestbodyshape.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.ixlarel.bestbodyshape.R;
import com.ixlarel.bestbodyshape.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.inhouse.adslibrary.InHouseAds;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OptionActivity extends Activity {
	/**
	 * Static, so it is shared by every instance; recomputed from the current screen width each
	 * time onCreate runs.
	 */
	public static int availableWidth;
	AdManager adManager;
	Typeface typeface;
	SharedPreferences prefs;
	/**
	 * Points at temp.jpg in the external storage root; the camera click recreates it empty before
	 * launching the camera, and the 9062 result reads it back.
	 */
	File tempImageFile;
	TextView premiumText;
	/**
	 * Elapsed-realtime of the last accepted click; starting at 0 lets the first click through.
	 */
	private long lastClickTime = 0;
	InHouseAds adsLibrary;
	/**
	 * Becomes true once a permission result leaves any of the three permissions ungranted, which
	 * makes showPermissionDialog add the settings button.
	 */
	private boolean permissionDenied=false;

	/**
	 * Holds the banner shown inside the exit dialog; it is created only when ads are enabled, so
	 * showExitDialog must tolerate null.
	 */
	FrameLayout adContainer;
	// Ignores clicks that follow the previous one within 1.5 seconds
	private boolean isClickAllowed() {
		// Rejected clicks do not move lastClickTime: accepted at 10000 ms, a click at 11200 (gap
		// 1200) is ignored and one at 11600 (gap 1600) passes.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
			return false;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return true;
	}
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as disconnected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni == null) {
			return false;
		} else
			return ni.isConnected();
	}
	private void showImageErrorDialog()
	{

		// Uses the typeface loaded in onCreate for both message and button, so this must only run
		// after onCreate, as it does from onActivityResult.
		android.app.AlertDialog alert= new android.app.AlertDialog.Builder(
				this, android.R.style.Theme_DeviceDefault_Dialog).
				setMessage(AppUtils.getStyledString(this,typeface, R.string.picUpImg))
				.setPositiveButton(
						AppUtils.getStyledString(this,typeface, R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		// The animation style is set on the window before show so that the opening animation uses
		// it.
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alert.show();
}


	/**
	 * Dispatches on the request code; codes 9072, 9062, 1913 and 1012 are handled only when the
	 * result is RESULT_OK, while 1011 is checked whatever the result code is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		if (resultCode==RESULT_OK) {
			// The camera writes to EXTRA_OUTPUT, so its result intent may be null; 1012 and 1913
			// are exempted too, and a null intent for any other code shows the error dialog.
			if (imageReturnedIntent == null && requestCode != 9062 && requestCode != 1012 && requestCode != 1913) {
				showImageErrorDialog();
			} else {
		if (requestCode == 9072 ) {

		Uri selectedImage = imageReturnedIntent.getData();
			if (selectedImage == null)
			{
				showImageErrorDialog();
				return;
			}
			// Resolves the picked content URI to a filesystem path; a null path means no readable
			// file, so the error dialog replaces the crop step.
			String imgPath=AppUtils.getPathFromUri(selectedImage, this);
			if(imgPath!=null)
			{
			selectedImage =Uri.parse("file://" +imgPath);
			Intent resultIntent = new Intent(OptionActivity.this,
					CropActivity.class);
			resultIntent.setData(selectedImage);
			resultIntent.putExtra("from","main");
            // CropActivity reports back as 1913, handled further down this method.
            startActivityForResult(resultIntent,1913);
			}
			else {
				showImageErrorDialog();
				return;
			}
		
		}

		if (requestCode == 9062) {

			try {
				Uri imageFileUri =null;
				// The path is rebuilt from scratch instead of relying on the field, so the photo
				// is found even on an instance that did not create the file.
				tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
				if (tempImageFile != null && tempImageFile.exists()) {

				imageFileUri = Uri.fromFile(tempImageFile);

				if(imageFileUri!=null) {
					Intent resultIntent = new Intent(OptionActivity.this,
							CropActivity.class);
					resultIntent.setData(imageFileUri);
					resultIntent.putExtra("from", "main");

				startActivityForResult(resultIntent, 1913);

				}
				else {
					showImageErrorDialog();
					return;
				}
				}
				else
				{
					showImageErrorDialog();
					return;
				}

			} catch (Exception e){
				e.printStackTrace();
				showImageErrorDialog();
				return;
			}

		}
			if (requestCode == 1913) {

				try {
					// The crop screen returns the cropped image in the data URI and the crop
					// points as a string extra; when the extras are null nothing happens and no
					// error is shown.
					Bundle extras = imageReturnedIntent.getExtras();
					if (extras != null) {
						Uri imageDraftUri = imageReturnedIntent.getData();
					String imageCropPoints = extras.getString("imageCropPoints");
						if(imageDraftUri!=null) {
							Intent intent = new Intent(OptionActivity.this,
									MainActivity.class);
							intent.setData(imageDraftUri);
							// Passed through unchanged, so it may be null when the crop result
							// carries no such extra.
							intent.putExtra("imageCropPoints", imageCropPoints);
							startActivity(intent);

						}
						else
						{
							showImageErrorDialog();
							return;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					showImageErrorDialog();
					return;
				}
			}

			if (requestCode == 1012){
				// Preferences are reread because the premium screen may have set "isAdsDisabled";
				// the label only ever switches to the manage-purchase text.
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				if (prefs.getBoolean("isAdsDisabled", false)) {
					premiumText.setText(getResources().getString(R.string.managePurchase));
				}
			}
			}
		}
		// Return from the app settings screen opened by the permission dialog; if any of the three
		// permissions is still missing, the dialog is shown again.
		if (requestCode == 1011 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			if (checkSelfPermission(Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED||
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED||
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED)
			{

				showPermissionDialog();
			}


		}


	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Fullscreen is requested before setContentView so the layout is laid out without the
		// status bar.
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_option);
		MobileAds.initialize(getApplicationContext(),getResources().getString(R.string.app_ad_unit_id));
		adManager = new AdManager();
		adManager.init(getApplicationContext());

		prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// "isAdsDisabled" defaults to false, so ads load unless the flag has been stored.
		if (!prefs.getBoolean("isAdsDisabled", false)){
			AdView adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// The load is still requested offline, but the banner is hidden so it takes no space.
			if(!isNetworkConnected())
				adView.setVisibility(View.GONE);
			// Separate banner kept off-screen until the exit dialog attaches it.
			adContainer = new FrameLayout(getApplicationContext());
			AdBannerLoader adBannerLoader = new AdBannerLoader();
			adBannerLoader.load(this,adContainer,true);
		}
		adsLibrary = new InHouseAds(getApplicationContext(),getPackageName(),getResources().getString(R.string.dev_name));
		if (!prefs.getBoolean("isAdsDisabled",false)){
			adsLibrary.loadAds();
		}
		// The in-house ads object is always created and refreshed; only loadAds is skipped when
		// ads are disabled.
		adsLibrary.refresh();

		// Runtime permission checks exist only from API 23; older versions get the permissions at
		// install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			if (checkSelfPermission(Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED||
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED||
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED)
			{

				showPermissionDialog();
			}


		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// availableWidth is the screen width less the pixel value dpToPx gives for 4 dp.
		availableWidth = metrics.widthPixels-FontLoader.dpToPx(this,4);


		// Single typeface shared by all labels here and by the error dialog.
		typeface = Typeface.createFromAsset(getAssets(), "Comic Sans MS Bold.ttf");
		premiumText = findViewById(R.id.txt_gopremium);
		premiumText.setTypeface(typeface);

		


		TextView privacyButton=findViewById(R.id.btn_privacy);
		privacyButton.setTypeface(typeface);

		privacyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed()){

					// The policy address comes from resources and opens through whichever app
					// handles ACTION_VIEW.
					String url = getResources().getString(R.string.privacy_policy);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

				}
			}
		});
		TextView header=findViewById(R.id.txt_hader);
		header.setTypeface(typeface);
		TextView cameraText=findViewById(R.id.txtCamera);
		cameraText.setTypeface(typeface);
		TextView galleryText=findViewById(R.id.txtGallery);
		galleryText.setTypeface(typeface);
		TextView creationText=findViewById(R.id.txtCreation);
		creationText.setTypeface(typeface);

		 

		RelativeLayout premiumButton=findViewById(R.id.btn_premium);
		premiumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isClickAllowed()) {
					Intent intent = new Intent(OptionActivity.this, PremiumActivity.class);
					intent.putExtra("fromActivity", "NoDialog");
					// Started for result so the 1012 branch can relabel the premium text on
					// return.
					startActivityForResult(intent, 1012);
				}
				}
		});

		ImageButton camButton = findViewById(R.id.btn_cam);

		camButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickAllowed()){

					try {

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
						// Any earlier photo is removed so a stale image is not mistaken for the
						// new capture.
						if (tempImageFile.exists()) tempImageFile.delete();

						try {
							// A failure here is only logged; the exists check below then skips
							// launching the camera.
							tempImageFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}


						if (tempImageFile != null && tempImageFile.exists()){

							// The authority is the package name plus ".provider", which must match
							// the FileProvider declared for this app.
							Uri imageUri = FileProvider.getUriForFile(
									getApplicationContext(),
									getApplicationContext().getPackageName() + ".provider",tempImageFile);
							List<ResolveInfo> resInfoList =
									getPackageManager()
											.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

							// Let every camera app write the photo into the shared file
							for (ResolveInfo resolveInfo : resInfoList) {
								String packageName = resolveInfo.activityInfo.packageName;
								grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}

							// With EXTRA_OUTPUT the full-size photo goes into temp.jpg, which is
							// why the 9062 result may carry no intent data.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							startActivityForResult(intent, 9062);

						}
					}
					catch(Exception e){
						e.printStackTrace();
					}



				}

			}
		});
		ImageButton galButton = findViewById(R.id.btn_gal);
		galButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickAllowed()){
					Intent intent = new Intent();
					intent.setType("image/*");
					// ACTION_PICK for any image type, wrapped in a chooser; the result returns as
					// 9072.
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(Intent.createChooser(intent,
							OptionActivity.this.getString(R.string.select_picture)), 9072);
				}

			}
		});

		ImageButton myCreationButton = findViewById(R.id.btn_myCreation);
		myCreationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickAllowed()){

					Intent myCreationIntent = new Intent(OptionActivity.this, GalleryActivity.class);
					startActivity(myCreationIntent);

				}

			}
		});
	}
	/**
	 * Non-cancelable dialog whose OK button requests all three permissions with code 1010; after a
	 * denial it also shows a button opening this app's settings page with code 1011.
	 */
	public void showPermissionDialog()
	{
		final Dialog permissionDialog=new Dialog(OptionActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		permissionDialog.setContentView(R.layout.permissionsdialog);
		permissionDialog.setTitle(getResources().getString(R.string.permission));
		permissionDialog.setCancelable(false);

		TextView cameraAccessReason = permissionDialog.findViewById(R.id.camera_access_reason);
		cameraAccessReason.setText("(" + getResources().getString(R.string.camera_access_reason) + ")");

		TextView storageAccessReason = permissionDialog.findViewById(R.id.storage_access_reason);
		storageAccessReason.setText("("+getResources().getString(R.string.storage_access_reason)+")");

		Button okButton = permissionDialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// Only reachable from paths already gated on API 23, which is what the RequiresApi
				// annotation on this handler relies on.
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1010);

				permissionDialog.dismiss();
			}
		});
		if(permissionDenied) {
			Button settingsButton = permissionDialog.findViewById(R.id.settings);
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", getPackageName(), null));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The 1011 branch of onActivityResult rechecks permissions when the user comes
					// back.
					startActivityForResult(intent, 1011);
					permissionDialog.dismiss();
				}
			});
		}
		permissionDialog.show();
	}
	@Override
	protected void onDestroy() {
		try {
			// A failure in the ad manager is only logged so that super.onDestroy still runs.
			adManager.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes directly; leaving goes through the exit dialog.
		showExitDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {

		// Both branches run the same recheck, so any partial grant reopens the dialog: camera
		// granted but storage denied passes the grantResults[0] test, yet READ_EXTERNAL_STORAGE is
		// missing, so permissionDenied is set and the dialog returns with its settings button.
		if(requestCode==1010){
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

					if (checkSelfPermission(Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED||
							checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED||
							checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED)
					{
						permissionDenied=true;
						showPermissionDialog();
					}

				}
			}
			else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{

					if (checkSelfPermission(Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED||
							checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED||
							checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED)
					{
						permissionDenied=true;
						showPermissionDialog();
					}

				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// prefs is set in onCreate, which runs before onResume, so it is non-null here.
		if (prefs.getBoolean("isAdsDisabled", false)) {
			premiumText.setText(getResources().getString(R.string.managePurchase));
		}
	}

	public void showExitDialog(){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.exitalert_dialog);
		// Cancelable, so back or an outside tap closes it like the yes button.
		dialog.setCancelable(true);
		try {
			// Adding a view that already has a parent throws, so the failure is caught and the
			// dialog opens without the banner.
			if (!prefs.getBoolean("isAdsDisabled", false) && (adContainer != null)) {
				FrameLayout frameLayout = dialog.findViewById(R.id.frameLayout);
				frameLayout.addView(adContainer);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button keeps the user in the app; only the other button exits.
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				// Finishing alone would leave the process alive; exit(0) ends it right after the
				// activity finishes.
				System.exit(0);
			}
		});
		dialog.show();
		if (!prefs.getBoolean("isAdsDisabled",false)){
			// Any close, cancel or dismiss, replaces adContainer with a fresh loaded banner, so
			// the next exit dialog gets a container that has no parent yet.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					adContainer = new FrameLayout(OptionActivity.this);
					AdBannerLoader adBannerLoader = new AdBannerLoader();
					adBannerLoader.load(OptionActivity.this,adContainer,true);
				}
			});
		}
	}

}
