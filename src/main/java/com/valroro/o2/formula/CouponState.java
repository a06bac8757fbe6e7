/*
 * Holds the parsed arguments of one coupon function call between applyArgument calls: the two
 * dates, the frequency and the basis.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;

public class CouponState extends ArgList
{

    public DateTimeValue startDate = null;
    public DateTimeValue endDate = null;
    public int frequency = 0;
    public int basis = 0;
    
    public CouponState(FunctionBase function, ArrayValue scratch) {
        super(function, scratch);
        startDate = null;
        endDate = null;
        frequency = basis = 0;
    }

    @Override
    public void release() {
        if (startDate != null) {
            startDate.release();
            startDate = null;
        }
        if (endDate != null) {
            endDate.release();
            endDate = null;
        }
    }

}
