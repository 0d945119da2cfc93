/* Stand-in for MPAndroidChart (a chart renderer that no registry here serves): only what the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieData;

import java.util.List;

/** Shows each slice as its label on the slice's colour, one line a slice; no pie is drawn. */
public class PieChart extends TextView {

    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        SpannableStringBuilder text = new SpannableStringBuilder();
        List<String> labels = data.getXVals();
        List<Integer> colors = data.getDataSet().getColors();
        for (int i = 0; i < labels.size(); i++) {
            int start = text.length();
            text.append(labels.get(i)).append('\n');
            if (i < colors.size()) {
                text.setSpan(new BackgroundColorSpan(colors.get(i)), start, start + labels.get(i).length(), 0);
            }
        }
        setText(text);
    }

    public PieData getData() {
        return data;
    }
}
