/*
 * Draws a bold text glyph near the right end of each line it spans, as a line background, then
 * restores the paint's color, size and bold flag so later drawing is unaffected.
 */
package com.qualatra.pill.dialogs.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class CornerDotSpan implements LineBackgroundSpan {
	public static final float DEFAULT_RADIUS = 5;
	private final float radius;
	private final int color;

	public CornerDotSpan() {
		this.radius = DEFAULT_RADIUS;
		// A color of 0 means the paint's current color is used unchanged when drawing.
		this.color = 0;
	}

	public CornerDotSpan(int color) {
		this.radius = DEFAULT_RADIUS;
		this.color = color;
	}

	public CornerDotSpan(float radius) {
		this.radius = radius;
		this.color = 0;
	}

	public CornerDotSpan(float radius, int color) {
		this.radius = radius;
		this.color = color;
	}

	@Override
	public void drawBackground(Canvas canvas, Paint paint, int left, int right,
			int top, int baseline, int bottom, CharSequence charSequence,
			int start, int end, int lineNum) {
		int oldColor = paint.getColor();
		if (color != 0) {
			paint.setColor(color);
		}

		float oldTextSize = paint.getTextSize();
		// Text size is three times the radius: the default radius 5 gives 15 pixels, and the glyph
		// is also moved 15 left and up.
		paint.setTextSize(radius * 3);
		paint.setFakeBoldText(true);
		int y = ((bottom/2) + ((left +right)/2));
		canvas.drawText("D", (left + right) - (radius * 3), y - (radius * 3), paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(oldTextSize);
		
		paint.setColor(oldColor);
	}
}
