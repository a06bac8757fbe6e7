package com.valroro.o2.formula;

import com.valroro.datetime.ModelComparator;
import com.valroro.text.BaseValue;

/**
 * Orders IndexedValue entries by value, largest first, so the shares with the largest rounding
 * error come first and take the points that make the percentages add up to 100.
 */
class IndexedValueComparator extends ModelComparator {
    @Override
    public int compare(BaseValue lValue, BaseValue rValue) {
        return Double.compare(((IndexedValue) rValue).value, ((IndexedValue) lValue).value);
    }
}
