/*
 * Pairs an integer index with a double value; ValueIndexComparator sorts these by value, largest
 * first.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ValueIndexPair extends BaseValue {
    public int index = 0;
    public double value = 0.0;

    public ValueIndexPair(int idx, double val) {
        index = idx;
        value = val;
    }

    @Override
    public void onRelease() {}
}
