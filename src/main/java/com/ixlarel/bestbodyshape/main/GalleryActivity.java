/*
 * Shows the images in a named folder under the public DCIM directory as a two-column thumbnail
 * grid, newest first, and opens a chosen one in ShareActivity. onCreate sets up the optional ads,
 * works out the column width and starts LoadImagesTask. That task fills the shared imageUris list
 * in the background and then installs ThumbnailAdapter, which reads the same list by position. A
 * tap opens the image and may show an ad, and a long press offers open, delete or cancel. A delete
 * removes the file, empties the list and runs the task again to rebuild the grid.
 */
package com.ixlarel.bestbodyshape.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.ixlarel.bestbodyshape.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.InHouseAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends Activity {

    SharedPreferences prefs;
    AdView adView;
    /**
     * Stays null when the "isAdsDisabled" preference is set, so every use below checks that
     * preference first.
     */
    InterstitialAd interstitialAd;
    GridView gridView;
    TextView noItemText;
    /**
     * The width of one thumbnail in pixels: half the screen width after the grid padding is taken
     * out.
     */
    float gridItemWidth;
    /**
     * This list is replaced as a whole by each load and read by position in the adapter and the
     * click handlers, so positions always refer to the latest load.
     */
    private ArrayList<Uri> imageUris;
    LoadImagesTask loadTask;
    ProgressBar progressBar = null;
    /**
     * Each entry is matched as a case-sensitive suffix of the path, which is why both lower-case
     * and upper-case forms are listed.
     */
    String[] imageExtensions = {"jpg", "png", "jpeg", "JPG", "PNG", "JPEG"};
    private long lastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adView = findViewById(R.id.adView);

        // Ads load only while the preference is unset. The banner is still requested even when
        // FontLoader.shouldShowBanner hides it.
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (!FontLoader.shouldShowBanner(this))
                adView.setVisibility(View.GONE);

            interstitialAd = new InterstitialAd(GalleryActivity.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a screen 1080 px wide with 40 px of grid padding gives (1080 - 40) / 2 =
        // 520 px per column.
        gridItemWidth = ((float) metrics.widthPixels - getResources().getDimension(R.dimen.grid_padding)) / 2F;

        gridView = findViewById(R.id.gridview);
        progressBar = findViewById(R.id.progress_bar);
        noItemText = findViewById(R.id.no_item);
        // The bar starts hidden; LoadImagesTask.onPreExecute shows it while the folder is scanned.
        progressBar.setVisibility(View.GONE);
        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        loadTask = new LoadImagesTask();
        // The string argument is ignored by doInBackground.
        loadTask.execute("");


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The grid tap and the dialog's open action share one 1500 ms guard through
                // lastClickTime.
                if (isClickAllowed()) {
                    Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
                    intent.putExtra("path", imageUris.get(position).getPath());
                    intent.putExtra("from", "Gallery");
                    startActivity(intent);
                    // ShareActivity starts first, and then one ad may show. A loaded interstitial
                    // comes first, then an available in-house ad; otherwise an in-house ad is
                    // loaded so a later tap can show it.
                    if (!prefs.getBoolean("isAdsDisabled", false)) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            if (InHouseAds.isAdAvailable()) {
                                InHouseAds.show(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                            } else {
                                new InHouseAds(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).load();
                            }
                        }
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showOptionsDialog(position, view);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        try {
            // Glide's disk cache has to be cleared off the main thread, so it runs on a new
            // thread. The memory cache below is cleared on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(GalleryActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        FontLoader.clearCache();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This covers ads being turned off while another screen was open: the banner loaded in
        // onCreate is hidden when the user comes back.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }

    public class LoadImagesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                // This runs on a worker thread and only assigns the field; nothing touches views
                // until onPostExecute runs on the main thread.
                imageUris = loadImageUris();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result string is not read by onPostExecute.
            return "yes";
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // With at least one image a fresh adapter replaces any earlier one; otherwise the
                // empty-folder text is shown.
                if (imageUris.size() > 0) {
                    ThumbnailAdapter adapter = new ThumbnailAdapter(GalleryActivity.this);
                    gridView.setAdapter(adapter);

                } else
                    noItemText.setVisibility(View.VISIBLE);

            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A list adapter over imageUris that sizes each cell to the image's own shape before Glide
     * loads it.
     */
    class ThumbnailAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public ThumbnailAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item; callers look up imageUris directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled cells reuse the holder stored in their tag, so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.picker_default_thumbnail, null);
                holder.thumbnail = convertView
                        .findViewById(R.id.thumbnail_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill in only the image's width and height,
            // without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(imageUris.get(position).getPath()).getAbsolutePath(), options);

            // Height over width keeps the thumbnail's proportions. A 3000x4000 image gives 1.333,
            // so with 520 px columns the cell is 520 x 693.
            float dimensionRatio = (float) options.outHeight / (float) options.outWidth;

            holder.thumbnail.getLayoutParams().width = (int) (gridItemWidth);
            holder.thumbnail.getLayoutParams().height = (int) (gridItemWidth * dimensionRatio);

            holder.thumbnail.setId(position);

            // Glide loads the image from the file Uri's string form and shows the no_image
            // drawable until the load completes.
            DrawableTypeRequest<String> requestThumbnail = Glide.with(context)
                    .load(imageUris.get(position).toString());
            requestThumbnail.placeholder(R.drawable.no_image);
            requestThumbnail.into(holder.thumbnail);


            return convertView;
        }

        class ViewHolder {
            ImageView thumbnail;
        }

    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Builds a three-choice dialog for one grid position. Each choice dismisses the dialog when it
     * is done, and open behaves like a tap on the grid.
     */
    private void showOptionsDialog(final int position, final View v) {

        final Dialog dialog = new Dialog(this);
        // The title feature must be turned off before setContentView, as in onCreate.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);

        TextView open = (TextView) dialog.findViewById(R.id.open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClickAllowed()) {
                    Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
                    intent.putExtra("path", imageUris.get(position).getPath());
                    intent.putExtra("from", "Gallery");
                    startActivity(intent);
                    if (!prefs.getBoolean("isAdsDisabled", false)) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            if (InHouseAds.isAdAvailable()) {
                                InHouseAds.show(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                            } else {
                                new InHouseAds(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name)).load();
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        TextView delete = (TextView) dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a successful delete the list is cleared and the adapter notified, so the grid
                // empties at once. A new LoadImagesTask then scans the folder again and installs a
                // fresh adapter.
                if (deleteImage(imageUris.get(position))) {
                    imageUris.clear();
                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    loadTask = new LoadImagesTask();
                    loadTask.execute("");
                }
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The animation style is set on the window attributes before show so that it applies to
        // this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Tries up to three ways to remove the file and returns the result of the last attempt made.
     * If an exception is thrown, a toast is shown and the value reached so far is returned.
     */
    private boolean deleteImage(Uri uri) {
        boolean success = false;
        try {

            File file = new File(uri.getPath());
            success = file.delete();
            // When the plain delete leaves the file in place, the canonical path is tried next. As
            // a last step, Context.deleteFile is tried, which only looks for that name in the
            // app's private files directory.
            if (file.exists()) {
                try {
                    success = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    success = getApplicationContext().deleteFile(file.getName());
                }
            }
            // The media scanner is told about the path so the media store can drop its entry for
            // the removed file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    private ArrayList<Uri> loadImageUris() {

        ArrayList<Uri> imageUris = new ArrayList<>();

        Map<Long, Uri> urisByTime = new HashMap<>();

        // Only files directly in the folder are scanned; subfolders are skipped and not searched.
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcimDir + "/" + getResources().getString(R.string.storage_folderName));
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();

            if (files != null && files.length > 0) {
                for (File path : files) {
                    if (!path.isDirectory()) {
                        for (int j = 0; j < imageExtensions.length; j++) {
                            if (path.getAbsolutePath().endsWith(imageExtensions[j])) {
                                // Files are keyed by modification time. A file sharing a timestamp
                                // takes the next free earlier key, so none is dropped.
                                long modified = path.lastModified();
                                // For example, two files both modified at 1000 are stored under
                                // 1000 and 999, so the second one sorts as slightly older.
                                while (urisByTime.containsKey(modified))
                                    modified--;
                                urisByTime.put(modified, Uri.fromFile(path));
                            }
                        }
                    }
                }
            }
        }

        //sorting images by last modification time
        List<Long> times = new ArrayList<>(urisByTime.keySet());
        // Keys are sorted from oldest to newest, and the loop walks them backwards so the newest
        // file comes first in the result.
        Collections.sort(times);
        for (int i = times.size() - 1; i >= 0; i--) {
            imageUris.add(urisByTime.get(times.get(i)));
        }

        return imageUris;
    }
}
