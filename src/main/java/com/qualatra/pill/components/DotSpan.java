package com.qualatra.pill.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.annotation.ColorInt;

/**
 * Draws a dot under a line of text, centred horizontally, with its top edge on the baseline.
 */
public class DotSpan implements LineBackgroundSpan {

    public static final float DEFAULT_RADIUS = 3;
    private final float radius;
    private final int color;

    /**
     * Creates a DotSpan with default parameters: <br>
     * radius = {@link #DEFAULT_RADIUS}<br>
     * color = {@link android.graphics.Color#TRANSPARENT}
     */
    public DotSpan() {
        radius = DEFAULT_RADIUS;
        color = Color.TRANSPARENT;
    }

    /**
     * Creates a DotSpan with default parameters: <br>
     * radius = {@link #DEFAULT_RADIUS}
     */
    public DotSpan(@ColorInt int color) {
        radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * Creates a DotSpan with default parameters: <br>
     * color = {@link android.graphics.Color#TRANSPARENT}
     */
    public DotSpan(float radius) {
        this.radius = radius;
        color = Color.TRANSPARENT;
    }

    /**
     * Creates a DotSpan with given parameters.
     *
     * @param radius Radius of Dot
     * @param color  Color of Dot
     */
    public DotSpan(float radius, @ColorInt int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
        int oldColor = p.getColor();
        // TRANSPARENT means "keep the paint's current color", so such a dot takes the text color
        // rather than vanishing.
        if (color != Color.TRANSPARENT) {
            p.setColor(color);
        }
        // Integer division truncates before widening: left 0, right 5 gives 2.
        float xMidOfText = (left + right) / 2;
        // Centre sits one radius below the baseline; with radius 3 the dot spans baseline to
        // baseline + 6.
        c.drawCircle(xMidOfText, baseline + radius, radius, p);
        // The paint is shared with text drawing, so its color must be restored.
        p.setColor(oldColor);
    }
}
