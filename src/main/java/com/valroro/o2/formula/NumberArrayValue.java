/*
 * Argument list that collects numbers one at a time into values, with count tracking how many are
 * stored.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class NumberArrayValue extends ArgList {

    public NumberArrayValue(FunctionBase pFunction, ArrayValue pParams, int n) {
        super(pFunction, pParams);
        scale = 0.0;
        count = 0;
        extra = 0;
        values = null;
    }

    /**
     * Grows the array by exactly one slot per call and copies the old entries. For example, with
     * count 2 a 3-slot array is made, entries 0 and 1 are copied, dData goes to index 2 and count
     * becomes 3.
     */
    public void appendValue(double dData) {
        if (values == null) {
            values = new double[1];
        } else {
            double[] pNew = new double[count + 1];

            for (int i = 0; i < count; ++i) {
                pNew[i] = values[i];
            }

            values = null;
            values = pNew;
        }

        values[count++] = dData;
    }

    @Override
    public void onRelease() {
        values = null;
    }

    /** RANK's number to place and its order argument (0 descending, otherwise ascending). */
    public double target;
    public int order;

    public double scale;
    public int count, extra;
    public double[] values;
}
