/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
    }
}
