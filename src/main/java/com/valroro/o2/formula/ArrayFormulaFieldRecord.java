/*
 * Formula field record variant that only overrides its record key and leaves reset with nothing to
 * do.
 */
package com.valroro.o2.formula;

class ArrayFormulaFieldRecord extends FormulaFieldRecord {
    public ArrayFormulaFieldRecord() {

    }

    @Override
    public char getKey() {
        return '\u0812';
    }

    @Override
    public void reset() {

    }
}
