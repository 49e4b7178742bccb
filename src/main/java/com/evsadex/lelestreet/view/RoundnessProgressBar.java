/*
 * Draws a full track ring and then an arc on top whose sweep is the progress share of 360 degrees;
 * each setter redraws.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to max.
 */
public class RoundnessProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundnessProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The stroke is a tenth of the shorter side and the oval is inset by half of it so the
        // ring stays inside the view: 100×100 gives stroke 10 and oval 5 to 95.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFD1F3B);
        // Starts at -90, the top; 25 of 100 sweeps 90 degrees. A max below 1 divides by 1, so 0
        // never divides by zero.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(max, 1), false, paint);
    }
}
