/*
 * Implements the ROUNDDOWN function with exactly two arguments: a number and a count of places.
 * applyNumber receives the arguments in order. It stores the number in result on the first call
 * and cuts it to the given places on the second. applyError keeps the first error found among the
 * arguments.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class RoundDownFunction extends FunctionBase {
    public RoundDownFunction() {
        super(FunctionGroup._fng_mathematics, FunctionId._fn_round_down, new MutableString("ROUNDDOWN"), CellType._ct_number, DataType._dt_general, 2, 2, new MutableString("The ROUNDDOWN() function rounds a number down, towards zero."));
    }
    @Override
    public FunctionBase copy() {
        return new RoundDownFunction();
    }
    /**
     * The type is an error when either operand is an error. A missing operand counts as the
     * function's number type.
     */
    @Override
    public CellType evaluateType(EvalContext esvCtx, ArrayValue operandStack, NodeList argList, Options format, ErrorState errorState) {
        CellType cellType = this.returnType;
        Expression firstArg = (Expression) ArchiveCodec.elementAt(operandStack, 0);
        Expression secondArg = (Expression) ArchiveCodec.elementAt(operandStack, 1);
        CellType firstArgType = (firstArg != null) ? firstArg.getType(esvCtx, argList) : cellType;
        CellType secondArgType = (secondArg != null) ? secondArg.getType(esvCtx, argList) : cellType;
        return (firstArgType == CellType._ct_error_value || secondArgType == CellType._ct_error_value) ? CellType._ct_error_value : cellType;
    }
    @Override
    public void applyNumber(EvalContext esvCtx, Expression expr, MutableDouble result, int exprNum, int totalExprNum, ArgList opStack, NodeList errNodeList, ErrorState errorState) {
        if (exprNum == 0) {
            if (result != null) {
                result.set((expr != null) ? expr.evaluateNumber(esvCtx, errNodeList, errorState) : 0.0);
            }
        }
        else {
            if (exprNum == 1) {
                // Places are cast to int, so 1.9 becomes 1 and -1.9 becomes -1.
                int place = (expr != null) ? (int)expr.evaluateNumber(esvCtx, errNodeList, errorState) : 0;
                // Negative places shift the number, drop its fraction, and scale it back; for
                // example, 1234.5 with -2 becomes 12.345, then 12, then 1200.
                if (place < 0) {
                    double powerOfTenUp = MathUtil.pow(10.0, place);
                    double shifted = result.get() * powerOfTenUp;
                    double t = ArchiveCodec.truncate(shifted, 0);
                    double powerOfTenDown = MathUtil.pow(10.0, -place);
                    double lowered = powerOfTenDown * t;
                    if (result != null) {
                        result.set(lowered);
                    }
                }
                else {
                    // Zero or positive places go straight to truncate, keeping that many decimals.
                    if (result != null) {
                        result.set(ArchiveCodec.truncate(result.get(), place));
                    }
                }
            }
            else {
                // A third argument marks an error.
                errorState.markError();
            }
        }
    }
    /**
     * Only the first error is kept: once values holds something other than no error, later error
     * operands leave it as it is.
     */
    @Override
    public void applyError(EvalContext esvCtx, Expression expr, Point2 values, int exprNum, int totalExprNum, ArgList opStack, NodeList errNodeList, ErrorState errorState) {
        if (values.get() == WseResult._wse_no_error) {
            if (expr.getType(esvCtx, errNodeList) == CellType._ct_error_value) {
                WseResult r = expr.getError(esvCtx, errNodeList);
                if (values != null) {
                    values.set(r);
                }
            }
        }
    }
}
