/*
 * Implements RAND, which takes no arguments and yields a double by scaling an integer from
 * MathUtil.nextInt.
 */
package com.valroro.o2.formula;

import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RandFunction extends FunctionBase {

    public RandFunction() {
        super(FunctionTypes.FunctionGroup._fng_mathematics,
                FunctionTypes.FunctionId._fn_rand,
                new MutableString("RAND"), CellTypes.CellType._ct_number, CellTypes.DataType._dt_general, 0, 0, new MutableString("The RAND() function returns a random number between 0 and 1.")
        );

    }

    @Override
    public FunctionBase newInstance() {
        return new RandFunction();
    }

    @Override
    public void evaluateNumber(EvalContext cf,
                               Expression pFormula,
                               MutableDouble dResult,
                               int n,
                               int nTotal,
                               ArgList pArguments,
                               NodeList pOperators,
                               ErrorState es) {
        // Any argument count other than zero is reported through es as invalid args, and dResult
        // is left untouched.
        if (nTotal == 0) {
            // Dividing by 2147483648.0, which is 2^31, puts any value from 0 up to 2147483647 in
            // [0, 1); for example, 1073741824 gives 0.5.
            double p = ((double) MathUtil.nextInt()) / 2147483648.0;

            if (dResult != null) dResult.set(p);
        } else {
            es.setInvalidArgs();
        }
    }

}
