/*
 * Implements eight one-argument math functions selected by functionId: SQRT, ABS, EVEN, ODD, FACT,
 * LOG10, LN and EXP. validate screens the argument, including the domain limits of SQRT, FACT,
 * LOG10 and LN. evaluate dereferences the argument, reads it as a double and writes the function's
 * value into the supplied holder. reportError chooses the error code for an argument that fails,
 * and the arithmetic itself is delegated to MathUtil, ArchiveCodec and WorksheetFunctions helpers.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SingleArgMathFunction extends FunctionBase {
    
    /**
     * Each of the eight ids gets a name and description; any other id keeps the null name and
     * description passed to the base. acceptsArrays is set whatever the id.
     */
    public SingleArgMathFunction(FunctionEnums.FunctionId funcId) {
        super(FunctionEnums.FunctionGroup._fng_mathematics, funcId, null, ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 1, null);
        switch (funcId) {
            case _fn_sqrt:
            {
                setName(new MutableString("SQRT"));
                setDescription(new MutableString("The SQRT() function returns the square root of a number."));
                break;
            }
            case _fn_abs:
            {
                setName(new MutableString("ABS"));
                setDescription(new MutableString("The ABS() function returns the absolute value of a number."));
                break;
            }
            case _fn_even:
            {
                setName(new MutableString("EVEN"));
                setDescription(new MutableString("The EVEN() function rounds a number to the nearest even integer."));
                break;
            }
            case _fn_odd:
            {
                setName(new MutableString("ODD"));
                setDescription(new MutableString("The ODD() function rounds a number to the nearest odd integer."));
                break;
            }
            case _fn_factorial:
            {
                setName(new MutableString("FACT"));
                setDescription(new MutableString("The FACT() function returns the factorial of a number."));
                break;
            }
            case _fn_log_10:
            {
                setName(new MutableString("LOG10"));
                setDescription(new MutableString("The LOG10() function returns the base-10 logarithm of a number."));
                break;
            }
            case _fn_natural_log:
            {
                setName(new MutableString("LN"));
                setDescription(new MutableString("The LN() function returns the natural logarithm of a number."));
                break;
            }
            case _fn_exp:
            {
                setName(new MutableString("EXP"));
                setDescription(new MutableString("The EXP() function returns e raised to the power of a given function."));
                break;
            }
        }
        acceptsArrays = true;
    }
    
    @Override
    public FunctionBase copy() {
        return new SingleArgMathFunction(functionId);
    }
    
    @Override
    public ValueTypes.CellType validate(EvalContext ctx, ArrayValue args, NodeList infoTrail, ValueTypes.Options hint, ErrorState len) {
        // Starts from the base resultType. An array range argument, an argument that dereferences
        // to an error value, or one that fails evaluateBoolean yields an error type before any
        // value check.
        ValueTypes.CellType retCode = resultType;
        
        Expression param1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        
        boolean isValid = true;
        
        if (WorksheetFunctions.isArrayRange(param1, ctx)) {
            retCode = ValueTypes.CellType._ct_error_value;
        }
        else {
            Expression derefedNode = WorksheetFunctions.dereference(param1, ctx);
            
            if (WorksheetFunctions.typeOfValue(derefedNode, ctx, infoTrail) == ValueTypes.CellType._ct_error_value) {
                retCode = ValueTypes.CellType._ct_error_value;
            }
            else {
                if (!WorksheetFunctions.evaluateBoolean(derefedNode, ctx, true, infoTrail, len)) {
                    retCode = ValueTypes.CellType._ct_error_value;
                }
                else {
                    double doubValue = WorksheetFunctions.doubleValueOf(derefedNode, ctx, infoTrail, len);
                    
                    // Only four ids have a domain limit: SQRT and FACT accept zero, while LOG10
                    // and LN need a strictly positive value, so SQRT(0) passes and LN(0) is
                    // rejected. ABS, EVEN, ODD and EXP keep isValid true.
                    switch (functionId) {
                        case _fn_sqrt:
                        case _fn_factorial:
                        {
                            isValid = doubValue >= 0.0;
                            break;
                        }
                        case _fn_log_10:
                        case _fn_natural_log:
                        {
                            isValid = doubValue > 0.0;
                            break;
                        }
                    }
                    if (!isValid) {
                        retCode = ValueTypes.CellType._ct_error_value;
                    }
                }
            }
        }
        
        return retCode;
    }

    @Override
    public void evaluate(EvalContext ctx, Expression param, MutableDouble result, int position, int argCount, ArgList argList, NodeList infoTrail, ErrorState args) {
        
        // The argument is dereferenced so a cell reference yields the referenced value before
        // conversion. Domain limits are checked in validate, not here.
        Expression lhs = WorksheetFunctions.dereference(param, ctx);
        
        double doubValue = WorksheetFunctions.doubleValueOf(lhs, ctx, infoTrail, args);
        
        switch (functionId) {
            case _fn_sqrt:
            {
                if (result != null) {
                    result.set(MathUtil.squareRoot(doubValue));
                }
                break;
            }
            case _fn_abs:
            {
                if (result != null) {
                    result.set(ArchiveCodec.absolute(doubValue));
                }
                break;
            }
            case _fn_even:
            {
                if (result != null) {
                    result.set(ArchiveCodec.roundUpToEven(doubValue));
                }
                break;
            }
            case _fn_odd:
            {
                if (result != null) {
                    result.set(ArchiveCodec.roundUpToOdd(doubValue));
                }
                break;
            }
            case _fn_factorial:
            {
                if (result != null) {
                    result.set(WorksheetFunctions.factorial(MathUtil.fromInt((int) doubValue), args));
                }
                break;
            }
            case _fn_log_10:
            {
                if (result != null) {
                    result.set(WorksheetFunctions.wholePart(doubValue, args));
                }
                break;
            }
            case _fn_natural_log:
            {
                if (result != null) {
                    result.set(WorksheetFunctions.naturalLog(doubValue, args));
                }
                break;
            }
            case _fn_exp:
            {
                if (result != null) {
                    result.set(MathUtil.exponential(doubValue));
                }
                break;
            }
        }
    }

    @Override
    public void reportError(EvalContext ctx, Expression param, FunctionEnums.Point2 result, int position, int argCount, ArgList argList, NodeList infoTrail, ErrorState args) {
        
        FunctionEnums.WseResult errCode = FunctionEnums.WseResult._wse_no_error;
        
        if (WorksheetFunctions.isArrayRange(param, ctx)) {
            errCode = FunctionEnums.WseResult._wse_invalid_value;
        }
        else {
            Expression lhs = WorksheetFunctions.dereference(param, ctx);
            
            if (lhs.getType(ctx, infoTrail) == ValueTypes.CellType._ct_error_value) {
                errCode = lhs.getError(ctx, infoTrail);
            }
            else {
                if (!WorksheetFunctions.evaluateBoolean(lhs, ctx, true, infoTrail, args)) {
                    errCode = FunctionEnums.WseResult._wse_invalid_value;
                }
                else {
                    errCode = FunctionEnums.WseResult._wse_invalid_number;
                }
            }
        }
        
        if (result != null) {
            result.set(errCode);
        }
    }
}
