/*
 * Lets the user draw a crop box over an image and sends the box back to the caller as fractions of
 * the image size. onCreate decodes the image named by the launching intent's data Uri into the
 * bitmap field and shows it in the crop view. It also wires the ratio buttons, each of which only
 * changes the crop view's aspect-ratio lock. The done button reads the crop rectangle and divides
 * it by the size of that same bitmap. It then finishes with RESULT_OK, the original Uri as data
 * and an "imageCropPoints" string extra. onDestroy detaches and recycles the bitmap.
 */
package com.ixlarel.bestbodyshape.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.ixlarel.bestbodyshape.R;
import com.ixlarel.bestbodyshape.utils.AppUtils;

public class CropActivity extends Activity {


    CropImageView cropView;
    RelativeLayout footerLayout;
    Button doneButton;
    Button customButton, squareButton, ratio1Button, ratio2Button, ratio3Button, ratio4Button, ratio5Button, ratio6Button, ratio7Button,
            ratio8Button, ratio9Button, ratio10Button, ratio11Button, ratio12Button, ratio13Button, ratio14Button, ratio15Button;
    /**
     * Taken from the intent data and handed back unchanged in the result, so the caller can match
     * the crop points to its image.
     */
    Uri imageUri;
    /**
     * Time from SystemClock.elapsedRealtime() of the last accepted done click, in milliseconds;
     * isClickAllowed compares against it.
     */
    private long lastClickTime = 0;
    /**
     * This bitmap is both the one on screen and the divisor for the crop fractions, so the result
     * is relative to this decoded copy.
     */
    Bitmap bitmap = null;
    /**
     * Holds "x:y:width:height" as fractions, built only when done is pressed.
     */
    String cropPoints = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);


        footerLayout = findViewById(R.id.footer);

        cropView = findViewById(R.id.cropimage);
        doneButton = findViewById(R.id.done);
        customButton = findViewById(R.id.cutom);
        squareButton = findViewById(R.id.square);
        ratio1Button = findViewById(R.id.ratio1);
        ratio2Button = findViewById(R.id.ratio2);
        ratio3Button = findViewById(R.id.ratio3);
        ratio4Button = findViewById(R.id.ratio4);
        ratio5Button = findViewById(R.id.ratio5);
        ratio6Button = findViewById(R.id.ratio6);
        ratio7Button = findViewById(R.id.ratio7);
        ratio8Button = findViewById(R.id.ratio8);
        ratio9Button = findViewById(R.id.ratio9);
        ratio10Button = findViewById(R.id.ratio10);
        ratio11Button = findViewById(R.id.ratio11);
        ratio12Button = findViewById(R.id.ratio12);
        ratio13Button = findViewById(R.id.ratio13);
        ratio14Button = findViewById(R.id.ratio14);
        ratio15Button = findViewById(R.id.ratio15);

        // The screen width in pixels is one of the two limits used to size the decoded image.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;

        // The image is decoded when the intent carries extras or a data Uri. The Uri itself comes
        // from the intent data, not from the extras.
        final Bundle extras = getIntent().getExtras();
        if (extras != null || getIntent().getData() != null) {
            try {
                imageUri = getIntent().getData();
                footerLayout.setVisibility(View.VISIBLE);

                // The space left for the image is the screen height minus the header and footer
                // dimensions; for example 1920 - (150 + 200) gives 1570.
                int layoutHeight = metrics.heightPixels -
                        (int) (getResources().getDimension(R.dimen.header_height) + getResources().getDimension(R.dimen.footer_height));

                // The screen starts in free-form mode, the same state the custom button restores.
                cropView.setFixedAspectRatio(false);

                // The larger of the free width and the free height is passed as the bound; with
                // width 1080 and layoutHeight 1570 the bound is 1570.
                int bound;
                if (displayWidth > layoutHeight)
                    bound = displayWidth;
                else
                    bound = layoutHeight;

                bitmap = AppUtils.decodeSampledBitmap(imageUri, CropActivity.this, bound);

                // A scale-up is requested only when the decoded image is smaller than the free
                // area in both directions. An image that is wider but shorter keeps its decoded
                // size.
                if (bitmap.getWidth() < displayWidth
                        && bitmap.getHeight() < layoutHeight) {
                    bitmap = AppUtils.scaleBitmap(bitmap, displayWidth, layoutHeight);
                }
                cropView.setImageBitmap(bitmap);

            } catch (Exception | Error e) {
                e.printStackTrace();
                finish();
                return;
            }
        }


        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes without calling setResult, so the caller gets the default
                // cancelled result and no crop points.
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same 1500 ms guard as below stops a double tap from sending the result
                // twice.
                if (isClickAllowed()) {
                    RectF realImageCropRect = cropView.getActualCropRect();
                    // Each edge is divided by the bitmap's width or height. For a 1000x800 bitmap
                    // and a rect with left 100, top 200, width 500 and height 400, this gives 0.1,
                    // 0.25, 0.5 and 0.5.
                    float cropX = realImageCropRect.left / bitmap.getWidth();
                    float cropY = realImageCropRect.top / bitmap.getHeight();
                    float cropWidth = realImageCropRect.width() / bitmap.getWidth();
                    float cropHeight = realImageCropRect.height() / bitmap.getHeight();
                    // Floats are joined with ':' using Java's default float-to-string form; the
                    // example above becomes "0.1:0.25:0.5:0.5".
                    cropPoints = cropX + ":" + cropY + ":" + cropWidth + ":" + cropHeight;

                    Intent intent = new Intent();
                    intent.setData(imageUri);
                    intent.putExtra("imageCropPoints", cropPoints);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocks the ratio so the box can be dragged to any shape; the last ratio set is
                // left in the view but not enforced.
                cropView.setFixedAspectRatio(false);
            }
        });

        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock is switched on before the ratio is given, and every ratio button below
                // follows the same order.
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 1);
            }
        });

        // In setAspectRatio the first argument is the horizontal part and the second the vertical
        // part, so this button gives a box twice as tall as it is wide, and ratio2 gives the
        // reverse.
        ratio1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 2);
            }
        });

        ratio2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 1);
            }
        });

        ratio3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
            }
        });

        ratio4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
            }
        });

        ratio5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 4);
            }
        });

        ratio6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 5);
            }
        });

        ratio7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
            }
        });

        ratio8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 5);
            }
        });

        ratio9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 7);
            }
        });

        ratio10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 3);
            }
        });

        ratio11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
            }
        });

        ratio12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 6);
            }
        });

        ratio13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 7);
            }
        });

        ratio14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                // Portrait 9:16; ratio15 below is its landscape counterpart 16:9.
                cropView.setAspectRatio(9, 16);
            }
        });

        ratio15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
            }
        });


    }

    /**
     * Releases the decoded image when the screen closes, since it may be as large as the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cropView != null) {
            // The view lets go of the bitmap before it is recycled, so the view never tries to
            // draw a recycled bitmap.
            cropView.setImageBitmap(null);
            cropView = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // These calls only ask the runtime to finalize and collect; they give no promise that
        // memory is freed at once.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    private boolean isClickAllowed() {
        // A click is accepted only when at least 1500 ms have passed since the last accepted one.
        // With an accepted click at 10000, a click at 11000 is refused and leaves lastClickTime as
        // it is, while a click at 11600 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }
}
