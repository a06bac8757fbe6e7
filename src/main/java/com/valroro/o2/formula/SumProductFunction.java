/*
 * Builds the SUMPRODUCT worksheet function, which multiplies corresponding elements of equally
 * shaped arguments and adds the products. calculate makes two passes over the arguments. The first
 * resolves each argument, rejects invalid kinds and checks that every shape equals the first. The
 * second resolves each argument again and folds its cells into one products array. The
 * enter-context overrides supply the FunctionContext used when the function is entered.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SumProductFunction extends FunctionBase {

    public SumProductFunction() {
        super(FunctionEnums.FunctionGroup._fng_mathematics,
                FunctionEnums.FunctionId._fn_sumproduct,
                new MutableString("SUMPRODUCT"),
                ValueTypes.CellType._ct_invalid,
                ValueTypes.DataType._dt_general,
                1,
                Integer.MAX_VALUE,
                new MutableString("The SUMPRODUCT() function returns the sum of the products of corresponding values."));
        rangeAware = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance() {
        return new SumProductFunction();
    }

    /**
     * Wraps the incoming context in a new FunctionContext flagged with TriState._true.
     */
    @Override
    public FunctionContext enterContext(FunctionContext ctx) {
        return new FunctionContext(ctx, Constants.TriState._true);
    }

    @Override
    public void calculate(EvalContext ctx, ArrayValue args, NodeList nodes) {
        FunctionEnums.WseResult status = FunctionEnums.WseResult._wse_no_error;
        ErrorState errors = new ErrorState();
        // the first argument fixes the dimensions; every later one must match them
        int rows = -1;
        int cols = -1;
        int count = ArchiveCodec.countItems(args);
        for (int i = 0; i < count; i++) {
            Expression arg = (Expression)ArchiveCodec.itemAt2(args, i);
            Expression evaluated = null;
            if (arg != null) {
                evaluated = arg.resolveCopy(ctx, nodes);
            }
            // A null argument, or one that resolves to null, fails the whole call with invalid
            // value.
            if (evaluated != null) {
                int rb, cb;
                int ra = evaluated.getWidth(ctx);
                int rc = evaluated.getHeight(ctx);
                ValueTypes.CellType type = evaluated.getType(ctx, nodes);
                // References and arrays pass unless they are a single empty or error cell. Larger
                // ones may contain empty or non-numeric cells, which count as 0 in the second
                // pass.
                if (evaluated instanceof RangeReference || evaluated instanceof CellRefEval || evaluated instanceof ArrayOperand) {
                    if (ra == 1 && rc == 1 && (type == ValueTypes.CellType._ct_empty || type == ValueTypes.CellType._ct_error_value)) {
                        status = FunctionEnums.WseResult._wse_invalid_value;
                    }
                } else if (type == ValueTypes.CellType._ct_error_value) {
                    status = evaluated.getError(ctx, nodes);
                } else if (type != ValueTypes.CellType._ct_number) {
                    status = FunctionEnums.WseResult._wse_invalid_value;
                }
                // The sentinel -1 marks that no argument has been seen yet. After the first one,
                // any difference in width or height sets invalid value and the loop stops.
                if (rows != -1 || cols != -1) {
                    if (ra == rows && rc == cols) {
                        rb = cols;
                        cb = rows;
                    } else {
                        status = FunctionEnums.WseResult._wse_invalid_value;
                        rb = cols;
                        cb = rows;
                    }
                } else {
                    rb = rc;
                    cb = ra;
                }
                // rows ends up holding the first argument's width and cols its height. The checks
                // above compare later widths with rows and later heights with cols accordingly.
                rows = cb;
                cols = rb;
            } else {
                status = FunctionEnums.WseResult._wse_invalid_value;
            }
            // The first-pass copy is disposed at once. The second pass resolves each argument
            // afresh.
            if (evaluated != null) {
                evaluated.dispose();
                evaluated = null;
            }
            if (status != FunctionEnums.WseResult._wse_no_error) {
                if (evaluated != null) {
                    evaluated.dispose();
                }
                break;
            }
        }
        double total;
        if (status == FunctionEnums.WseResult._wse_no_error) {
            int arraySize = rows * cols;
            double[] products = new double[arraySize];
            int count2 = ArchiveCodec.countItems(args);
            for (int i = 0; i < count2; i++) {
                Expression arg = (Expression)ArchiveCodec.itemAt2(args, i);
                Expression evaluated = null;
                if (arg != null) {
                    evaluated = arg.resolveCopy(ctx, nodes);
                }
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        // The first pass has already rejected any argument that resolved to null,
                        // so this loop relies on resolveCopy returning a value again.
                        Expression cell = evaluated.getCellAt(c, r, ctx, errors);
                        ValueTypes.CellType type = cell != null ? cell.getType(ctx, nodes) : ValueTypes.CellType._ct_invalid;
                        double value;
                        // Cells that are not numbers, or are missing, contribute 0. That zeroes
                        // the product for their whole position.
                        if (type == ValueTypes.CellType._ct_number) {
                            value = cell.getNumberValue(ctx, nodes, errors);
                        } else {
                            value = 0.0;
                        }
                        int index = r * cols + c;
                        // The first argument seeds the products array, and each later argument
                        // multiplies into it element by element.
                        if (i == 0) {
                            products[index] = value;
                        } else {
                            products[index] = value * products[index];
                        }
                    }
                }
                if (evaluated != null) {
                    evaluated.dispose();
                }
            }
            // For example, {1,2,3} and {4,5,6} give products 4, 10 and 18, for a total of 32.
            total = 0.0;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int index = r * cols + c;
                    total += products[index];
                }
            }
        } else {
            total = 0.0;
        }
        if (status == FunctionEnums.WseResult._wse_no_error) {
            this.result = new NumericFormat(null, total, false);
        } else {
            this.result = new ErrorValueCell(null, status);
        }
        resultType = this.result.getType(ctx, nodes);
        if (errors != null) {
            errors.dispose();
        }
    }

    /**
     * Unlike enterContext, this returns defaultContext(ctx) and does not create a flagged context.
     */
    @Override
    public FunctionContext enterContextOrDefault(FunctionContext ctx) {
        return defaultContext(ctx);
    }

}
