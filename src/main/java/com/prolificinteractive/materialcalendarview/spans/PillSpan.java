package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.LineBackgroundSpan;

/**
 * Span used to draw a drawable behind a date
 */
public class PillSpan implements LineBackgroundSpan {

    private Drawable drawable;

    /**
     * @param drawable drawable to display behind the date
     */
    public PillSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence charSequence,
                               int start, int end, int lineNum) {

        // Inset on each side, so the drawable is 10 pixels narrower than the line.
        int padding = 5;
        canvas.save();
        // bounds as tall as the line is wide, centered vertically on the line
        int newTop = ((right/2)-((bottom - top) / 2));
        // E.g. left 0, right 100, top 0, bottom 40 gives newTop 30 and bounds (5,-25,95,65), a
        // 90-pixel square centred on y 20.
        Rect bound = new Rect(left+padding, top-newTop + padding, right-padding, right-newTop -padding);
        drawable.setBounds(bound);
        drawable.draw(canvas);
        canvas.restore();
    }
}
