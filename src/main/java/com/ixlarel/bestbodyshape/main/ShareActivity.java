/*
 * Shows a finished image in a zoomable view and lets the user share it, go back home, rate the app
 * or browse more apps, with banner, interstitial and in-house ads around these actions. onCreate
 * wires every view and listener, reads the image path from the launching intent, and chooses
 * between the feedback panel and the more-apps panel from the "feedBack" preference. Tapping a
 * feedback tab sets that preference and launches an email or store intent with request code 2299;
 * onActivityResult then swaps the panels for the current session. The "isAdsDisabled" preference
 * gates ad loading in onCreate, ad display after sharing, and banner visibility in onResume.
 */
package com.ixlarel.bestbodyshape.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixlarel.bestbodyshape.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.AppAdManager;
import com.inhouse.adslibrary.MoreAppAd;

import java.io.File;
import java.util.List;

/**
 * Handles the rating and feedback clicks itself through onClick, while the home, share, more and
 * back buttons get their own anonymous listeners in onCreate.
 */
public class ShareActivity extends Activity implements OnClickListener {

    ImageButton homeButton;
    Button moreButton, shareButton;
    SubsamplingScaleImageView imageView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String imagePath;
    /**
     * Stays null unless the launching intent carries a "from" extra; only the value
     * "PeircingImage" triggers the saved-image dialog.
     */
    private String fromSource = null;
    LinearLayout feedbackLayout;
    LinearLayout instructionsLayout;
    /**
     * Created only when ads are enabled at onCreate time, so it is null otherwise; the share
     * handler checks the same preference before touching it.
     */
    InterstitialAd interstitialAd;
    /**
     * The three arrays are filled in onCreate in the order bad, good, excellent, and highlightTab
     * and showUseLayout walk them by view id, so they must be populated before any click arrives.
     */
    View[] faceIcons = new View[3];
    RelativeLayout[] useLayouts = new RelativeLayout[3];
    TextView[] tabTexts = new TextView[3];
    /**
     * Holds the elapsedRealtime of the last accepted tap; starting at 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;
    AdView adView;

    private void sendFeedbackEmail() {
        // Builds a mailto URI with the recipient, subject and body taken from string resources,
        // each URI-encoded so spaces and symbols survive parsing.
        String uriText = "mailto:" + this.getResources().getString(R.string.email_id) +
                "?cc=&subject=" + Uri.encode(this.getResources().getString(R.string.app_name) + " V1.8 13") + "&body=" +
                Uri.encode(this.getResources().getString(R.string.email_msg));
        Uri uri = Uri.parse(uriText);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);

        try {
            // Request code 2299 makes onActivityResult hide the feedback panel once the email app
            // returns; if no email app exists, a toast is shown instead and the panel stays.
            startActivityForResult(sendIntent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, this.getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Debounces repeated taps within 1.5 seconds
    private boolean isClickAllowed() {
        // Example: an accepted tap at 10000 ms sets lastClickTime to 10000; a tap at 11000 is
        // rejected (1000 < 1500) without moving the timestamp, and a tap at 11600 is accepted.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Colours the tab whose view id equals tabId white and every other tab black, so exactly one
     * tab looks selected when tabId matches one of the three.
     */
    public void highlightTab(int tabId) {
        for (int i = 0; i < tabTexts.length; i++) {
            if (tabTexts[i].getId() == tabId) {
                tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.black));

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for both the email and the store intent because they share code 2299; resultCode is
        // ignored, so returning in any way swaps the feedback panel for the more-apps panel.
        if (requestCode == 2299) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    public void onClick(View clickedButton) {
        Intent intent;
        String url = "";
        // Each rating layout and its "_Hide" twin trigger identical handling, so changes to one
        // case must be mirrored in its pair.
        switch (clickedButton.getId()) {
            case R.id.lay_good:
                instructionsLayout.setVisibility(View.GONE);
                // Index 0 is the bad icon, 1 good, 2 excellent; the selected one gets its "_2"
                // drawable while the other two get their plain drawables.
                faceIcons[0].setBackgroundResource(R.drawable.bad);
                faceIcons[1].setBackgroundResource(R.drawable.good_2);
                faceIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightTab(R.id.txt_g);
                showUseLayout(R.id.lay_UseGood);
                break;
            case R.id.lay_good_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceIcons[0].setBackgroundResource(R.drawable.bad);
                faceIcons[1].setBackgroundResource(R.drawable.good_2);
                faceIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightTab(R.id.txt_g);
                showUseLayout(R.id.lay_UseGood);
                break;
            case R.id.lay_bad:
                instructionsLayout.setVisibility(View.GONE);
                faceIcons[0].setBackgroundResource(R.drawable.bad_2);
                faceIcons[1].setBackgroundResource(R.drawable.good);
                faceIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightTab(R.id.txt_b);
                showUseLayout(R.id.lay_UseBad);
                break;
            case R.id.lay_bad_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceIcons[0].setBackgroundResource(R.drawable.bad_2);
                faceIcons[1].setBackgroundResource(R.drawable.good);
                faceIcons[2].setBackgroundResource(R.drawable.excellent);
                highlightTab(R.id.txt_b);
                showUseLayout(R.id.lay_UseBad);
                break;
            case R.id.lay_excellent:
                instructionsLayout.setVisibility(View.GONE);
                faceIcons[0].setBackgroundResource(R.drawable.bad);
                faceIcons[1].setBackgroundResource(R.drawable.good);
                faceIcons[2].setBackgroundResource(R.drawable.excellent_2);
                highlightTab(R.id.txt_e);
                showUseLayout(R.id.lay_UseExcellent);
                break;
            case R.id.lay_excellent_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceIcons[0].setBackgroundResource(R.drawable.bad);
                faceIcons[1].setBackgroundResource(R.drawable.good);
                faceIcons[2].setBackgroundResource(R.drawable.excellent_2);
                highlightTab(R.id.txt_e);
                showUseLayout(R.id.lay_UseExcellent);
                break;
            // The bad and good tabs both open the feedback email, while the excellent tab opens
            // the store page instead.
            case R.id.lay_TabBad:
                if (isClickAllowed()) {
                    // commit writes synchronously, so the flag is stored before another app takes
                    // the foreground and the next onCreate will show the more-apps panel.
                    prefsEditor.putBoolean("feedBack", true);
                    prefsEditor.commit();
                    sendFeedbackEmail();
                }
                break;
            case R.id.lay_TabGood:
                if (isClickAllowed()) {
                    prefsEditor.putBoolean("feedBack", true);
                    prefsEditor.commit();

                    sendFeedbackEmail();

                }
                break;
            case R.id.lay_TabExcelent:
                if (isClickAllowed()) {
                    prefsEditor.putBoolean("feedBack", true);
                    prefsEditor.commit();

                    // Points at this app's own store listing by appending the runtime package
                    // name.
                    url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivityForResult(intent, 2299);
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flag are set before setContentView because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();


        adView = findViewById(R.id.adView);
        // Ads load only when not disabled; the banner still requests an ad but is hidden straight
        // away when no network is connected.
        if (!prefs.getBoolean("isAdsDisabled", false)) {

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (!isNetworkAvailable())
                adView.setVisibility(View.GONE);
            // for interstitial ad
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        }
        MoreAppAd moreAppAd = findViewById(R.id.moreAppAds);
        // Chooses between loadApps and loadAppsForPackage depending on AppAdManager.hasAppList;
        // both take the developer name.
        if (AppAdManager.hasAppList()) {
            moreAppAd.loadApps(this.getResources().getString(R.string.dev_name));
        } else {
            moreAppAd.loadAppsForPackage(this.getPackageName(), this.getResources().getString(R.string.dev_name));
        }

        // headerView is a static field on MoreAppAd, so it is styled through the class rather than
        // through the moreAppAd instance.
        MoreAppAd.headerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        moreAppAd.setBackgroundColor(getResources().getColor(R.color._transparent));
        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);
        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        faceIcons[0] = findViewById(R.id.img_b);
        faceIcons[1] = findViewById(R.id.img_g);
        faceIcons[2] = findViewById(R.id.img_e);
        tabTexts[0] = findViewById(R.id.txt_b);
        tabTexts[1] = findViewById(R.id.txt_g);
        tabTexts[2] = findViewById(R.id.txt_e);
        useLayouts[0] = findViewById(R.id.lay_UseBad);
        useLayouts[1] = findViewById(R.id.lay_UseGood);
        useLayouts[2] = findViewById(R.id.lay_UseExcellent);
        feedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);
        // The stored "feedBack" flag decides which of the two panels shows: once feedback has been
        // given, the feedback panel is hidden and the more-apps panel appears.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }

        imageView = findViewById(R.id.image);
        homeButton = findViewById(R.id.home);
        shareButton = findViewById(R.id.share);
        moreButton = findViewById(R.id.more);
        MoreAppAd.headerView.setTypeface(FontLoader.getTypeface(this));
        MoreAppAd.applyTypeface(FontLoader.getTypeface(this), 1);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, imagePath stays null; new File(null) then throws a
            // NullPointerException that the catch below swallows, leaving the view empty.
            imagePath = extras.getString("path");
            fromSource = getIntent().getStringExtra("from");
        }

        try {
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(imagePath))));
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fromSource != null && fromSource.equals("PeircingImage")) {

            // Reuses the exit-alert layout as a one-button notice: the yes button is hidden and
            // the no button relabelled OK, with the saved path appended to the message.
            final Dialog savedDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            savedDialog.setContentView(R.layout.exitalert_dialog);
            savedDialog.setCancelable(true);
            TextView headerText = savedDialog.findViewById(R.id.header_text);
            headerText.setTypeface(FontLoader.getTypeface(this));
            TextView msgTv = savedDialog.findViewById(R.id.msg);
            TextView yesTv = savedDialog.findViewById(R.id.yes);
            TextView noTv = savedDialog.findViewById(R.id.no);
            Resources res = getResources();
            headerText.setText(res.getString(R.string.save_img_title));
            msgTv.setText(getResources().getString(R.string.saved) + "\n" + imagePath);
            noTv.setText(res.getString(R.string.ok));
            yesTv.setVisibility(View.GONE);

            noTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    savedDialog.dismiss();

                }
            });
            // The animation style is set on the window attributes before show so that it applies
            // to the dialog's entrance.
            savedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            savedDialog.show();
        }


        findViewById(R.id.btn_bck).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // CLEAR_TOP with SINGLE_TOP returns to an existing OptionActivity in the task, clearing
        // activities above it, instead of stacking a new copy; finish then removes this screen.
        homeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isClickAllowed()) {
                    Intent intent = new Intent(getApplicationContext(), OptionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isClickAllowed()) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        File imageFileToShare = new File(imagePath);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String shareText = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1);
                        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // The authority must be the package name plus ".provider" to match a
                        // FileProvider declared for this app; otherwise getUriForFile throws and
                        // the share is silently dropped by the catch.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFileToShare);
                        // Since the chooser target is not known in advance, read and write access
                        // to the content URI is granted to every activity that can handle an image
                        // send.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.shareusing)));
                        // Shows an interstitial after opening the chooser: the preloaded ad if it
                        // is ready, otherwise the in-house ad, shown directly when ready or loaded
                        // and then shown.
                        if (!prefs.getBoolean("isAdsDisabled", false)) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                if (AppAdManager.isReady()) {
                                    AppAdManager.show(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                                } else {
                                    new AppAdManager(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).loadAndShow();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // Opens the store's developer page, using the dev_name string as the developer
                    // id.
                    String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {

        // adView is null only if findViewById found no adView; destroying it before super releases
        // the banner's resources with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the banner on each resume once ads are disabled, which also covers a banner that
        // onCreate never loaded.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as highlightTab, for the three usage panels: only the panel whose id equals
     * layId is visible.
     */
    public void showUseLayout(int layId) {
        for (int i = 0; i < useLayouts.length; i++) {
            if (useLayouts[i].getId() == layId) {
                useLayouts[i].setVisibility(View.VISIBLE);
            } else {
                useLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests a fresh interstitial; it is called once from onCreate, so after the ad is shown
     * nothing here loads another.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts the device as online only when an active network exists and reports itself
        // connected; no active network yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
