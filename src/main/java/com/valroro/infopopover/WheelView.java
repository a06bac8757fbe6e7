package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of entries; subclasses call onSelect with the index of the entry the wheel settles on,
 * which is passed to the listeners.
 */
public class WheelView extends View
{
    private final ArrayList<HorizWheelPicker.ValueChangeListener> listeners =
            new ArrayList<HorizWheelPicker.ValueChangeListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void addListener(HorizWheelPicker.ValueChangeListener listener) {
        listeners.add(listener);
    }

    protected void onSelect(int index) {
        for (HorizWheelPicker.ValueChangeListener l : listeners) {
            l.onValueChanged(index);
        }
    }
}
