package com.qualatra.pill.dialogs.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.LineBackgroundSpan;

/**
 * Marks a pack's first day with a small arrow in the line's top left corner.
 */
public class StartDateArrowSpan implements LineBackgroundSpan {
	private final float size;
	private final int color;

	public StartDateArrowSpan(float size, int color) {
		this.size = size;
		this.color = color;
	}

	@Override
	public void drawBackground(Canvas canvas, Paint paint, int left, int right,
			int top, int baseline, int bottom, CharSequence charSequence,
			int start, int end, int lineNum) {
		// The paint is shared with the line's text, so its color is put back before returning.
		int oldColor = paint.getColor();
		paint.setColor(color);
		Path arrow = new Path();
		arrow.moveTo(left, top);
		arrow.lineTo(left + size, top + size / 2);
		arrow.lineTo(left, top + size);
		arrow.close();
		canvas.drawPath(arrow, paint);
		paint.setColor(oldColor);
	}
}
