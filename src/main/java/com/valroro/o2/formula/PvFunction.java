/*
 * Defines the spreadsheet PV function, whose result is a number. validateArgs turns the result
 * into an error cell when an argument is an array range or is text that evaluateBoolean rejects.
 * accumulate receives one argument per call and stores it by position in the FvState that
 * createArgs builds. On the last argument it computes the present value with
 * ArchiveCodec.annuityValue into the accumulator.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class PvFunction extends FunctionBase {

    public PvFunction() {
        super(FunctionGroup._fng_finantial, FunctionId._fn_pv,
                new MutableString("PV"), CellType._ct_number, DataType._dt_general,3,5,
                new MutableString("The PV() function returns the present value of an investment (i.e. the total amount that a series of future payments is worth now)."));
        volatileFlag = true;
    }

    @Override
    public FunctionBase duplicate() {
        return new PvFunction();
    }

    @Override
    public ArgList createArgs(EvalContext cc, ArrayValue al, int scale) {
        // FvState holds the rate, nper, pmt, fv and type fields filled in by accumulate.
        return new FvState(this, al);
    }

    @Override
    public void validateArgs(EvalContext cc, ArrayValue al, NodeList coercedParms) {
        ErrorState es = new ErrorState();
        resultType = CellType._ct_number;
        // The error cell always carries the invalid-value code, whichever check fails.
        WseResult res = WseResult._wse_invalid_value;
        // Each argument is checked in order, and the scan stops at the first one that fails.
        int kids = ArchiveCodec.countItems(al);
        for (int i = 0; i < kids; i++) {
            Expression fn3 = (Expression) ArchiveCodec.itemAt2(al, i);
            if (WorksheetFunctions.isArrayRange(fn3, cc)) {
                resultType = CellType._ct_error_value;
                break;
            } else {
                Expression derefArg = WorksheetFunctions.dereference(fn3, cc);
                CellType ct = WorksheetFunctions.typeOfValue(derefArg, cc, coercedParms);
                // text arguments must be convertible
                if (ct == CellType._ct_text) {
                    // Text that evaluateBoolean reports as false gives an error result; numbers
                    // and other types pass without this check.
                    boolean val = WorksheetFunctions.evaluateBoolean(derefArg, cc, true, coercedParms, es);
                    if (!val) {
                        resultType = CellType._ct_error_value;
                        break;
                    }
                }
            }
        }

        // Only the error case stores a result cell here; otherwise result keeps its earlier value.
        if (resultType == CellType._ct_error_value) {
            this.result = new ErrorValueCell(null, res);
        }
        if (es != null) {
            es.unref();
        }
    }

    @Override
    public void accumulate(EvalContext cctx, Expression arg, MutableDouble mdbl_acc, int parmIdx, int parmCount, ArgList al, NodeList coercedArgs, ErrorState es) {
        FvState state = (FvState) al;
        double d;
        Expression deref = WorksheetFunctions.dereference(arg, cctx);
        // A null dereference leaves the state untouched and skips the final computation, even for
        // the last argument.
        if (deref != null) {
            d = WorksheetFunctions.doubleValueOf(deref, cctx, coercedArgs, es);
            // parmIdx picks the field: 0 rate, 1 nper, 2 pmt, 3 fv, 4 type; any other index only
            // reaches the last-argument check.
            if (parmIdx == 0) {
                state.rate = d;
            } else if (parmIdx == 1) {
                state.nper = d;
            } else if (parmIdx == 2) {
                state.pmt = d;
            } else if (parmIdx == 3) {
                state.fv = d;
            } else if (parmIdx == 4) {
                double typ = d;
                // Only exactly 1 sets the flag; 0, 2 and 0.5 all give false.
                boolean type = typ == 1;
                state.type = type;
            }

            // the result is computed once the last argument has been read
            if (parmIdx == parmCount - 1) {
                // Fields with no supplied argument keep whatever FvState holds; with parmCount 3
                // the computation runs at parmIdx 2, before this call has set fv or type.
                double rate = state.rate;
                double nper = state.nper;
                double pmt = state.pmt;
                double fv = state.fv;
                boolean type = state.type;

                // A zero period count reports division by zero and leaves the accumulator
                // unchanged; with a null accumulator nothing is written at all.
                if (nper != 0) {
                    if (mdbl_acc != null) {
                        double anvt = ArchiveCodec.annuityValue(rate, nper, pmt, fv, type);
                        mdbl_acc.setValue(anvt);
                    }
                } else {
                    es.setDivByZero();
                }

            }
        }
    }
}
