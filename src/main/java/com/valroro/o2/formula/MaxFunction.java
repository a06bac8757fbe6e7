/*
 * Computes MAX over any number of arguments, walking each one by its kind: range references cell
 * by cell, array operands element by element, single cell references, and direct values. A running
 * maximum is seeded by the first counted value, so the starting 0 only survives when nothing is
 * counted. The first error found stops the whole scan and becomes the result instead of a number.
 * evaluate stores the outcome in result and resultType for the caller.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MaxFunction extends FunctionBase {
    /**
     * When true, the range and single-cell branches also count cell types other than number, empty
     * and text. Text cells are skipped either way, and MaxFunction itself keeps this false.
     */
    public boolean includeText = false;

    public MaxFunction() {
        super(
            FunctionEnums.FunctionGroup._fng_mathematics,
            FunctionEnums.FunctionId._fn_max,
            new MutableString("MAX"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            Integer.MAX_VALUE,
            new MutableString(
                "The MAX() function returns the largest value in a set of values. Ignores logical values and text.")
        );

        this.rangeAware = true;
        this.argMatch = FunctionEnums.ArgMatch._faes_use;
        this.allowEmpty = false;
        this.includeText = false;
    }

    /**
     * Lets a variant supply its own id, name and description while keeping the same argument
     * limits and flags; includeText still starts false here.
     */
    public MaxFunction(FunctionEnums.FunctionId functionId, MutableString name, MutableString desc) {
        super(
            FunctionEnums.FunctionGroup._fng_mathematics,
            functionId,
            name,
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            Integer.MAX_VALUE,
            desc
        );

        this.rangeAware = true;
        this.argMatch = FunctionEnums.ArgMatch._faes_use;
        this.allowEmpty = false;
        this.includeText = false;
    }

    /**
     * Returns a fresh MaxFunction, so field values set on this instance, such as includeText, are
     * not carried over.
     */
    @Override
    public FunctionBase copy() {
        return new MaxFunction();
    }

    @Override
    public ArgList createEvaluator(EvalContext ctx, ArrayValue args, int argErrorCode) {
        return new MinMaxEvaluator(this, args);
    }

    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList vars) {
        // One ErrorState is shared by every conversion in the scan and released at the end.
        ErrorState errors = new ErrorState();
        double max = 0;
        FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_no_error;
        // Marks that no value has been counted yet. The first counted value replaces the initial 0
        // instead of being compared with it, so arguments -5 and -2 give -2, not 0, while a range
        // of only empty cells gives 0.
        boolean first = true;

        int countItems = ArchiveCodec.countItems(args);
        for (int itemIndex = 0; itemIndex < countItems; itemIndex++) {
            Expression operand = (Expression) ArchiveCodec.itemAt2(args, itemIndex);
            // An error cell records its code and ends the cell loop, so the first error cell
            // in the range wins. The check after the operand then stops the whole scan.
            if (operand instanceof RangeReference) {
                int cellCount = operand.getCellCount(ctx);
                for (int i = 0; i < cellCount; i++) {
                    Expression node = null;
                    EvalContext location = null;
                    FormulaCell3 cell = ((RangeReference) operand).cellAtIndex(i, ctx, errors);
                    if (cell != null) {
                        location = cell.location;
                    }
                    if (cell != null) {
                        node = cell.getNode(vars);
                    }

                    ValueTypes.CellType valueType = WorksheetFunctions.typeOfValue(node, location, vars);
                    if (valueType == ValueTypes.CellType._ct_error_value) {
                        error = node.getError(location, vars);
                        break;
                    } else if (valueType != ValueTypes.CellType._ct_empty && valueType != ValueTypes.CellType._ct_text
                        && (valueType == ValueTypes.CellType._ct_number || includeText)) {
                        // Only number cells, or with includeText other non-empty non-text types,
                        // reach this conversion. A conversion error ends the cell loop the same
                        // way an error cell does.
                        double value = WorksheetFunctions.doubleValueOf(node, cell.location, vars, errors);
                        if (errors.hasError()) {
                            error = errors.getError();
                            break;
                        }
                        if (first) {
                            first = false;
                            max = value;
                        } else {
                            max = MathUtil.max(max, value);
                        }
                    }
                }
            } else if (operand instanceof ArrayOperand) {
                // Array elements are not filtered by type. Everything that is not an error value
                // goes to doubleValueOf, so an element that cannot be converted sets an error and
                // ends the scan.
                ArrayOperand array = (ArrayOperand) operand;
                int cellCount = array.elementCount(ctx);
                for (int i = 0; i < cellCount; i++) {
                    Expression node = array.elementAt(i, ctx, errors);
                    ValueTypes.CellType valueType = WorksheetFunctions.typeOfValue(node, ctx, vars);
                    if (valueType == ValueTypes.CellType._ct_error_value) {
                        error = node.getError(ctx, vars);
                        break;
                    } else {
                        double value = WorksheetFunctions.doubleValueOf(node, ctx, vars, errors);
                        if (errors.hasError()) {
                            error = errors.getError();
                            break;
                        }
                        if (first) {
                            first = false;
                            max = value;
                        } else {
                            max = MathUtil.max(max, value);
                        }
                    }
                }
            } else if (operand instanceof CellRefEval) {

                // A single reference needs no break: an error here is left in error and caught by
                // the check after the operand.
                Expression node = null;
                EvalContext location = null;
                FormulaCell3 cell = ((CellRefEval) operand).findTarget(ctx, errors);
                if (cell != null) {
                    location = cell.location;
                }
                if (cell != null) {
                    node = cell.getNode(vars);
                }

                ValueTypes.CellType valueType = WorksheetFunctions.typeOfValue(node, location, vars);
                if (valueType == ValueTypes.CellType._ct_error_value) {
                    error = node.getError(location, vars);
                } else if (valueType != ValueTypes.CellType._ct_empty && valueType != ValueTypes.CellType._ct_text
                    && (valueType == ValueTypes.CellType._ct_number || includeText)) {
                    double value = WorksheetFunctions.doubleValueOf(node, cell.location, vars, errors);
                    if (errors.hasError()) {
                        error = errors.getError();
                    } else if (first) {
                        first = false;
                        max = value;
                    } else {
                        max = MathUtil.max(max, value);
                    }
                }
            } else {
                // For direct arguments, a text value is accepted only when evaluateBoolean, with
                // false as its default, returns true; it is then converted like any other
                // non-empty value. Otherwise it yields the invalid-value error. Empty values are
                // skipped.
                ValueTypes.CellType valueType = WorksheetFunctions.typeOfValue(operand, ctx, vars);
                if (valueType == ValueTypes.CellType._ct_error_value) {
                    error = operand.getError(ctx, vars);
                } else if (valueType == ValueTypes.CellType._ct_text
                    && !WorksheetFunctions.evaluateBoolean(operand, ctx, false, vars, errors)) {
                    error = FunctionEnums.WseResult._wse_invalid_value;
                } else if (valueType != ValueTypes.CellType._ct_empty) {
                    double value = WorksheetFunctions.doubleValueOf(operand, ctx, vars, errors);
                    if (!errors.hasError()) {
                        if (first) {
                            first = false;
                            max = value;
                        } else {
                            max = MathUtil.max(max, value);
                        }
                    } else {
                        error = errors.getError();
                    }
                }
            }

            // Stops at the first operand that produced an error, so later arguments are never
            // evaluated.
            if (error != FunctionEnums.WseResult._wse_no_error) {
                break;
            }
        }

        // The result is a number holding max, or an ErrorValueCell carrying the first error code
        // met.
        if (error == FunctionEnums.WseResult._wse_no_error) {
            this.result = new NumericFormat(null, max, false);
        } else {
            this.result = new ErrorValueCell(null, error);
        }

        // resultType is read back from the stored result, so callers see whichever of the two was
        // built.
        resultType = this.result.getType(null, vars);
        if (errors != null) {
            errors.release();
        }
    }
}
