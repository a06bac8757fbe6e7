/*
 * A fixed-size array of ScaleValue entries, all created up front, whose values and indexes are
 * read and written by position.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ValueSeries extends BaseValue {
    public ScaleValue[] items;
    public int count;

    public ValueSeries(int count) {
        items = null;
        this.count = 0;

        this.count = count;
        // A count of 0 gives an empty series, and a negative count throws
        // NegativeArraySizeException.
        items = new ScaleValue[count];
        for(int i = 0; i < count; i++) {
            ScaleValue scaleValue = new ScaleValue();
            items[i] = scaleValue;
        }
    }

    public double getValue(int idx) {
        // idx must lie between 0 and count - 1, or the accessors throw
        // ArrayIndexOutOfBoundsException; after onRelease, items is null.
        return items[idx].value;
    }

    public int size() {
        return count;
    }

    public void setValue(int idx, double val) {
        items[idx].value = val;
    }

    public void setValueAndIndex(int idx, double val, int serIdx) {
        ScaleValue scaleValue = items[idx];
        scaleValue.value = val;
        scaleValue.index = serIdx;
    }

    public int getIndex(int idx) {
        return items[idx].index;
    }

    @Override
    public void onRelease() {
        items = null;
    }
}
