/*
 * Defines the RADIANS worksheet function with one argument. detectType and evaluateResult apply
 * the same checks: an array range, or text that does not evaluate as a boolean, is rejected, with
 * detectType giving an error cell type and evaluateResult an invalid-value result. evaluateNumber
 * dereferences the argument, reads it as a double and scales it from degrees to radians.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RadiansFunction extends FunctionBase {

    public RadiansFunction() {
        super(FunctionTypes.FunctionGroup._fng_trignometry,
                FunctionTypes.FunctionId._fn_radians,
                new MutableString("RADIANS"), CellTypes.CellType._ct_number, CellTypes.DataType._dt_general, 1, 1, new MutableString("The RADIANS() function converts an angle in degrees into radians.")
        );
        volatileFlag = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new RadiansFunction();
    }

    @Override
    public CellTypes.CellType detectType(EvalContext cf,
                               ArrayValue pParams,
                               NodeList pOperators,
                               CellTypes.Options mode, ErrorState es) {
        // Starts from the declared result type, but every branch below overwrites it.
        CellTypes.CellType ct = resultType;
        Expression pFormula = (Expression) ArchiveCodec.itemAt2(pParams, 0);

        // An argument that isArrayRange accepts is rejected outright as an error value, before any
        // dereference.
        if (WorksheetFunctions.isArrayRange(pFormula, cf)) {
            ct = CellTypes.CellType._ct_error_value;
        } else {
            Expression pDirect = WorksheetFunctions.dereference(pFormula, cf);
            ct = WorksheetFunctions.typeOfValue(pDirect, cf, pOperators);

            // Text keeps the text type only when evaluateBoolean on it returns true; otherwise the
            // cell type becomes an error value.
            if (ct == CellTypes.CellType._ct_text) {
                boolean fM = WorksheetFunctions.evaluateBoolean(pDirect, cf, true, pOperators, es);

                if (!fM) ct = CellTypes.CellType._ct_error_value;
            }
        }

        return ct;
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
        Expression pDirect = WorksheetFunctions.dereference(pFormula, cf);

        if (dResult != null) {
            dResult.set(WorksheetFunctions.doubleValueOf(pDirect, cf, pOperators, es));
        }

        // Multiplies by pi over 180; for example, 90 becomes 90 * 3.14159265358979 / 180 =
        // 1.570796326794895.
        if (dResult != null) dResult.set(dResult.get() * 3.14159265358979 / 180.0);
    }

    /// Check the argument and report the error state
    @Override
    public void evaluateResult(EvalContext cf,
                               Expression pFormula,
                               FunctionTypes.Point2 pResult,
                               int n,
                               int nTotal,
                               ArgList pArguments,
                               NodeList pOperators,
                               ErrorState es) {
        FunctionTypes.WseResult result = FunctionTypes.WseResult._wse_no_error;

        if (WorksheetFunctions.isArrayRange(pFormula, cf)) {
            result = FunctionTypes.WseResult._wse_invalid_value;
        } else {
            Expression pDirect = WorksheetFunctions.dereference(pFormula, cf);
            // A null dereference is treated as empty, which passes the check and leaves the
            // no-error result.
            CellTypes.CellType ct = (pDirect != null) ? pDirect.getType(cf, pOperators) : CellTypes.CellType._ct_empty;

            if (ct == CellTypes.CellType._ct_text) {
                boolean fM = WorksheetFunctions.evaluateBoolean(pDirect, cf, true, pOperators, es);

                if (!fM) result = FunctionTypes.WseResult._wse_invalid_value;
            }
        }

        // pResult may be null, in which case the computed result is discarded.
        if (pResult != null) pResult.setResult(result);
    }
}
