/*
 * Implements the VAR, VARP, VARA and VARPA statistics functions through AggregateFunction,
 * choosing name, description and argument rules from the function id. createArgList gathers
 * numbers into a NumericArrayValue, and computeResult turns it into the variance or a
 * division-by-zero error. Sample forms divide the sum of squared deviations by n minus 1,
 * population forms by n.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class VarianceFunction extends AggregateFunction
{

    public VarianceFunction(FunctionEnums.FunctionId id)
    {
        // Name and description are passed as null and filled in by the switch; an id outside these
        // four cases keeps them null.
        super(FunctionEnums.FunctionGroup._fng_statistics, id, null, ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, Integer.MAX_VALUE, null);

        switch (id)
        {
            case _fn_var:
                setName(new MutableString("VAR"));
                setDescription(new MutableString("The VAR() function estimates variance based on a sample (ignores logical values and text in the sample)."));
                break;
            case _fn_varp:
                setName(new MutableString("VARP"));
                setDescription(new MutableString("The VARP() function calculates variance based on the entire population (ignores logical values and text in the population)."));
                break;
            case _fn_vara:
                setName(new MutableString("VARA"));
                setDescription(new MutableString("The VARA() function estimates variance based on a sample including logical values and text. Text and the logical value FALSE have a value of zero. The logical value TRUE has a value of 1."));
                break;
            case _fn_varpa:
                setName(new MutableString("VARPA"));
                setDescription(new MutableString("The VARPA() function calculates variance based on the entire population including logical values and text. Text and the logical value FALSE have a value of zero. The logical value TRUE has a value of 1."));
                break;
        }

        // Sets the argument matching mode for every id after the name is chosen.
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    public FunctionBase duplicate()
    {
        return new VarianceFunction(functionId);
    }

    public ArgList createArgList(EvalContext cellContext, ArrayValue args, int offset)
    {
        // Numbers are collected into a NumericArrayValue, which is what computeResult later reads.
        return new NumericArrayValue(this, args, offset);
    }

    public ValueTypes.CellType computeResult(NumericArrayValue p)
    {
        ValueTypes.CellType cellType = ValueTypes.CellType._ct_number;
        // Skips the average when there are no values, so an empty list gives mean 0.
        double dMean = (p.count > 0 ? ArchiveCodec.average(p.values, p.count) : 0.0);
        double dSumSq = 0.0;
        // Example: values 2, 4 and 6 have mean 4 and squared deviations 4, 0 and 4, so dSumSq is
        // 8.
        for (int n = 0; n < p.count; n++)
        {
            double dValue = p.values[n] - dMean;
            dSumSq = dSumSq + (dValue * dValue);
        }
        // sample variance divides by n - 1, population variance by n
        boolean fIsSample = functionId == FunctionEnums.FunctionId._fn_var || functionId == FunctionEnums.FunctionId._fn_vara;
        // Continuing the example, VAR divides 8 by 2 to give 4 and VARP divides by 3 to give about
        // 2.667.
        int cCount = (p.count - (fIsSample ? 1 : 0));
        // A zero divisor yields a division-by-zero error: one value under VAR or VARA, or no
        // values under any of the four.
        if (cCount > 0)
        {
            result = new NumericFormat(null, dSumSq / cCount, false);
        } else
        {
            cellType = ValueTypes.CellType._ct_error_value;
            result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
        }

        return cellType;
    }

    public void evaluate(EvalContext cell_ptr, ArrayValue nodes, NodeList render)
    {
        evaluateAggregate(cell_ptr, nodes, render);
    }

    public boolean acceptsArgument(Expression nodeL, Expression nodeR, EvalContext cell_ptr, NodeList render, ErrorState eError)
    {
        boolean eOk = true;
        // VAR and VARP reject any argument that is not numeric and also any BooleanFormat value.
        if (functionId == FunctionEnums.FunctionId._fn_var || functionId == FunctionEnums.FunctionId._fn_varp)
        {

            if (!WorksheetFunctions.isNumericValue(nodeR, cell_ptr, true, render, eError) ||
                    ((nodeR instanceof BooleanFormat)))
            {
                eOk = false;
            }

        } else if (functionId == FunctionEnums.FunctionId._fn_varpa)
        {
            // For VARPA only a pair of TextConstant nodes is tested for a numeric value; every
            // other pair is accepted.
            if ((nodeR instanceof TextConstant) && (nodeL instanceof TextConstant))
            {
                eOk = WorksheetFunctions.isNumericValue(nodeR, cell_ptr, true, render, eError);
            }

        } else
        {
            // VARA and any other id fall back to the AggregateFunction rule.
            eOk = super.acceptsArgument(nodeL, nodeR, cell_ptr, render, eError);
        }

        return eOk;
    }

    /**
     * No values at all is reported as division by zero, matching the zero-divisor case in
     * computeResult.
     */
    public FunctionEnums.WseResult getEmptyResultError()
    {
        return FunctionEnums.WseResult._wse_div_by_zero;
    }

    public FunctionEnums.WseResult getInvalidArgumentError()
    {
        return FunctionEnums.WseResult._wse_invalid_value;
    }

    public FunctionEnums.WseResult getZeroCountError()
    {
        return FunctionEnums.WseResult._wse_div_by_zero;
    }
}
