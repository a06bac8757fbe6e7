/*
 * An ArgList built from a referring function and an array, carrying an extra public ratio that
 * starts at 0.0.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class RatioRecord extends ArgList {
    public RatioRecord(FunctionBase referringFunc, ArrayValue arrayToCopy) {
        super(referringFunc, arrayToCopy);
        ratio = 0.0;
    }
    
    public double ratio = 0.0;
}
