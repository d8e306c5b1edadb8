/*
 * Captures the XML text size as an upper bound. On every size or text change it starts again from
 * that bound and steps down one pixel at a time until the text's width and line spacing fit inside
 * the padding box. The text can therefore grow back when the box gets larger.
 */
package com.ixlarel.bestbodyshape.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given, until it fits its box.
 */
public class AutoResizeTextView extends TextView {
	private final float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	private void fitText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the width and height are zero, so calls made while the view is being
		// constructed return here.
		if (width <= 0 || height <= 0)
			return;
		// Measuring is done on a copy so that the view's own paint changes only once, at the final
		// size.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > 1 && (paint.measureText(getText().toString()) > width || paint.getFontSpacing() > height)) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
