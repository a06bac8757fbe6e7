/*
 * The worksheet future-value function FV, taking 3 to 5 arguments. checkArguments runs over all
 * arguments first and switches the result to an error, storing an invalid-value ErrorValueCell,
 * when an argument is an array range or is text that fails boolean evaluation. Each call keeps its
 * values in an FvState made by createArgState. evaluateNumber is called with each argument's index
 * and stores rate, nper, pv, pmt and type in that state. When the last argument arrives it
 * computes the result with ArchiveCodec.computeAnnuity. pmt and type are set only when those
 * arguments are supplied.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class FvFunction extends FunctionBase {
    // virtual
    @Override
    public FunctionBase createInstance() {
        return new FvFunction();
    }

    // virtual
    @Override
    public ArgList createArgState(EvalContext m_localContext, ArrayValue arguments, int argumentCount) {
        return new FvState(this, arguments);
    }

    // virtual
    @Override
    public void checkArguments(EvalContext localContext, ArrayValue arguments,
            NodeList idErrors) {
        ErrorState value = new ErrorState();

        // The result is taken to be a number until an argument shows otherwise.
        resultType = ValueTypes.CellType._ct_number;

        FunctionDefs.WseResult error = FunctionDefs.WseResult._wse_invalid_value;
        int n = ArchiveCodec.countItems(arguments);
        for (int i = 0; i < n; ++i) {
            Expression argument = (Expression) ArchiveCodec.itemAt2(arguments, i);
            // The first argument that fails ends the scan, so later arguments are not inspected.
            if (WorksheetFunctions.isArrayRange(argument, localContext)) {
                resultType = ValueTypes.CellType._ct_error_value;
                break;
            }
            Expression operand = WorksheetFunctions.dereference(argument, localContext);
            if (WorksheetFunctions.typeOfValue(operand, localContext, idErrors) == ValueTypes.CellType._ct_text) {
                // A text argument passes only if evaluateBoolean succeeds on it; otherwise the
                // call is marked as an error.
                if (!WorksheetFunctions.evaluateBoolean(operand, localContext, true, idErrors, value)) {
                    resultType = ValueTypes.CellType._ct_error_value;
                    break;
                }
            }
        }

        if (resultType == ValueTypes.CellType._ct_error_value) {
            this.result = new ErrorValueCell(null, error);
        }

        // The scratch ErrorState is disposed whether or not an error was found.
        if (value != null) {
            value.dispose();
        }
    }

    // virtual
    @Override
    public void evaluateNumber(EvalContext localContext, Expression currentArgument,
            MutableDouble result, int currentIndex, int argumentCount, ArgList state_,
            NodeList idErrors, ErrorState value) {
        FvState state = (FvState) state_;
        Expression operand = WorksheetFunctions.dereference(currentArgument, localContext);
        // A null operand is skipped entirely: no value is stored, and if it is the last argument
        // no result is computed.
        if (operand != null) {
            double currentValue = WorksheetFunctions.doubleValueOf(operand, localContext, idErrors,
                    value);
            if (currentIndex == 0) {
                state.rate = currentValue;
            } else if (currentIndex == 1) {
                state.nper = currentValue;
            } else if (currentIndex == 2) {
                state.pv = currentValue;
            } else if (currentIndex == 3) {
                state.pmt = currentValue;
            } else if (currentIndex == 4) {
                // Only a value of exactly 1 selects an annuity due, so 0, 2 or 0.5 all count as
                // not due.
                state.type = currentValue == 1;
            }
            // The result is computed once the last argument has been read
            if (currentIndex == (argumentCount - 1)) {
                double rate = state.rate;
                double periods = state.nper;
                double pv = state.pv;
                double payment = state.pmt;
                boolean annuityDue = state.type;

                // Zero periods raise an error on value instead of producing a result.
                if (periods != 0) {
                    if (result != null) {
                        result.set(ArchiveCodec.computeAnnuity(rate, periods, pv,
                                payment, annuityDue));
                    }
                } else {
                    value.flagError();
                }
            }
        }
    }

    public FvFunction() {
        super(FunctionDefs.FunctionGroup._fng_finantial, FunctionDefs.FunctionId._fn_fv, new MutableString(
                "FV"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 3, 5, new MutableString(
                "The FV() function returns the future value of an investment."));
        evaluateArguments = true;
    }
}
