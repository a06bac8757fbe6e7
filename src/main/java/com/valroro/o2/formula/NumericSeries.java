package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

//=================================================================
// Class used as memory section to hold a list of values.
//-----------------------------------------------------------------
// This class provides a fixed-size block of double values.
class NumericSeries extends BaseValue {
    public int size;
    // Internal list holding the values of the series.
    public double values[];

    // Constructor specifying the number of values.
    public NumericSeries(int size) {
        // values stays null when size is zero or negative.
        values = null;
        this.size = size;

        // Slots start as NaN, the same value getValue returns for an index past the end.
        if (size > 0) {
            values = new double[size];
            for (int k = 0; k < size; k++)
                values[k] = Double.NaN;
        }
    }

    // Indexed access to values of the series.
    public double getValue(int n) {
        // Indices at or beyond size read as NaN instead of throwing.
        return n < size ? values[n] : Double.NaN;
    }

    // Used to clear the internal list, setting NaN into each slot.
    public BaseValue clear() {
        for (int k = 0; k < size; k++)
            values[k] = Double.NaN;
        return this;
    }

    // Indexed access to set values of the series.
    public void setValue(int n, double v) {
        // Writes at or beyond size are silently ignored.
        if (n < size)
            values[n] = v;
    }

    @Override
    public void release() {
        // Drop the contained array.
        if (values != null)
            values = null;
    }
}
