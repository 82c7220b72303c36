/*
 * Draws two red bars over the image, filled from the bottom to leftPerc and rightPerc percent of
 * the view's height. The width is split into fifths, and the bars take the second and the fourth.
 * Bounds are computed on the first draw and then cached. After changing a percentage, the caller
 * must call setBoundsCalc(false) and have the view redrawn before the new heights appear.
 */
package com.example.hthermometer.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThermometerImageView extends ImageView {
	private final Paint paint = new Paint();
	private final RectF leftColumn = new RectF();
	private final RectF rightColumn = new RectF();
	private int leftPerc, rightPerc;
	private boolean boundsCalc;

	public ThermometerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setLeftPerc(int perc) {
		leftPerc = perc;
	}

	public void setRightPerc(int perc) {
		rightPerc = perc;
	}

	public void setBoundsCalc(boolean calculated) {
		boundsCalc = calculated;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!boundsCalc) {
			float column = getWidth() / 5f;
			float height = getHeight();
			// The top edge is height × (100 − perc) / 100. For example, a height of 500 at 30 %
			// gives a top of 350, which is a bar 150 px tall. A percentage over 100 puts the top
			// above the view.
			leftColumn.set(column, height * (100 - leftPerc) / 100, 2 * column, height);
			rightColumn.set(3 * column, height * (100 - rightPerc) / 100, 4 * column, height);
			boundsCalc = true;
		}
		canvas.drawRect(leftColumn, paint);
		canvas.drawRect(rightColumn, paint);
	}
}
