/*
 * Builds the SUMIFS worksheet function. The first argument is the sum range, followed by pairs of
 * a criteria range and a criterion. calculate keeps a byte flag for each cell of the sum range.
 * Each pair clears the flags of cells whose criteria cell fails, and a final pass uses
 * accumulateMatch to add the sum-range cells whose flag survived. Shape mismatches, wrongly typed
 * arguments and an even or too-small argument count all end in an invalid-value error cell.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SumIfsFunction extends FunctionBase {

    public SumIfsFunction() {
        super(FunctionEnums.FunctionGroup._fng_mathematics,
                FunctionEnums.FunctionId._fn_sumifs,
                new MutableString("SUMIFS"),
                ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general,
                3,
                255,
                new MutableString("The SUMIFS() function adds the cells specified by a given set of conditions or criteria."));
        rangeAware = true;
        acceptsArrays = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    /**
     * Returns sum plus the cell's numeric value when flags[index] is 1 and the cell is a number,
     * or a text value that WorksheetFunctions.evaluateBoolean with true accepts. Any other case,
     * including a null or empty cell, returns sum unchanged.
     */
    public double accumulateMatch(EvalContext ctx,
                                  Expression expr,
                                  double sum,
                                  byte[] flags,
                                  int index,
                                  NodeList nodes,
                                  ErrorState errors) {
        ValueTypes.CellType type;
        if (expr != null) {
            type = expr.getType(ctx, nodes);
        } else {
            type = ValueTypes.CellType._ct_empty;
        }
        return (type == ValueTypes.CellType._ct_text && WorksheetFunctions.evaluateBoolean(
                expr,
                ctx,
                true,
                nodes,
                errors) || type == ValueTypes.CellType._ct_number) && flags[index] == 1 ?
                sum + expr.getNumericValue(ctx, nodes, errors) : sum;
    }

    @Override
    public FunctionBase newInstance() {
        return new SumIfsFunction();
    }

    @Override
    public void calculate(EvalContext ctx, ArrayValue args, NodeList nodes) {
        int width = 1;
        int height = 1;
        // flags[k] stays 1 while cell k of the sum range meets every criterion checked so far
        byte[] flags = null;
        int flagCount = 1;
        Expression firstRange = null;
        Expression prev = null;
        double sum = 0.0;
        ErrorState errors = new ErrorState();
        Expression current;
        // The count must be odd and at least 3, meaning one sum range plus whole range/criterion
        // pairs. For example, 4 arguments leave a range without a criterion and fail at once.
        if (ArchiveCodec.countItems(args) >= 3 && ArchiveCodec.countItems(args) % 2 != 0) {
            int count = ArchiveCodec.countItems(args);
            for (int i = 0; i < count; i++) {
                current = (Expression)ArchiveCodec.itemAt2(args, i);
                // The sum range fixes width, height and the flag count. Every flag starts at 1,
                // meaning the cell matches until some criterion rejects it. A single cell
                // reference uses one flag with the default 1×1 size.
                if (i == 0) {
                    if (WorksheetFunctions.isArrayRange(current, ctx)) {
                        RangeReference range = (RangeReference)current;
                        width = range.getWidth(ctx);
                        height = range.getHeight(ctx);
                        flagCount = width * height;
                        flags = new byte[flagCount];
                        for (int k = 0; k < flagCount; k++) {
                            flags[k] = 1;
                        }
                        firstRange = current;
                    } else if (current != null && current instanceof CellRefEval) {
                        flags = new byte[1];
                        flags[0] = 1;
                        firstRange = current;
                    } else {
                        current = firstRange;
                        errors.setInvalidValue();
                        break;
                    }
                } else if (i % 2 != 0) {
                    if (WorksheetFunctions.isArrayRange(current, ctx)) {
                        RangeReference range = (RangeReference)current;
                        if (width != range.getWidth(ctx) || height != range.getHeight(ctx)) {
                            current = firstRange;
                            errors.setInvalidValue();
                            break;
                        }
                    } else if (current != null && current instanceof CellRefEval) {
                        if (width != 1 || height != 1) {
                            current = firstRange;
                            errors.setInvalidValue();
                            break;
                        }
                    } else {
                        current = firstRange;
                        errors.setInvalidValue();
                        break;
                    }
                } else {
                    if (WorksheetFunctions.isArrayRange(current, ctx)) {
                        current = firstRange;
                        errors.setInvalidValue();
                        break;
                    }
                    if (prev == null || current == null) {
                        errors.setInvalidValue();
                        current = firstRange;
                        break;
                    }
                    Criterion criterion = CountIfFunction.buildCellCriteria(ctx, current);
                    // Flags are only ever cleared, never set back, so a cell keeps flag 1 only if
                    // every pair so far accepted it. This gives the AND across all conditions.
                    if (WorksheetFunctions.isArrayRange(prev, ctx)) {
                        int d1 = prev.getCellCount(ctx);
                        for (int k = 0; k < d1; k++) {
                            Expression expression = WorksheetFunctions.dereferenceAt(prev, k, ctx);
                            if (!criterion.evaluate(ctx, expression, nodes)) {
                                flags[k] = 0;
                            }
                        }
                    } else if (!criterion.evaluate(ctx, prev, nodes)) {
                        flags[0] = 0;
                    }
                    if (criterion != null) {
                        criterion.dispose();
                    }
                }
                // prev always holds the argument just processed. An even position therefore pairs
                // with the odd position immediately before it.
                prev = current;
            }
            // After the loop, current points back at the sum range for the summing pass below,
            // whatever argument the loop ended on.
            current = firstRange;
        } else {
            errors.setInvalidValue();
            current = null;
            flagCount = 1;
            flags = null;
        }
        if (!errors.hasError()) {
            // For example, SUMIFS(A1:A3, B1:B3, ">1") where B holds 1, 2 and 3 leaves flags 0, 1,
            // 1, so only A2 and A3 are added.
            if (WorksheetFunctions.isArrayRange(current, ctx)) {
                int d1 = current.getCellCount(ctx);
                // A cell count that differs from the flag count would index flags out of step, so
                // it is reported as invalid value instead.
                if (d1 == flagCount) {
                    for (int k = 0; k < d1; k++) {
                        Expression expression = WorksheetFunctions.dereferenceAt(current, k, ctx);
                        sum = accumulateMatch(ctx, expression, sum, flags, k, nodes, errors);
                    }
                } else {
                    errors.setInvalidValue();
                }
            } else if (current != null && current instanceof CellRefEval && flagCount == 1) {
                sum = accumulateMatch(ctx, current, 0.0, flags, 0, nodes, errors);
            } else {
                errors.setInvalidValue();
            }
        }
        // Errors raised while reading cells inside accumulateMatch also end here as an error cell,
        // discarding the partial sum.
        if (!errors.hasError()) {
            this.result = new NumericFormat(null, sum, false);
        } else {
            this.result = new ErrorValueCell(null, errors.getError());
        }
        if (errors != null) {
            errors.dispose();
        }
    }

}
