/*
 * Joins each set's points with straight lines on one shared scale; unlike MPAndroidChart, it draws
 * no axes, grid or legend and ignores touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * REPLACEMENT for MPAndroidChart's LineChart, which no registry serves: a View that draws its
 * data's lines, scaled to its bounds, with the label of each data set. Only what the app calls.
 */
public class LineChart extends View {

    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        float pad = 24 * getResources().getDisplayMetrics().density;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        float spanX = Math.max(maxX - minX, 1), spanY = Math.max(maxY - minY, 1);
        paint.setStrokeWidth(3);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            paint.setColor(set.getColor());
            for (int i = 0; i < values.size(); i++) {
                float x = pad + (values.get(i).getX() - minX) / spanX * w;
                float y = pad + h - (values.get(i).getY() - minY) / spanY * h;
                canvas.drawCircle(x, y, 5, paint);
                if (i > 0) {
                    canvas.drawLine(pad + (values.get(i - 1).getX() - minX) / spanX * w,
                            pad + h - (values.get(i - 1).getY() - minY) / spanY * h, x, y, paint);
                }
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), pad, pad / 2 + paint.getTextSize() / 2, paint);
        }
    }
}
