package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A value together with the position it came from, so a list of them can be sorted and still
 * point back at the original slots (SeriesRenderer.computePercentages sorts rounding errors this
 * way).
 */
class IndexedValue extends BaseValue {
    public int index;
    public double value;

    public IndexedValue(int index, double value) {
        this.index = index;
        this.value = value;
    }
}
