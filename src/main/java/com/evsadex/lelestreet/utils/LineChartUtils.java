package com.evsadex.lelestreet.utils;

import android.app.Activity;
import android.graphics.Color;

import com.evsadex.lelestreet.bean.responseModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Price-history charts: one point per history entry, in the list's order.
 */
public class LineChartUtils {

    public void initChart(Activity activity, LineChart lineChart) {
        lineChart.setBackgroundColor(Color.WHITE);
    }

    /**
     * A line of the entries' final prices, with the given label and colour.
     */
    public LineData showLineChart(List<responseModel.historyBean> list, String name, int color) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(new Entry(i, list.get(i).zk_final_price));
        }
        LineDataSet dataSet = new LineDataSet(entries, name);
        dataSet.setColor(color);
        return new LineData(dataSet);
    }
}
