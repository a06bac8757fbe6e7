/*
 * Builds the SUMIF worksheet function. It checks each cell of a criteria range against one
 * criterion and totals the numeric cells that match, taken either from the criteria range itself
 * or from a sum range aligned to it. calculate validates the argument kinds and works out the scan
 * bounds. It then calls addCellIfMatch once per cell, sharing one MutableDouble accumulator and
 * one ErrorState across the calls. The criterion comes from a CriteriaFunction built over the same
 * argument array, which createNode also returns.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SumIfFunction extends FunctionBase {

    public SumIfFunction() {
        super(FunctionEnums.FunctionGroup._fng_mathematics,
                FunctionEnums.FunctionId._fn_sumif,
                new MutableString("SUMIF"),
                ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general,
                2,
                3,
                new MutableString("The SUMIF() function sums the values that match a given criteria."));
        rangeAware = true;
        acceptsArrays = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new SumIfFunction();
    }

    @Override
    public ArgList createNode(EvalContext ctx, ArrayValue args, int index) {
        return new CriteriaFunction(ctx, this, args);
    }

    /**
     * The ranges at index 0 and 2 are matched with _faes_use. The criterion at index 1, and any
     * other index, gets _faes_lookup_strict.
     */
    @Override
    public FunctionEnums.ArgMatch argMatch(Expression arg, int index) {
        FunctionEnums.ArgMatch initial = FunctionEnums.ArgMatch._faes_invalid;
        return index != 0 && index != 2 ? FunctionEnums.ArgMatch._faes_lookup_strict : FunctionEnums.ArgMatch._faes_use;
    }

    /**
     * Tests one criteria cell and, if it matches, adds the corresponding value cell to sum.
     * Without a sum range, the matching cell is its own value. Only number cells are added, and a
     * null sum makes the call a no-op apart from evaluating the criterion.
     */
    public void addCellIfMatch(SheetModel sheet,
                               EvalContext ctx,
                               Criterion result,
                               int row,
                               int col,
                               boolean hasSumRange,
                               int sumRow,
                               int sumCol,
                               MutableDouble sum,
                               NodeList nodes,
                               ErrorState errors) {
        // Temporary references are built for each cell tested and disposed before returning, so no
        // reference outlives the call.
        CellRefEval criteriaCell = new CellRefEval(null, sheet, false, col, row, true, true, false);
        if (result.evaluate(ctx, criteriaCell, nodes)) {
            CellRefEval valueCell;
            CellRefEval tmp2 = null;
            if (hasSumRange) {
                CellRefEval sumCell = new CellRefEval(null, sheet, false, sumCol, sumRow, true, true, false);
                tmp2 = sumCell;
                valueCell = sumCell;
            } else {
                valueCell = criteriaCell;
            }
            if (valueCell.getType(ctx, nodes) == ValueTypes.CellType._ct_number) {
                double h = valueCell.getNumberValue(ctx, nodes, errors);
                if (sum != null) {
                    sum.set(h + sum.get());
                }
            }
            if (tmp2 != null) {
                tmp2.dispose();
            }
        }
        if (criteriaCell != null) {
            criteriaCell.dispose();
        }
    }

    @Override
    public void calculate(EvalContext ctx, ArrayValue args, NodeList nodes) {
        // Invalid value is the default status. If neither the argument checks nor the ErrorState
        // supply a more specific error, a missing result falls back to this.
        FunctionEnums.WseResult status = FunctionEnums.WseResult._wse_invalid_value;
        Expression criteriaRange = (Expression)ArchiveCodec.itemAt2(args, 0);
        Expression criteria = (Expression)ArchiveCodec.itemAt2(args, 1);
        // The third argument is optional and is read with itemAt rather than itemAt2. When it is
        // null, matching cells are summed from the criteria range itself.
        Expression sumRange = (Expression)ArchiveCodec.itemAt(args, 2);
        if (!(criteriaRange instanceof CellRefEval) && !(criteriaRange instanceof RangeReference)) {
            status = FunctionEnums.WseResult._wse_invalid_args;
        } else if (sumRange != null && !(sumRange instanceof CellRefEval) && !(sumRange instanceof RangeReference)) {
            status = FunctionEnums.WseResult._wse_invalid_args;
        } else {
            boolean hasSum = false;
            int sumCol = 0;
            int sumRow = 0;
            // Only the sum range's top-left corner is read. Its extent is ignored, and the scanned
            // shape always comes from the criteria range.
            if (sumRange != null) {
                hasSum = true;
                sumRow = ((CellRef3)sumRange).getRow(ctx);
                sumCol = ((CellRef3)sumRange).getCol(ctx);
            }
            WorksheetFunctions.dereference(criteria, ctx);
            ErrorState errors = new ErrorState();
            int startRow = ((CellRef3)criteriaRange).getRow(ctx);
            int endRow = ((CellRef3)criteriaRange).getRowWithContext(ctx);
            int startCol = ((CellRef3)criteriaRange).getCol(ctx);
            int endCol = ((CellRef3)criteriaRange).getColWithContext(ctx);
            SheetModel sheet = ((CellRef3)criteriaRange).getSheet2();
            // Both end bounds are clipped to the sheet's used rows and maximum column, so a
            // whole-column criteria range does not scan empty rows past the data. If the start
            // lies beyond the clip, the loops do not run and the sum stays 0.
            int rowLimit = sheet.getUsedRowCount();
            int colLimit = sheet.getMaxColumn();
            int lastRow = MathUtil.min(endRow, rowLimit);
            int lastCol = MathUtil.min(endCol, colLimit);
            CriteriaFunction criteriaFn = new CriteriaFunction(ctx, this, args);
            Criterion criterion = criteriaFn.result;
            MutableDouble sum = new MutableDouble(0.0);
            // Each criteria cell maps to the sum cell at the same offset from the sum corner. For
            // example, a criteria range starting at row 2 and a sum range starting at row 5 pair
            // criteria row 3 with sum row 6.
            for (int row = startRow; row <= lastRow; row++) {
                for (int col = startCol; col <= lastCol; col++) {
                    addCellIfMatch(sheet,
                            ctx,
                            criterion,
                            row,
                            col,
                            hasSum,
                            sumRow + row - startRow,
                            sumCol + col - startCol,
                            sum,
                            nodes,
                            errors);
                }
            }
            // Any error recorded while reading cells replaces the sum with that error.
            if (!errors.hasError()) {
                this.result = new NumericFormat(null, sum.get(), false);
            } else {
                status = errors.getError();
            }
            if (criteriaFn != null) {
                criteriaFn.dispose();
            }
            if (errors != null) {
                errors.dispose();
            }
        }
        // This covers the argument-kind failures, which never set a result, and the ErrorState
        // failure path.
        if (this.result == null) {
            this.result = new ErrorValueCell(null, status);
        }
        resultType = this.result.getType(ctx, nodes);
    }

}
