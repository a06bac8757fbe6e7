package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;

/**
 * Argument-list settings for a chart scale: two date-time formats, a minimum and maximum that
 * default to 0 and 1000, and a unit mode. The object owns both formats and releases each one that
 * is set on onRelease.
 */
public class ChartScaleSettings extends ArgList {
    public DateTimeValue primaryFormat = null;
    public DateTimeValue secondaryFormat = null;
    public double minimum = 0;
    public double maximum = 1000;
    public int unitMode = 0;

    public ChartScaleSettings(FunctionBase fn, ArrayValue v) {
        super(fn, v);
        primaryFormat = null;
        secondaryFormat = null;
        minimum = 0.0;
        maximum = 1000.0;
        unitMode = 0;
    }

    @Override
    public void onRelease() {
        if (primaryFormat != null) {
            primaryFormat.release();
            primaryFormat = null;
        }

        if (secondaryFormat != null) {
            secondaryFormat.release();
            secondaryFormat = null;
        }
    }
}
