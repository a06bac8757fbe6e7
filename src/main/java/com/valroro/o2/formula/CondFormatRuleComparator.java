/*
 * Orders conditional formatting rules by their loaded priority, lowest first.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ModelComparator;

// Orders conditional formatting rules by ascending priority.
class CondFormatRuleComparator extends ModelComparator
{

    @Override
    public int compare( BaseValue a, BaseValue b)
    {
        CondFormatRule ra = (CondFormatRule) a;
        CondFormatRule rb = (CondFormatRule) b;
        int ia = ra.getPriority();
        int ib = rb.getPriority();

        // Compares the values rather than subtracting them, so extreme priorities cannot overflow
        // the result.
        if (ia < ib)
            return -1;
        else if (ia > ib)
            return 1;
        return 0;
    }


}
