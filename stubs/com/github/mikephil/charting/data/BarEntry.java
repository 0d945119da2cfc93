/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
