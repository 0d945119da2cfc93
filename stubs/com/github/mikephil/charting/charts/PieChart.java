/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/** Shows each slice as its x label on the slice's colour, one line a slice; no pie is drawn. */
public class PieChart extends TextView {

    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        SpannableStringBuilder text = new SpannableStringBuilder();
        List<Entry> slices = data.getDataSet().getYVals();
        List<Integer> colors = data.getDataSet().getColors();
        for (int i = 0; i < slices.size(); i++) {
            String label = data.getXVals().get(slices.get(i).getXIndex());
            int start = text.length();
            text.append(label).append('\n');
            if (i < colors.size()) {
                text.setSpan(new BackgroundColorSpan(colors.get(i)), start, start + label.length(), 0);
            }
        }
        setText(text);
    }

    public PieData getData() {
        return data;
    }
}
