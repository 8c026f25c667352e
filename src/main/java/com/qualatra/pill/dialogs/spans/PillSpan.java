/*
 * Stretches a drawable behind each spanned line, inset five pixels inside bounds computed from the
 * line's box.
 */
package com.qualatra.pill.dialogs.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.LineBackgroundSpan;

public class PillSpan implements LineBackgroundSpan {
	private Drawable drawable;

	public PillSpan(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void drawBackground(Canvas canvas, Paint paint, int left, int right,
			int top, int baseline, int bottom, CharSequence charSequence,
			int start, int end, int lineNum) {
		int LEFT_POS = 5;
		
		canvas.save();
		
		int endLeft = (right/2);
		// Example: right 100, top 0, bottom 40 gives 50 - 20 = 30, so the bounds become 5, -25,
		// 95, 65.
		int padding = (endLeft - (bottom-top)/2);
		
		Rect r = new Rect(left + LEFT_POS, top - padding + LEFT_POS, right - LEFT_POS, right - padding - LEFT_POS);
		
		drawable.setBounds(r);

		drawable.draw(canvas);
		canvas.restore();
	}
}
