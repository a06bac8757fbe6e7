/*
 * Registers MAXA as a MaxFunction variant whose only difference is the includeText flag set after
 * construction; copy returns a new instance with that same setting.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

public class MaxAFunction extends MaxFunction {
    
    public MaxAFunction() {
        super(FunctionEnums.FunctionId._fn_maxa, new MutableString("MAXA"), new MutableString("The MAXA() function returns the largest value in a list of arguments. In addition to numbers, text and logical values such as TRUE and FALSE are included in the calculation."));
        includeText = true;
    }
    
    @Override
    public FunctionBase copy() {
        return new MaxAFunction();
    }
}
