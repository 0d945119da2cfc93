/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
