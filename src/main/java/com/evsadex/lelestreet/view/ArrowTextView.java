/*
 * Draws its bubble behind the normal text on each draw, and reserves the pointer's height as extra
 * bottom padding so the text stays inside the box.
 */
package com.evsadex.lelestreet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip bubble: a TextView on a rounded box with a pointer under its middle.
 */
public class ArrowTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubble = new Path();

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCC000000);
        int arrow = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + arrow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2 the arrow is 12 px: the box spans from the top to 12 px above the bottom
        // with 12 px corners, and the triangle runs from 12 px either side of the centre down to
        // the bottom edge.
        float arrow = 6 * getResources().getDisplayMetrics().density;
        float bottom = getHeight() - arrow;
        bubble.reset();
        bubble.addRoundRect(0, 0, getWidth(), bottom, arrow, arrow, Path.Direction.CW);
        bubble.moveTo(getWidth() / 2f - arrow, bottom);
        bubble.lineTo(getWidth() / 2f, getHeight());
        bubble.lineTo(getWidth() / 2f + arrow, bottom);
        bubble.close();
        canvas.drawPath(bubble, paint);
        // Drawn after the bubble so the text lies on top of it.
        super.onDraw(canvas);
    }
}
