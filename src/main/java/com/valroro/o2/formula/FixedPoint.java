package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A 16.16 fixed-point number as drawing properties store it: the value times 65536.
 */
class FixedPoint extends BaseValue {
    public double value = 0.0;

    public void setValue(double value) {
        this.value = value;
    }

    /** Truncated toward zero: 1.5 gives 98304, -90.0 gives -5898240. */
    public int toInt() {
        return (int) (value * 65536.0);
    }
}
