package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valroro.iphone.HorizScrollView;

/**
 * The horizontal wheel of the format pages (font size, cell type): a HorizScrollView holding a
 * HorizWheelView in a row, as HorizWheelView expects. Listeners get the index of the entry the
 * wheel settles on.
 */
public class HorizWheelPicker extends HorizScrollView
{
    public interface ValueChangeListener
    {
        void onValueChanged(int newValue);
    }

    private final HorizWheelView wheel;

    public HorizWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        wheel = new HorizWheelView(context, null);
        row.addView(wheel);
        addView(row);
    }

    public void setValues(String[] values) {
        wheel.clearEntries();
        addItems(values);
    }

    public void addItems(String[] labels) {
        for (String label : labels) {
            wheel.addEntry(label);
        }
    }

    public void setSuffix(String suffix) {
        wheel.setSuffix(suffix);
    }

    public void addListener(ValueChangeListener listener) {
        wheel.addListener(listener);
    }

    public void addWheelListener(ValueChangeListener listener) {
        wheel.addListener(listener);
    }

    public String getLabelAt(int index) {
        return wheel.getEntry(index);
    }

    /** Selecting without a smooth scroll does not call the listeners. */
    public void selectByText(String text, boolean smoothScroll) {
        wheel.selectEntry(text, smoothScroll);
    }

    public void selectIndex(int index, boolean smoothScroll) {
        wheel.scrollToIndex(index, smoothScroll);
    }
}
