/*
 * Implements the worksheet function N. evaluate reads the first argument and returns that
 * argument's error when it is an error, and otherwise returns a number. The constructor registers
 * the name, group, cell types and help text with FunctionBase, and duplicate makes a new instance.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NFunction extends FunctionBase {

    public NFunction() {

        super(FunctionEnums.FunctionGroup._fng_general,
                FunctionEnums.FunctionId._fn_n,
                new MutableString("N"),
                ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general,
                1,
                1,
                new MutableString("The N() function converts non-number values to a number, dates to a serial " +
                        "number, TRUE to 1, anything else to zero."));

        this.rangeAware = true;
        this.argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase duplicate() { return( new NFunction() ); }

    @Override
    public void evaluate( EvalContext cc, ArrayValue args, NodeList customFuncs ) {

        // The argument is dereferenced before its type is taken.
        Expression arg1 = WorksheetFunctions.dereference((Expression) ArchiveCodec.itemAt2(args, 0), cc);
        ValueTypes.CellType argType = WorksheetFunctions.typeOfValue(arg1, cc, customFuncs);

        if( argType != ValueTypes.CellType._ct_error_value ) {

            this.resultType = ValueTypes.CellType._ct_number;
            double d = 0.0;
            // Only numbers and logicals are converted through doubleValueOf; every other type,
            // such as text, leaves d at 0.0.
            if( argType == ValueTypes.CellType._ct_number || argType == ValueTypes.CellType._ct_logical ) {
                ErrorState es = new ErrorState();
                d = WorksheetFunctions.doubleValueOf(arg1, cc, customFuncs, es);
                if( es != null ) es.release();
            }
            this.result = new NumericFormat(null, d,false);

        } else {

            this.resultType = ValueTypes.CellType._ct_error_value;
            // The argument's own error value is carried into the result.
            FunctionEnums.WseResult argError = arg1.getError(cc, customFuncs);
            this.result = new ErrorValueCell(null, argError);
        }
    }
}
