/*
 * MIN variant with its own id, name and description. Setting includeText makes MinFunction's
 * reference branches count non-empty, non-text cells of any type.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

public class MinaFunction extends MinFunction {
    public MinaFunction() {
        super(
			FunctionEnums.FunctionId._fn_mina,
            new MutableString("MINA"),
			new MutableString("The MINA() function returns the smallest value in the list of arguments. In addition to numbers, text and logical values such as TRUE and FALSE are included in the calculation.")
		);
		this.includeText = true;
    }

    /**
     * Returns a MinaFunction, so the copy keeps the includeText setting made by its constructor.
     */
    @Override
    public FunctionBase copy() {
        return new MinaFunction();
    }
}
