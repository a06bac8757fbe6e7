/*
 * Computes the number of ways to choose k items from n, as n! / (k! (n - k)!). Three entry points
 * share the same operand handling: resultTypeOf predicts the result type without computing it,
 * checkArg records a per-argument status in a Point2, and evaluateArg does the computation. Each
 * first reduces a range reference to the node of its top-left cell, and resolves an array operand
 * to a single expression. evaluateArg stores n in CombinState at index 0 and computes at index 1,
 * so n must be evaluated before k.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class CombinFunction extends FunctionBase
{
    public CombinFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_trignometry, FunctionEnums.FunctionId._fn_combin, new MutableString("COMBIN"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, new MutableString("The COMBIN() function returns the number of combinations of choosing the second argument from a population the size of the first argument."));
        this.acceptsArrays = true;
        this.argMatch = FunctionEnums.ArgMatch._faes_use;
    }
    
    @Override
    public FunctionBase duplicate()
    {
        return new CombinFunction();
    }
    
    @Override
    public ArgList createArgs(final EvalContext evalContext, final ArrayValue args, final int flags)
    {
        return new CombinState(this, args);
    }
    
    @Override
    public ValueTypes.CellType resultTypeOf(final EvalContext evalContext, final ArrayValue args, final NodeList context, final ValueTypes.Options rec, final ErrorState err)
    {
        // exp2 starts as null, so a range reference for k with no top-left cell leaves k
        // unresolved.
        Expression exp2 = null;
        final ValueTypes.CellType result = this.resultType;
        Expression exp3 = (Expression)ArchiveCodec.itemAt2(args, 0);
        Expression exp4 = (Expression)ArchiveCodec.itemAt2(args, 1);
        // Only cell (0, 0) of a range is used, so COMBIN over a multi-cell range looks only at its
        // first cell.
        if (exp3 instanceof RangeReference) {
            final FormulaCell3 entry = ((RangeReference)exp3).getCellEntry(0, 0, evalContext, err);
            if (entry != null) {
                exp3 = entry.getNode(context);
            }
            else {
                exp3 = null;
            }
        }
        else if (exp3 instanceof ArrayOperand) {
            exp3 = ((ArrayOperand)exp3).resolve(evalContext, err);
        }
        if (exp4 instanceof RangeReference) {
            final FormulaCell3 entry = ((RangeReference)exp4).getCellEntry(0, 0, evalContext, err);
            if (entry != null) {
                exp2 = entry.getNode(context);
            }
        }
        else if (exp4 instanceof ArrayOperand) {
            exp2 = ((ArrayOperand)exp4).resolve(evalContext, err);
        }
        else {
            exp2 = exp4;
        }
        final ValueTypes.CellType ct1 = WorksheetFunctions.typeOfValue(exp3, evalContext, context);
        final ValueTypes.CellType ct2 = WorksheetFunctions.typeOfValue(exp2, evalContext, context);
        // An error in either operand makes the whole result an error, before any numeric check is
        // made.
        if (ct1 == ValueTypes.CellType._ct_error_value || ct2 == ValueTypes.CellType._ct_error_value) {
            return ValueTypes.CellType._ct_error_value;
        }
        if (!WorksheetFunctions.evaluateBoolean(exp3, evalContext, true, context, err) || !WorksheetFunctions.evaluateBoolean(exp2, evalContext, true, context, err)) {
            return ValueTypes.CellType._ct_error_value;
        }
        // Both values are truncated toward zero before the range check. For example, 5.9 and 2.2
        // become n = 5 and k = 2, while 3 and 5 fail because n < k.
        final int n = (int)WorksheetFunctions.doubleValueOf(exp3, evalContext, context, err);
        final int k = (int)WorksheetFunctions.doubleValueOf(exp2, evalContext, context, err);
        if (n < 0 || k < 0 || n < k) {
            return ValueTypes.CellType._ct_error_value;
        }
        return result;
    }
    
    @Override
    public void evaluateArg(final EvalContext evalContext, final Expression value, final MutableDouble r, final int index, final int count, final ArgList state, final NodeList nodes, final ErrorState err)
    {
        final CombinState fedUpState = (CombinState)state;
        Expression exp1 = value;
        if (value instanceof RangeReference) {
            final FormulaCell3 entry = ((RangeReference)value).getCellEntry(0, 0, evalContext, err);
            if (entry != null) {
                exp1 = entry.getNode(nodes);
            }
            else {
                exp1 = null;
            }
        }
        else if (value instanceof ArrayOperand) {
            exp1 = ((ArrayOperand)exp1).resolve(evalContext, err);
        }
        if (index == 0) {
            // n is truncated to an int and kept in the state until the call for index 1 arrives.
            fedUpState.value = (int)WorksheetFunctions.doubleValueOf(exp1, evalContext, nodes, err);
        }
        else if (index == 1) {
            final int k = (int)WorksheetFunctions.doubleValueOf(exp1, evalContext, nodes, err);
            final int n = fedUpState.value;
            // For n = 5 and k = 2 this passes, and the code below gives 120 / (2 * 6) = 10.
            if (n < 0 || k < 0 || k > n) {
                err.setInvalidNumber();
                return;
            }
            // All three factorials are computed before r is checked, and nothing is written when r
            // is null.
            final double n_ = WorksheetFunctions.factorial(n, err);
            final double k_ = WorksheetFunctions.factorial(k, err);
            final double n_k_ = WorksheetFunctions.factorial(n - k, err);
            if (r != null) {
                final double res = n_ / (k_ * n_k_);
                r.set(res);
                return;
            }
        }
        else {
            // Any index other than 0 or 1 sets an invalid-arguments error.
            err.setInvalidArgs();
        }
    }
    
    @Override
    public void checkArg(final EvalContext evalContext, final Expression value, final FunctionEnums.Point2 point, final int index, final int count, final ArgList state, final NodeList nodes, final ErrorState err)
    {
        // A status already recorded by an earlier check is kept, and this argument is not
        // examined.
        if (point.getResult() != FunctionEnums.WseResult._wse_no_error) {
            return;
        }
        Expression exp1 = value;
        if (value instanceof RangeReference) {
            final FormulaCell3 entry = ((RangeReference)value).getCellEntry(0, 0, evalContext, err);
            if (entry != null) {
                exp1 = entry.getNode(nodes);
            }
            else {
                exp1 = null;
            }
        }
        else if (value instanceof ArrayOperand) {
            exp1 = ((ArrayOperand)exp1).resolve(evalContext, err);
        }
        FunctionEnums.WseResult res = FunctionEnums.WseResult._wse_no_error;
        // Checks run in priority order. An operand that is already an error passes its own error
        // through. Next, an operand that fails evaluateBoolean gives an invalid value. Only then
        // is a negative k given an invalid number. A negative n is caught only during evaluation.
        if (WorksheetFunctions.typeOfValue(exp1, evalContext, nodes) == ValueTypes.CellType._ct_error_value) {
            res = exp1.getError(evalContext, nodes);
        }
        else if (!WorksheetFunctions.evaluateBoolean(exp1, evalContext, true, nodes, err)) {
            res = FunctionEnums.WseResult._wse_invalid_value;
        }
        else if (index == 1 && (int)WorksheetFunctions.doubleValueOf(exp1, evalContext, nodes, err) < 0) {
            res = FunctionEnums.WseResult._wse_invalid_number;
        }
        if (point != null) {
            point.setResult(res);
        }
    }
}
