/*
 * Implements CEILING, FLOOR and ROUND in one class keyed by functionId, each taking exactly two
 * arguments per the base constructor. The constructor names the function by its id. validate
 * screens the two arguments for values the chosen function rejects. evaluate is called once per
 * argument position to build the result in a shared MutableDouble, through computeRounded, which
 * maps the id to its numeric helper. reportError picks the error code when an argument fails.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RoundingFunction extends FunctionBase {

    /**
     * Ids other than the three handled cases leave name and description null; only FLOOR turns on
     * the base special-handling flag.
     */
    public RoundingFunction(FunctionEnums.FunctionId fid) {
        super(FunctionEnums.FunctionGroup._fng_mathematics, fid, null, ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, null);
        
        // The name and description held by the base are released and cleared before the function
        // is named.
        if (name != null) {
            name.release();
            name = null;
        }
        if (description != null) {
            description.release();
            description = null;
        }

        switch (fid) 
        {
            case _fn_ceiling:
            {
                setName(new MutableString("CEILING"));
                setDescription(new MutableString("The CEILING() function rounds a number up to the nearest integer or the nearest multiple of significance."));
                break;
            }
            case _fn_floor:
            {
                setName(new MutableString("FLOOR"));
                setDescription(new MutableString("The FLOOR() function function rounds a number down, towards zero, to the nearest multiple of significance."));
                setSpecialHandling(true);
                break;
            }
            case _fn_round:
            {
                setName(new MutableString("ROUND"));
                setDescription(new MutableString("The ROUND() function rounds a number to a specified number of digits."));
                break;
            }
        }
    }
    
    /**
     * Dispatches on functionId. For ROUND the significance is cast to int, truncating toward zero,
     * so a digit count of 2.7 becomes 2 and -1.5 becomes -1. Any other id returns 0.0.
     */
    public double computeRounded(double x, double sig, ErrorState args) {

        double result = 0.0;

        switch (functionId) {
            case _fn_ceiling:
            {
                result = WorksheetFunctions.floorToMultiple(x, sig, args);
                break;
            }
            case _fn_floor:
            {
                result = WorksheetFunctions.modulo(x, sig, args);
                break;
            }
            case _fn_round:
            {
                result = ArchiveCodec.roundToDigits(x, (int) sig);
                break;
            }
        }
        
        return result;
    }

    @Override
    public FunctionBase copy() {
        return new RoundingFunction(functionId);
    }

    @Override
    public ValueTypes.CellType validate(EvalContext ctx, ArrayValue args, NodeList infoTrail, ValueTypes.Options hint, ErrorState len) {
        // Starts from the base resultType. It downgrades to error when either argument fails the
        // evaluateBoolean check, or when the values fall outside what CEILING or FLOOR accept.
        // ROUND has no value check here.
        ValueTypes.CellType retCode = resultType;

        Expression param1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression param2 = (Expression) ArchiveCodec.itemAt2(args, 1);
        
        if (!WorksheetFunctions.evaluateBoolean(param1, ctx, true, infoTrail, len)) {
            retCode = ValueTypes.CellType._ct_error_value;
        }
        else if (!WorksheetFunctions.evaluateBoolean(param2, ctx, true, infoTrail, len)) {
            retCode = ValueTypes.CellType._ct_error_value;
        }
        else {
            double a1 = WorksheetFunctions.doubleValueOf(param1, ctx, infoTrail, len);
            double a2 = WorksheetFunctions.doubleValueOf(param2, ctx, infoTrail, len);
            
            if (functionId == FunctionEnums.FunctionId._fn_ceiling) {
                // number and significance with opposite signs are rejected
                if (a2 != 0.0 && (a1 < 0.0 || a2 <= 0.0)) {
                    if (a1 >= 0.0 || a2 >= 0.0) {
                        retCode = ValueTypes.CellType._ct_error_value;
                    }
                }
            }
            else if (functionId == FunctionEnums.FunctionId._fn_floor) {
                // FLOOR rejects a zero significance, and a non-negative number with a negative
                // significance. A negative number with a positive significance, such as
                // FLOOR(-2.5, 2), passes.
                if (a2 == 0.0) {
                    retCode = ValueTypes.CellType._ct_error_value;
                }
                else if (a1 >= 0.0 && a2 < 0.0) {
                    retCode = ValueTypes.CellType._ct_error_value;
                }
            }
        }
        
        return retCode;
    }

    @Override
    public void evaluate(EvalContext ctx, Expression param, MutableDouble result, int position, int argCount, ArgList argList, NodeList infoTrail, ErrorState args) {
        
        if (position == 0) {
            if (result != null) {
                result.set(WorksheetFunctions.doubleValueOf(param, ctx, infoTrail, args));
            }
            
            if (argCount == 1) {
                if (result != null) {
                    result.set(computeRounded(result.get(), 0, args));
                }
            }
        }
        else if (position == 1) {
            double val2 = WorksheetFunctions.doubleValueOf(param, ctx, infoTrail, args);
            
            if (result != null) {
                result.set(computeRounded(result.get(), val2, args));
            }
        }
        else {
            args.setInvalidArgument();
        }
    }

    @Override
    public void reportError(EvalContext ctx, Expression param, FunctionEnums.Point2 result, int position, int argCount, ArgList argList, NodeList infoTrail, ErrorState args) {
        if (result.get() == FunctionEnums.WseResult._wse_no_error) {
            if (param.getType(ctx, infoTrail) == ValueTypes.CellType._ct_error_value) {
                FunctionEnums.WseResult errCode = param.getError(ctx, infoTrail);
                
                if (result != null) {
                    result.set(errCode);
                }
            }
            else if (!WorksheetFunctions.evaluateBoolean(param, ctx, true, infoTrail, args)) {
                if (result != null) {
                    result.set(FunctionEnums.WseResult._wse_invalid_value);
                }
            }
            else {
                if (position == 1) {
                    if (functionId == FunctionEnums.FunctionId._fn_ceiling) {
                        if (result != null) {
                            result.set(FunctionEnums.WseResult._wse_invalid_number);
                        }
                    }
                    else if (functionId == FunctionEnums.FunctionId._fn_floor) {
                        double lhs = WorksheetFunctions.doubleValueOf(param, ctx, infoTrail, args);
                        if (lhs == 0.0) {
                            if (result != null) {
                                result.set(FunctionEnums.WseResult._wse_div_by_zero);
                            }
                        }
                        else {
                            if (result != null) {
                                result.set(FunctionEnums.WseResult._wse_invalid_number);
                            }
                        }
                    }
                }
            }
        }
    }
}
