/*
 * Runs the image-editing screen. It loads a picked image on a background thread, scales it to fit
 * between the header and footer, and hands it to the warp view and to a plain image view used for
 * before/after comparison. Tool tabs switch the warp view's mode. Saving renders the container
 * into a bitmap off the UI thread, may stamp a watermark, writes a PNG into a DCIM subfolder, then
 * opens the share screen and may show an ad. Each worker thread dismisses its progress dialog, and
 * the dialog's dismiss listener does the UI-side follow-up.
 */
package com.ixlarel.bestbodyshape.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarel.bestbodyshape.R;
import com.ixlarel.bestbodyshape.utils.AppUtils;
import com.ixlarel.bestbodyshape.utils.AutoResizeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.InHouseAds;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Acts as the single click handler for the tool tabs, restore, back, save and the watermark
 * overlay.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the four tool tabs in the order pull, move, push, erase. onCreate must fill it before
	 * the first selectTab call, which walks every slot.
	 */
	private View[] tabViews = new View[4];
	Bitmap sourceBitmap;
	private WarpView warpView;
	float screenWidth;
	/**
	 * Display height minus the header and footer dimensions. Together with screenWidth it bounds
	 * the scaled image in loadImage.
	 */
	float availableHeight;
	ImageView mainImage;
	Typeface typeface;
	Button compareButton;
	InterstitialAd interstitialAd;
	RelativeLayout container;
	private RelativeLayout watermarkLayout;
	private ImageView watermarkImage;
	private AutoResizeTextView watermarkText;
	Bitmap watermarkBitmap;
	SharedPreferences prefs ;
	/**
	 * Records which child is currently fading out, and each toggleWatermarkAnimation call flips
	 * it. Starts false, so the first toggle fades the image out and the text in.
	 */
	private boolean watermarkToggled=false;

	/**
	 * Both sets are inflated in loadImage only when the watermark shows, so
	 * toggleWatermarkAnimation must not run before that.
	 */
	private AnimatorSet inAnimator;
	private AnimatorSet outAnimator;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null || requestCode == 1018) {
				if (requestCode == 1018) {
					Bundle bundle = data.getExtras();
					String value = bundle.getString("value");
					String from = bundle.getString("from");
					if (value.equals("purchase")) {
						// Purchase has been completed, remove the watermark.
						showWatermark = false;
						watermarkLayout.clearAnimation();
						watermarkLayout.setVisibility(View.GONE);
						prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					}
					else if (value.equals("watchAds")) {

						if (from.equals("Watermark")) {
							// Ad has been watched, remove the watermark.
							showWatermark = false;
							watermarkLayout.clearAnimation();
							watermarkLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Back never finishes directly; it always goes through the unsaved-changes dialog.
		showExitDialog();
	}
	
	/**
	 * Controls both the on-screen overlay and stamping on save. onCreate sets it from
	 * "isAdsDisabled", and onResume or a premium result clears it.
	 */
	boolean showWatermark =true;
	Bitmap resultBitmap = null;
	@Override
	public void onClick(View v) {

		// Each tool tab highlights itself and passes a mode number to the warp view: pull 0, push
		// 1, move 2, erase 3. Tapping the watermark opens the premium screen for result 1018.
		switch (v.getId()) {
			case R.id.watermark_rel:
				Intent intent = new Intent(this, PremiumActivity.class);
				intent.putExtra("fromActivity", "Watermark");
				startActivityForResult(intent, 1018);
				break;
			case R.id.lay_pull:
				selectTab(R.id.lay_pull);
				warpView.setMode(0);
				break;
			case R.id.lay_push:
				selectTab(R.id.lay_push);
				warpView.setMode(1);
				break;
			case R.id.lay_erase:
				selectTab(R.id.lay_erase);
				warpView.setMode(3);
				break;
			case R.id.lay_move:
				selectTab(R.id.lay_move);
				warpView.setMode(2);
				break;
			case R.id.btn_restore:
				warpView.restore();
				break;
			case R.id.back:
				onBackPressed();
				break;
			case R.id.save:
				saveImage();
				break;
			
		}
	}
	/**
	 * Written by the save thread and read by the dismiss listener to pass "path" to the share
	 * screen.
	 */
	String savedPath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Ads and the watermark hang on the same preference flag. The interstitial reloads itself
		// after each close, so one can be ready for the next save.
		if (!(prefs.getBoolean("isAdsDisabled", false))) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					loadInterstitialAd();
				}
			});
			loadInterstitialAd();
			showWatermark =true;
		}
		else
		showWatermark =false;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		// Example: a 1920-pixel-high display with a 150 px header and a 200 px footer leaves 1570
		// px for the image.
		availableHeight = displaymetrics.heightPixels -(getResources().getDimension(R.dimen.header_height)
				+ getResources().getDimension(R.dimen.footer_height));

		mainImage = findViewById(R.id.image1);
		container = findViewById(R.id.lay_reltv);
		warpView = findViewById(R.id.signature_canvas);
		watermarkLayout = findViewById(R.id.watermark_rel);
		watermarkImage = findViewById(R.id.watermark_image);
		watermarkText = findViewById(R.id.watermark_text);
		
		Bundle bundle = getIntent().getExtras();
		// An image is loaded only when the launching intent carries extras. The URI comes from the
		// intent data and the crop string from "imageCropPoints".
		if (bundle != null) {
			String cropPoints = bundle.getString("imageCropPoints");
			loadImage(getIntent().getData(), cropPoints);
		}
		typeface = Typeface.createFromAsset(getAssets(), "Comic Sans MS Bold.ttf");
		((TextView) findViewById(R.id.adtext)).setTypeface(typeface);
		compareButton = findViewById(R.id.compare);
		compareButton.setTypeface(typeface);

		findViewById(R.id.lay_pull).setOnClickListener(this);
		findViewById(R.id.lay_push).setOnClickListener(this);
		findViewById(R.id.lay_erase).setOnClickListener(this);
		findViewById(R.id.lay_move).setOnClickListener(this);
		findViewById(R.id.btn_restore).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		// Starts in mode 2, matching the move tab highlighted by selectTab further down.
		warpView.setMode(2);
		// While the compare button is held, the original image shows and the warp view is removed;
		// releasing swaps them back. Returning true consumes the touch, so the matching ACTION_UP
		// is delivered here.
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent) {
				switch (motionevent.getAction()) {
					case MotionEvent.ACTION_UP:
						warpView.setVisibility(View.VISIBLE);
						mainImage.setVisibility(View.INVISIBLE);
						break;
					case MotionEvent.ACTION_DOWN:
						mainImage.setVisibility(View.VISIBLE);
						warpView.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});
		
		tabViews[0] = findViewById(R.id.lay_pull);
		tabViews[1] = findViewById(R.id.lay_move);
		tabViews[2] = findViewById(R.id.lay_push);
		tabViews[3] = findViewById(R.id.lay_erase);
		selectTab(R.id.lay_move);

		if(!showWatermark) {
			try {
				watermarkLayout.clearAnimation();
				watermarkLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the flag on every resume, so a purchase made on another screen hides the
		// overlay on return.
		if (prefs.getBoolean("isAdsDisabled", false)) {
			watermarkLayout.clearAnimation();
			watermarkLayout.setVisibility(View.GONE);
			showWatermark =false;
		}
	}

	private void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	boolean saved=false;
	private void saveImage() {

		// The overlay is hidden before capture and comes back only after a successful save.
		watermarkLayout.setVisibility(View.GONE);
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",getString(R.string.please_wait),true);
		progressDialog.setCancelable(false);

		// All capture, stamping and writing happen on this worker. The saved flag and savedPath
		// carry the outcome to the dismiss listener.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				saved=false;
				resultBitmap = null;
				try {
					// First tries a copy of the container's drawing cache; a failure leaves
					// resultBitmap null.
					container.setDrawingCacheEnabled(true);
					// If the drawing-cache copy fails, the container is drawn into a fresh
					// ARGB_8888 bitmap of its current size instead.
					resultBitmap = Bitmap.createBitmap(container.getDrawingCache());
					container.setDrawingCacheEnabled(false);
				} catch (Exception | Error e) {
					e.printStackTrace();
				}

				try {
					try {
						// Runs only when the cache copy failed: draws the container into a fresh
						// ARGB_8888 bitmap of its current size.
						if (resultBitmap == null) {
							resultBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(resultBitmap);
							container.draw(canvas);
						}
					} catch (Exception | Error e) {
						e.printStackTrace();
					}

					// Both capture attempts failed; dismissing with saved still false makes the
					// listener show the error toast.
					if (resultBitmap == null) {
						progressDialog.dismiss();
						return;
					}

					// The watermark is stamped into the saved pixels here, separately from the
					// on-screen overlay.
					if(!(prefs.getBoolean("isAdsDisabled", false)) && showWatermark)
						resultBitmap=AppUtils.addWatermark(MainActivity.this,resultBitmap,watermarkBitmap);

					File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

					File folder = new File(dcimDir +"/"+getResources().getString(R.string.storage_folderName));
					folder.mkdirs();
					 // The millisecond timestamp gives each save its own name; the delete only
					 // matters on a name clash.
					 String filename = "Image_"+System.currentTimeMillis()+".png";
					File destination = new File(folder, filename);
					savedPath = destination.getAbsolutePath();
					if(destination.exists()) {
						destination.delete();
					}
					try (FileOutputStream out = new FileOutputStream(destination)) {
						resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						// Set only once compress and flush have finished without an exception.
						saved=true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					resultBitmap.recycle();

					// Asks the media scanner to index the new file so galleries can list it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destination)));
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
				// Reached after any caught failure as well, so the dialog is always dismissed and
				// the listener always runs.
				progressDialog.dismiss();
			}
		});
		thread.start();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// On success the overlay returns and the share screen opens. Then, unless ads are
				// disabled, a loaded interstitial shows; otherwise an in-house ad shows if one is
				// available or is loaded for next time.
				if (saved) {
					if (!(prefs.getBoolean("isAdsDisabled", false))) {
						if (showWatermark)
							watermarkLayout.setVisibility(View.VISIBLE);
					}

					Intent intent = new Intent(MainActivity.this,ShareActivity.class);
					intent.putExtra("path", savedPath);
					intent.putExtra("from","PeircingImage");
					startActivity(intent);

					if (!(prefs.getBoolean("isAdsDisabled", false))) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else {
							// Show Ads
							if (InHouseAds.isAdAvailable()) {
								InHouseAds.show(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
							} else {
								new InHouseAds(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).load();
							}
						}
					}
				} else {
					// Any failure, including a failed capture, ends in this toast.
					Toast.makeText(MainActivity.this,getResources().getString(R.string.save_err),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Decodes the image with the crop string on a worker thread. All view work waits for the
	 * dialog's dismiss listener, which runs after the worker finishes whether decoding succeeded
	 * or not.
	 */
	private void loadImage(final Uri imageUri, final String cropPoints) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.plzwait));
		dialog.setCancelable(false);
		dialog.show();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					sourceBitmap = AppUtils.loadBitmap(imageUri,cropPoints,MainActivity.this);
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				
			}
		});
		thread.start();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (sourceBitmap != null) {
					// The container is resized to exactly the scaled bitmap, so the image view,
					// warp view and overlay share one coordinate space.
					sourceBitmap  = AppUtils.scaleBitmap(sourceBitmap ,(int)screenWidth,(int)availableHeight);
					container.getLayoutParams().width = sourceBitmap.getWidth();
					container.getLayoutParams().height = sourceBitmap.getHeight();
					container.postInvalidate();
					container.requestLayout();
					mainImage.setImageBitmap(sourceBitmap);
					// Posting lets the warp view receive the bitmap after the layout pass
					// requested just above.
					warpView.post(new Runnable() {
						@Override
						public void run() {
							warpView.setWarpBitmap(sourceBitmap);
							warpView.invalidate();
						}
					});

					if(showWatermark ) {
						watermarkBitmap = AppUtils.createWatermark(MainActivity.this, sourceBitmap.getWidth(), 1.0f);
						watermarkImage.setImageBitmap(watermarkBitmap);

						watermarkLayout.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
						watermarkLayout.setLayoutParams(layoutParams);
						// Pins the overlay to the bottom-right corner inside a margin. Example: a
						// 1080-wide bitmap, a 300-wide watermark and a 20 px margin give X = 760.
						watermarkLayout.setX(sourceBitmap.getWidth()-watermarkBitmap.getWidth()-getResources().getDimension(R.dimen.pir_watermark_margin));
						watermarkLayout.setY(sourceBitmap.getHeight()-watermarkBitmap.getHeight()-getResources().getDimension(R.dimen.pir_watermark_margin));
						watermarkText.setText(getResources().getString(R.string.tap_to_remove));

						outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this,R.animator.out_animation);
						inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this,R.animator.in_animation);
						// Each in-animation end schedules the next toggle, forming the loop that
						// keeps the image and text alternating.
						inAnimator.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								// One second after each in-animation ends, the roles are swapped
								// again, so the image and the text keep alternating while the
								// watermark shows and the screen is alive.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (showWatermark && !isDestroyed())
											toggleWatermarkAnimation();
									}
								},1000);
							}

							@Override
							public void onAnimationCancel(Animator animator) {

							}

							@Override
							public void onAnimationRepeat(Animator animator) {

							}
						});
						// Starts the first swap; later swaps come from the listener above.
						toggleWatermarkAnimation();
						watermarkLayout.setOnClickListener(MainActivity.this);
					}
					else{
						watermarkLayout.clearAnimation();
						watermarkLayout.setVisibility(View.GONE);
					}

				} else {
					// Decoding yielded no bitmap, so the screen closes after the toast.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	/**
	 * Retargets the same two animator sets before each start: one call fades the image out and the
	 * text in, and the next call reverses them.
	 */
	public void toggleWatermarkAnimation() {
	   if (!watermarkToggled) {
           outAnimator.setTarget(watermarkImage);
           inAnimator.setTarget(watermarkText);
           outAnimator.start();
           inAnimator.start();
           watermarkToggled = true;
       } else {
           outAnimator.setTarget(watermarkText);
           inAnimator.setTarget(watermarkImage);
           outAnimator.start();
           inAnimator.start();
           watermarkToggled = false;
       }
   }

	/**
	 * Compares view ids, giving the matching tab the highlight color and every other tab a
	 * transparent background. An id not in the array leaves all four tabs transparent.
	 */
	public void selectTab(int id){
		for(int i = 0;i<tabViews.length;i++){
			if(tabViews[i].getId() == id){
				tabViews[i].setBackgroundColor(getResources().getColor(R.color.colorBack));
			}else{
				tabViews[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * "yes" only closes the dialog and keeps editing; "no" closes it and finishes the activity.
	 * The dialog is cancelable, and the banner frame is hidden.
	 */
	public void showExitDialog(){
		final Dialog dialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.exitalert_dialog);
		dialog.setCancelable(true);

		FrameLayout bannerLayout = dialog.findViewById(R.id.frameLayout);
		bannerLayout.setVisibility(View.GONE);

		TextView headerText = dialog.findViewById(R.id.header_text);
		TextView msgText = dialog.findViewById(R.id.msg);
		headerText.setText(getResources().getString(R.string.unsave));
		msgText.setText(getResources().getString(R.string.unsave_des));
		View yesButton = dialog.findViewById(R.id.yes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View noButton = dialog.findViewById(R.id.no);

		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// Sets the enter/exit animation style on the window attributes before the dialog is shown.
		wlp.windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

}
