/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Entries of one series with their colours; the setters that only style do nothing. */
public class DataSet<T extends Entry> {

    private final List<T> entries;
    private final List<Integer> colors = new ArrayList<>();

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getYVals() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int c : colors) {
            this.colors.add(c);
        }
    }

    public void setColor(int color) {
        setColors(new int[] {color});
    }

    public void setHighLightColor(int color) {
    }
}
