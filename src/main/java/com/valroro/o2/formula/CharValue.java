/*
 * Mutable char holder passed as the cell key to record reading and writing; a new instance starts
 * at 0x0600.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CharValue extends BaseValue {
    public CharValue() {
        value = 0x0600;
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    @Override
    public void dispose() {
    }

    public char value = 0;
}
