/*
 * Argument list that the MIN and MAX functions build in createEvaluator, adding a skipMissing flag
 * that starts false.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class MinMaxEvaluator extends ArgList {
    public boolean skipMissing = false;

    public MinMaxEvaluator(FunctionBase function, ArrayValue args) {
        super(function, args);
        skipMissing = false;
    }
}
