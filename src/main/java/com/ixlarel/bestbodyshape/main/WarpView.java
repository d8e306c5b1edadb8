package com.ixlarel.bestbodyshape.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the picture through a mesh of vertices and reshapes it under the finger.
 * Modes: 0 pull (grow), 1 push (shrink), 2 move, 3 erase (undo the warp).
 */
public class WarpView extends View {

	private static final int MESH = 40;
	private static final float RADIUS_FRACTION = 0.2f;	// brush radius, of the bitmap's smaller side
	private static final float PULL_PUSH_STRENGTH = 0.1f;	// max shift per move event, of the radius
	private static final float ERASE_STRENGTH = 0.3f;	// fraction of the way back per move event

	private Bitmap bitmap;
	private float[] orig;
	private float[] verts;
	private float radius;
	private int mode = 2;
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setWarpBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		radius = RADIUS_FRACTION * Math.min(w, h);
		orig = new float[(MESH + 1) * (MESH + 1) * 2];
		int i = 0;
		for (int y = 0; y <= MESH; y++) {
			for (int x = 0; x <= MESH; x++) {
				orig[i++] = (float) w * x / MESH;
				orig[i++] = (float) h * y / MESH;
			}
		}
		verts = orig.clone();
		invalidate();
	}

	public void restore() {
		if (orig == null)
			return;
		System.arraycopy(orig, 0, verts, 0, orig.length);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null)
			canvas.drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				warp(x, y);
				lastX = x;
				lastY = y;
				invalidate();
				break;
		}
		return true;
	}

	private void warp(float x, float y) {
		// move works around where the finger was, the others around where it is now
		float cx = mode == 2 ? lastX : x;
		float cy = mode == 2 ? lastY : y;
		for (int i = 0; i < verts.length; i += 2) {
			float vx = verts[i] - cx;
			float vy = verts[i + 1] - cy;
			float d = (float) Math.sqrt(vx * vx + vy * vy);
			if (d >= radius)
				continue;
			float t = 1 - d / radius;
			float weight = t * t;
			if (mode == 2) {
				verts[i] += (x - lastX) * weight;
				verts[i + 1] += (y - lastY) * weight;
			} else if (mode == 3) {
				verts[i] += (orig[i] - verts[i]) * ERASE_STRENGTH * weight;
				verts[i + 1] += (orig[i + 1] - verts[i + 1]) * ERASE_STRENGTH * weight;
			} else if (d > 0) {
				float shift = PULL_PUSH_STRENGTH * radius * weight;
				if (mode == 1)
					shift = -Math.min(shift, d);	// push: inward, never past the finger
				verts[i] += vx / d * shift;
				verts[i + 1] += vy / d * shift;
			}
		}
	}
}
