/*
 * Draws progress as a ring inside the square that fits the view's smaller side: a light grey full
 * circle, an orange arc from twelve o'clock sweeping progress/max of 360 degrees, and a centred
 * title. Each setter stores its value and calls invalidate, so onDraw runs again with the new
 * state. The paints and the rectangle are built once and reused on every draw.
 */
package com.quarovan.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws progress out of max as a ring, filled clockwise from the top, with a title in its middle.
 */
public class CircularProgressBarSub extends View {

    private int max = 100, progress = 0;
    private String title = "";
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CircularProgressBarSub(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke so the stroke's outer edge meets the square; size
        // 200 gives stroke 20 and a ring from 10 to 190.
        ring.set(stroke / 2f, stroke / 2f, size - stroke / 2f, size - stroke / 2f);

        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0xf7, 0x93, 0x1a));
        // A max of zero or less draws no arc, so nothing is divided by zero; progress 25 of 100
        // sweeps 90 degrees.
        canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, ringPaint);

        titlePaint.setTextSize(size / 5f);
        // Ascent is negative, so this baseline puts the text's vertical middle on the ring's
        // centre.
        canvas.drawText(title, size / 2f, (size - titlePaint.ascent() - titlePaint.descent()) / 2f, titlePaint);
    }
}
