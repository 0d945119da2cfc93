package com.dorvalin.eyefleetapp;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * One chart in the dashboard list. getItemType() is the list's view type, in 0..2.
 */
public abstract class ChartItem {

    protected static final int TYPE_PIECHART = 2;

    protected ChartData mChartData;

    public ChartItem(ChartData cd) {
        this.mChartData = cd;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
