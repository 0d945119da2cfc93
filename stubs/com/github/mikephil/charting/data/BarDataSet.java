/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
    }

    public void setHighLightAlpha(int alpha) {
    }
}
