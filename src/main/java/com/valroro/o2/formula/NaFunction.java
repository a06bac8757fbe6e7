/*
 * Implements the worksheet function NA. evaluate only writes the _wse_n_a result into point; the
 * expression, flags, argument list and error state are not read.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NaFunction extends FunctionBase {

    public NaFunction() {

        super(FunctionEnums.FunctionGroup._fng_general,
                FunctionEnums.FunctionId._fn_na,
                new MutableString("NA"),
                ValueTypes.CellType._ct_error_value,
                ValueTypes.DataType._dt_general,
                0,
                0,
                new MutableString("The NA() function returns the #N/A error."));
    }

    @Override
    public FunctionBase duplicate() { return( new NaFunction() ); }

    @Override
    public void evaluate( EvalContext cc, Expression node, FunctionEnums.Point2 point, int flags,
                          int argFlags, ArgList argList, NodeList errs, ErrorState es ) {
        // With a null point nothing is set.
        if( point != null )
            point.setResult(FunctionEnums.WseResult._wse_n_a);
    }
}
