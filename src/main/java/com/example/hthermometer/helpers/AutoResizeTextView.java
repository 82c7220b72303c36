/*
 * Shrinks the text one pixel at a time until it fits the view's width inside its padding, never
 * above the size set at construction. It resizes on every width change and every text change, each
 * time starting again from that maximum, so the text can grow back when it gets shorter.
 */
package com.example.hthermometer.helpers;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	private final float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		resizeText(getWidth());
	}

	private void resizeText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is measured until onSizeChanged supplies a real
		// width.
		if (available <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Stops at 1 px so an overlong text keeps a positive size instead of looping down to zero.
		while (size > 1 && paint.measureText(getText().toString()) > available) {
			paint.setTextSize(--size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
