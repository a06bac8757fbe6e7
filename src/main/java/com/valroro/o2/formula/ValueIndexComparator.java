/*
 * Orders ValueIndexPair items by value, largest first, returning 0 for equal values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ModelComparator;
import com.valroro.text.BaseValue;

class ValueIndexComparator extends ModelComparator {
    @Override
    public int compare(BaseValue lhs, BaseValue rhs) {
        ValueIndexPair left = (ValueIndexPair)lhs;
        ValueIndexPair right = (ValueIndexPair)rhs;
        // NaN compares as equal to any value, since both tests below are false for it.
        int result = 0;
        if (left.value < right.value)
            result = 1;
        else if (left.value > right.value)
            result = -1;
        return result;
    }
}
