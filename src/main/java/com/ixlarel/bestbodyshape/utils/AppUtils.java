package com.ixlarel.bestbodyshape.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;

import com.ixlarel.bestbodyshape.R;
import com.ixlarel.bestbodyshape.main.FontLoader;

import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	/**
	 * Decodes the image at the Uri (file:// or content://) with the largest power-of-two sample
	 * size that still leaves its longer side at least bound pixels.
	 */
	public static Bitmap decodeSampledBitmap(Uri uri, Context context, int bound) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, context, options);
		int longerSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longerSide / (sampleSize * 2) >= bound) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return decode(uri, context, options);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Scales the bitmap, aspect kept, to the largest size that fits width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
	}

	/**
	 * Decodes the image, bounded by the screen as CropActivity decodes it, and cuts out the
	 * rectangle given as "x:y:w:h" fractions of the bitmap (Float.toString form, so "1.0E-4" too).
	 */
	public static Bitmap loadBitmap(Uri uri, String cropPoints, Context context) throws IOException {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Bitmap bitmap = decodeSampledBitmap(uri, context, Math.max(metrics.widthPixels, metrics.heightPixels));
		String[] points = cropPoints.split(":");
		int x = Math.round(Float.parseFloat(points[0]) * bitmap.getWidth());
		int y = Math.round(Float.parseFloat(points[1]) * bitmap.getHeight());
		// Rounding may take the rectangle a pixel past the bitmap's edge.
		int width = Math.min(Math.round(Float.parseFloat(points[2]) * bitmap.getWidth()), bitmap.getWidth() - x);
		int height = Math.min(Math.round(Float.parseFloat(points[3]) * bitmap.getHeight()), bitmap.getHeight() - y);
		return Bitmap.createBitmap(bitmap, x, y, Math.max(1, width), Math.max(1, height));
	}

	/** The app's name on a plain band, a third of the image wide (times scale). */
	public static Bitmap createWatermark(Context context, int imageWidth, float scale) {
		int width = Math.max(1, (int) (imageWidth / 3f * scale));
		int height = Math.max(1, width / 4);
		Bitmap watermark = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(watermark);
		canvas.drawColor(Color.argb(160, 0, 0, 0));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(FontLoader.getTypeface(context));
		paint.setTextAlign(Paint.Align.CENTER);
		String name = context.getString(R.string.app_name);
		paint.setTextSize(height * 0.6f);
		// Shrinks the text until the name fits the band with a little room on each side.
		while (paint.measureText(name) > width * 0.9f && paint.getTextSize() > 1) {
			paint.setTextSize(paint.getTextSize() - 1);
		}
		canvas.drawText(name, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
		return watermark;
	}

	/** The picture with the watermark drawn bottom-right, pir_watermark_margin in, as the overlay shows it. */
	public static Bitmap addWatermark(Context context, Bitmap picture, Bitmap watermark) {
		Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
		float margin = context.getResources().getDimension(R.dimen.pir_watermark_margin);
		new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth() - margin,
				result.getHeight() - watermark.getHeight() - margin, null);
		return result;
	}

	/** The string set in the typeface. */
	public static CharSequence getStyledString(Context context, final Typeface typeface, int stringId) {
		SpannableString styled = new SpannableString(context.getString(stringId));
		styled.setSpan(new MetricAffectingSpan() {
			@Override
			public void updateMeasureState(TextPaint paint) {
				paint.setTypeface(typeface);
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setTypeface(typeface);
			}
		}, 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}

	/**
	 * The file path of a picked image: a file:// Uri's path, or a content:// Uri's media store data
	 * column; null when there is none.
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}
}
