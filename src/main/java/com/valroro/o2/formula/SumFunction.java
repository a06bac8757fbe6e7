/*
 * Builds the SUM worksheet function: it adds the numbers found in its arguments and produces
 * either a numeric result or an error cell. calculate resolves each argument in turn and handles
 * it as one of four kinds: a single cell reference, a range, an array operand or a plain value.
 * Numbers are added in every case, but logical and text values are counted only when they are
 * written directly as arguments. formatFor separately picks a display format from the first
 * argument that carries a non-general one.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SumFunction extends FunctionBase {

    public SumFunction() {
        super(FunctionEnums.FunctionGroup._fng_mathematics,
                FunctionEnums.FunctionId._fn_sum,
                new MutableString("SUM"),
                ValueTypes.CellType._ct_invalid,
                ValueTypes.DataType._dt_general,
                1,
                Integer.MAX_VALUE,
                new MutableString("The SUM() function adds all the numbers in a range of cells."));
        rangeAware = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance() {
        return new SumFunction();
    }

    /**
     * Scans the arguments in order and returns the first sheet-range format whose data type is not
     * general. General formats found along the way are disposed. Returns null when no argument has
     * a specific format, including when there are no arguments.
     */
    @Override
    public FormatSpec formatFor(ArrayValue args, EvalContext ctx) {
        int count = ArchiveCodec.countItems(args);
        for (int i = 0; i < count; i++) {
            Expression arg = (Expression)ArchiveCodec.itemAt2(args, i);
            if (arg != null) {
                FormatSpec value = arg.getSheetRange(ctx);
                // A general format says nothing useful, so the scan keeps looking. Only a specific
                // format ends it, and ownership of that format passes to the caller.
                if (value != null && value.getType() != ValueTypes.DataType._dt_general) {
                    return value;
                }
                if (value != null) {
                    value.dispose();
                }
            }
        }
        return null;
    }

    @Override
    public void calculate(EvalContext ctx, ArrayValue args, NodeList nodes) {
        // The while loop walks the arguments by idx and leaves as soon as an argument sets a
        // non-success status. Later arguments are then never resolved.
        FunctionEnums.WseResult status = FunctionEnums.WseResult._wse_no_error;
        ErrorState errors = new ErrorState();
        double sum = 0.0;
        int count = ArchiveCodec.countItems(args);
        int idx = 0;
        while (true) {
            if (idx < count) {
                Expression arg = (Expression)ArchiveCodec.itemAt2(args, idx);
                // The test runs on the unresolved argument. It records whether the argument was
                // written as a cell reference, because such an argument must not have its logical
                // or text value counted in the scalar branch below.
                boolean isEmptyMarker = arg instanceof CellRefEval;
                Expression evaluated = null;
                if (arg != null) {
                    evaluated = arg.resolveCopy(ctx, nodes);
                }
                // A lone cell reference adds the cell's value only if it is a number. A missing
                // target cell is treated as empty and adds nothing.
                if (evaluated instanceof CellRefEval) {
                    FormulaCell3 cell = ((CellRefEval)evaluated).findTarget(ctx, errors);
                    ValueTypes.CellType type;
                    if (cell != null) {
                        type = cell.computeValueType(nodes);
                    } else {
                        type = ValueTypes.CellType._ct_empty;
                    }
                    if (type == ValueTypes.CellType._ct_number) {
                        sum += cell.evaluateNumberIn(nodes, errors);
                    } else if (type == ValueTypes.CellType._ct_error_value) {
                        // Unlike the range branch, this assignment takes the cell's error
                        // unconditionally. That is harmless, because status can only be the
                        // success value at this point.
                        status = cell.getErrorIn(nodes);
                    }
                } else if (evaluated instanceof RangeReference) {
                    int count2 = evaluated.getCellCount(ctx);
                    for (int j = 0; j < count2; j++) {
                        FormulaCell3 cell = (
                                (RangeReference)evaluated)
                                .cellAtIndex(j, ctx, errors);
                        ValueTypes.CellType type;
                        if (cell != null) {
                            type = cell.computeValueType(nodes);
                        } else {
                            type = ValueTypes.CellType._ct_empty;
                        }
                        if (type == ValueTypes.CellType._ct_number) {
                            sum += cell.evaluateNumberIn(nodes, errors);
                            continue;
                        }
                        // Only the first error cell in the range sets status. The loop still runs
                        // over the remaining cells, and the outer loop then stops after this
                        // argument.
                        status = type == ValueTypes.CellType._ct_error_value && status == FunctionEnums.WseResult._wse_no_error ? cell.getErrorIn(nodes) : status;
                    }
                } else if (evaluated instanceof ArrayOperand) {
                    int count2 = evaluated.getCellCount(ctx);
                    for (int j = 0; j < count2; j++) {
                        Expression item = evaluated.getCellByIndex(j, ctx, errors);
                        ValueTypes.CellType type;
                        if (item != null) {
                            type = item.getType(ctx, nodes);
                        } else {
                            type = ValueTypes.CellType._ct_empty;
                        }
                        if (type == ValueTypes.CellType._ct_number) {
                            sum += WorksheetFunctions.doubleValueOf(item, ctx, nodes, errors);
                            continue;
                        }
                        status =
                                type != ValueTypes.CellType._ct_text ?
                                        (type != ValueTypes.CellType._ct_logical ?
                                                (type == ValueTypes.CellType._ct_error_value && status == FunctionEnums.WseResult._wse_no_error ?
                                                        item.getError(ctx, nodes) : status) : status) : status;
                    }
                } else {
                    // A plain value, such as a literal or the result of a nested expression, is
                    // checked for its own type. A null resolution counts as empty and adds
                    // nothing.
                    ValueTypes.CellType type;
                    if (evaluated != null) {
                        type = evaluated.getType(ctx, nodes);
                    } else {
                        type = ValueTypes.CellType._ct_empty;
                    }
                    if (type == ValueTypes.CellType._ct_number) {
                        sum += WorksheetFunctions.doubleValueOf(evaluated, ctx, nodes, errors);
                    } else if (!isEmptyMarker) {
                        // Values typed directly as arguments are converted. A logical adds its
                        // numeric form. A text value adds its numeric form only when
                        // WorksheetFunctions.evaluateBoolean with false accepts it; otherwise the
                        // whole SUM fails with invalid value.
                        if (type == ValueTypes.CellType._ct_logical) {
                            sum += WorksheetFunctions.doubleValueOf(evaluated, ctx, nodes, errors);
                        } else if (type == ValueTypes.CellType._ct_text) {
                            if (WorksheetFunctions.evaluateBoolean(evaluated, ctx, false, nodes, errors)) {
                                sum += WorksheetFunctions.doubleValueOf(evaluated, ctx, nodes, errors);
                            } else {
                                status = FunctionEnums.WseResult._wse_invalid_value;
                            }
                        }
                    }
                }
                // Each resolved copy is disposed before the error check, so an argument that fails
                // is still released.
                if (evaluated != null) {
                    evaluated.dispose();
                }
                if (status != FunctionEnums.WseResult._wse_no_error) break;
                idx++;
                continue;
            }
            break;
        }
        // For example, a range holding 1, a text cell and 2 gives 3, because the text cell is
        // skipped. A range containing an error cell yields that error instead of any partial sum.
        if (status == FunctionEnums.WseResult._wse_no_error) {
            this.result = new NumericFormat(null, sum, false);
        } else {
            this.result = new ErrorValueCell(null, status);
        }
        resultType = this.result.getType(ctx, nodes);
        if (errors != null) {
            errors.dispose();
        }
    }

}
