/*
 * Wraps a PieData as one row of the dashboard list, reports TYPE_PIECHART as its view type and
 * binds the data into the row's pie chart.
 */
package com.dorvalin.eyefleetapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

/**
 * Dashboard list item showing a pie of the vehicle counts.
 */
public class PieChartItem extends ChartItem {

    public PieChartItem(PieData cd, Context c) {
        super(cd);
    }

    @Override
    public int getItemType() {
        return TYPE_PIECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        // A recycled row already holds the inflated layout, so only a new row is inflated before
        // the data is set.
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_piechart, null);
        }
        PieChart chart = convertView.findViewById(R.id.pieChart);
        chart.setData((PieData) mChartData);
        return convertView;
    }
}
