/*
 * One numeric value paired with an integer index; ValueSeries holds an array of these.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ScaleValue extends BaseValue {
    public double value = 0.0;
    public int index = 0;

    public ScaleValue() {
        value = 0.0;
        index = 0;
    }
}
