package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * REPLACEMENT for MPAndroidChart's LineData (see LineChart): the lines a chart draws.
 */
public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
