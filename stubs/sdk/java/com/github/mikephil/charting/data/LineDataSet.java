package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * REPLACEMENT for MPAndroidChart's LineDataSet (see LineChart): the points of one line, its label
 * and colour.
 */
public class LineDataSet {

    private final List<Entry> values;
    private final String label;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
