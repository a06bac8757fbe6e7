/*
 * Holds a single int index, starting at zero; dispose releases nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CounterRecord extends BaseValue {
    public int index = 0;

    public CounterRecord() {
        this.index = 0;
    }

    @Override
    public void dispose() {
    }
}
