package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Logical OR over any number of arguments. Reference, range and array arguments are expanded cell
 * by cell in evaluate.
 */
public class OrFunction extends FunctionBase {

    public OrFunction() {
        // At least one argument is required. Integer.MAX_VALUE leaves the argument count without
        // an upper bound.
        super(FunctionEnums.FunctionGroup._fng_logical, FunctionEnums.FunctionId._fn_or, new MutableString("OR"),
                ValueTypes.CellType._ct_logical, ValueTypes.DataType._dt_general,
                1, Integer.MAX_VALUE,
                new MutableString("The OR() function performs a logical OR operation on all arguments."));
        // Reference, range and array operands reach evaluate unexpanded, so their cells are
        // visited one by one there.
        rangeAware = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase copy() {
        return new OrFunction();
    }
    /*
     * Creates the argument list evaluator for this function.
     *
     * @param data evaluation context data.
     * @param args the list of arguments.
     * @param start index passed by the caller.
     * @return OrArgList list.
     *
     * @see com.valroro.o2.formula.ArgList
     **/
    @Override
    public ArgList createEvaluator(EvalContext data, final ArrayValue args, int start)
    {
        return new OrArgList(this, args);
    }
    /*
     * Evaluates the arguments and stores the logical OR of them as the result.
     * <p>
     * Reference, range and array arguments contribute only their logical and
     * numeric cells.<br>
     * Scalar logical and numeric arguments always contribute.<br>
     * A scalar text argument that fails the text check ends the evaluation.<br>
     * Without any contributing argument the result is an invalid value error.<br>
     *
     * @param data evaluation context data.
     * @param args the list of arguments.
     * @param errorLN list passed on to the cell routines.
     *
     * @see com.valroro.o2.formula.EvalContext
     * @see com.valroro.o2.formula.ValueTypes.CellType
     * @see com.valroro.o2.formula.FunctionEnums.WseResult
     * @see com.valroro.o2.formula.ErrorState
     * @see com.valroro.text.NodeList
     **/
    @Override
    public void evaluate(final EvalContext data, final ArrayValue args, final NodeList errorLN)
    {
        // Starts as an error, so any path that finds no contributing argument ends with the
        // invalid value error.
        resultType = ValueTypes.CellType._ct_error_value;
        FunctionEnums.WseResult we = FunctionEnums.WseResult._wse_invalid_value;
        ValueTypes.CellType type;
        boolean bval;
        boolean bcast = false;
        boolean valid = false;
        ErrorState error = new ErrorState();
        int count = ArchiveCodec.countItems(args);
        for(int i = 0; i < count; ++i)
        {
            Expression exp = (Expression) ArchiveCodec.itemAt2(args, i);
            if (exp instanceof CellRefEval ||
                    exp instanceof RangeReference ||
                    exp instanceof ArrayOperand)
            {
                // if we have a range operand
                Expression vcell = null;
                int rows = exp.getCellCount(data);
                for(int r = 0; r < rows; ++r)
                {
                    vcell = exp.getCellByIndex(r, data, error);
                    type = ValueTypes.CellType._ct_empty;
                    // A null cell counts as empty and is skipped. Text and error cells inside a
                    // range are skipped too.
                    if (vcell != null)
                        type = vcell.getType(data, errorLN);
                    if (type == ValueTypes.CellType._ct_logical || type == ValueTypes.CellType._ct_number)
                    {
                        bval = WorksheetFunctions.isErrorValue(vcell, data, errorLN, error);
                        // The call runs before the OR, so it is made for every logical or numeric
                        // cell even after bcast is already true.
                        bcast = bcast || bval;
                        valid = true;
                    }
                }
                // Range operands never reach the scalar type checks below.
                continue;
            }
            // if we have a non-range operand, get it's type
            type = WorksheetFunctions.typeOfValue(exp, data, errorLN);
            if(type != ValueTypes.CellType._ct_logical && type != ValueTypes.CellType._ct_number)
            {
                // text argument
                if(type == ValueTypes.CellType._ct_text)
                {
                    // text failing the check ends the evaluation with an error result
                    if(!WorksheetFunctions.isVolatile(exp, data, errorLN, error))
                    {
                        // This also discards contributions from earlier arguments.
                        valid = false;
                        break;
                    }
                    else
                    {
                        // The call is placed first so that it is not short-circuited once bcast is
                        // true.
                        bcast = WorksheetFunctions.isErrorValue(exp, data, errorLN, error) || bcast;
                        valid = true;
                    }
                }
            }
            else
            {
                bcast = WorksheetFunctions.isErrorValue(exp, data, errorLN, error) || bcast;
                valid = true;
            }
        }
        if(valid)
        {
            resultType = ValueTypes.CellType._ct_logical;
            this.result = new BooleanFormat(null, bcast, false);
        }
        else
            this.result = new ErrorValueCell(null, we);
        // This is also reached after the break, so the error state is released on every path.
        if(error != null)
            error.release();
    }
}
