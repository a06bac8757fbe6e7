/*
 * Implements INDEX: given an array or reference with row and column numbers, evaluate returns a
 * single cell, a whole row or column, or the entire first argument. A reference argument
 * (CellRefEval or RangeReference) yields a new reference offset from the range's start cell. Other
 * values are copied out cell by cell through getCellAt, or collected into an ArrayOperand. The
 * outcome is stored in the inherited result field with its resultType; an empty result becomes the
 * number 0, and no result becomes an ErrorValueCell. createArgList supplies an IndexCalc for the
 * arguments.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class IndexFunction extends FunctionBase {
    public IndexFunction() {
        super(FunctionGroup._fng_general, FunctionId._fn_index, new MutableString("INDEX"),
                CellType._ct_invalid, DataType._dt_general, 2, 4,
                new MutableString(
                        "The INDEX() function returns a value or reference of the cell at the intersection "
                                + "of the particular row and column in a given range."));

        acceptsArrays = true;
        argMatch = ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance() {
        return new IndexFunction();
    }

    @Override
    public ArgList createArgList(EvalContext role, ArrayValue expressions, int dataType) {
        return new IndexCalc(this, expressions);
    }

    @Override
    public void evaluate(EvalContext evalRole, ArrayValue expressions, NodeList allFuncs) {
        // Evaluation starts as an error; the local error code is used only if this.result is still
        // null at the end.
        resultType = CellType._ct_error_value;
        WseResult result = WseResult._wse_invalid_value;
        ErrorState errorState = new ErrorState();
        Expression arrayArg = (Expression) ArchiveCodec.itemAt2(expressions, 0);
        Expression rowArg = (Expression) ArchiveCodec.itemAt2(expressions, 1);
        Expression colArg = (Expression) ArchiveCodec.itemAt(expressions, 2);
        // With no first argument both bounds are 0, so any positive index falls through to
        // invalid-ref.
        int heightArg = ((arrayArg != null) ? arrayArg.getHeight(evalRole) : 0);
        int widthArg = ((arrayArg != null) ? arrayArg.getWidth(evalRole) : 0);
        // The casts truncate toward zero, e.g. 2.9 becomes row 2.
        int resultRow = (int) WorksheetFunctions.doubleValueOf(rowArg, evalRole, allFuncs, errorState);
        int resultColumn = (int) WorksheetFunctions.doubleValueOf(colArg, evalRole, allFuncs, errorState);

        // A negative row or column skips every branch, leaving the default invalid-value error.
        if (resultRow >= 0 && resultColumn >= 0) {
            // Indices are 1-based, so a value equal to the bound is accepted, and 0 means a whole
            // row or column.
            if (resultRow <= widthArg && resultColumn <= heightArg) {
                if ((arrayArg instanceof CellRefEval)
                        || (arrayArg instanceof RangeReference)) {
                    // Since && binds tighter than ||, an omitted row argument on a range wider
                    // than 1, or an omitted column argument on one taller than 1, gives
                    // invalid-ref.
                    if ((rowArg == null) && widthArg > 1
                            || (colArg == null) && heightArg > 1) {
                        result = WseResult._wse_invalid_ref;
                    } else {
                        CellRef3 ref = (CellRef3) arrayArg;
                        SheetModel sheet = ref.getSheet2();
                        int sr = ref.computeRow(evalRole);
                        int sc = ref.computeCol(evalRole);
                        boolean colAbs = ref.getColAbsolute();
                        boolean rowAbs = ref.getRowAbsolute();

                        if (resultColumn == 0) {
                            if (resultRow != 0 && widthArg != 1) {
                                if (heightArg == 1) {
                                    // The row offset is 1-based, e.g. a start row of 5 with
                                    // resultRow 3 gives row 7 (5 + 3 - 1).
                                    this.result = new CellRefEval(null, sheet, false,
                                            sc, sr + resultRow - 1, colAbs, rowAbs, false);
                                } else {
                                    // Reached only when heightArg is above 1, so the reference is
                                    // handled as a range and its end row is carried over.
                                    RangeReference rangeArg = (RangeReference) ref;
                                    int endRow = rangeArg.getEndRow(evalRole);
                                    boolean colRel = rangeArg.isColumnRelative();
                                    boolean rowRel = rangeArg.isRowRelative();
                                    this.result = new RangeReference(null, sheet, false,
                                            sc, sr + resultRow - 1, endRow, sr + resultRow - 1,
                                            colAbs, rowAbs, colRel, rowRel, false);
                                }
                            } else {
                                // A row of 0, or a width of 1, with column 0 returns a copy of the
                                // whole reference.
                                this.result = (((ref == null) ? null : (CellRef3) ref.copy()));
                            }
                        } else if (resultRow == 0 && widthArg > 1) {
                            // A column index with row 0 on a range wider than 1 selects a whole
                            // column, keeping the range's end column.
                            RangeReference rangeArg = (RangeReference) ref;
                            int endCol = rangeArg.getEndColumn(evalRole);
                            boolean colRel = rangeArg.isColumnRelative();
                            boolean rowRel = rangeArg.isRowRelative();
                            this.result = new RangeReference(null, sheet, false,
                                    sc + resultColumn - 1, sr, sc + resultColumn - 1, endCol,
                                    colAbs, rowAbs, colRel, rowRel, false);
                        } else {
                            // Both indices are nonzero, giving one cell, e.g. start column 2,
                            // start row 4, column 2, row 3 gives column 3, row 6.
                            this.result = new CellRefEval(null, sheet, false,
                                    sc + resultColumn - 1, sr + resultRow - 1, colAbs, rowAbs, false);
                        }
                    }
                } else if (resultColumn == 0) {
                    if (resultRow == 0 || widthArg == 1) {
                        // Text and boolean constants are not copied here; result stays null, so
                        // they end as the invalid-value error.
                        if (!(arrayArg instanceof TextConstant)
                                && !(arrayArg instanceof BooleanFormat)) {
                            this.result = ((arrayArg == null) ? null
                                    : arrayArg.copy());
                        }
                    } else if (heightArg == 1) {
                        // getCellAt is called twice, once for the null test and once to copy the
                        // cell.
                        this.result = (((arrayArg.getCellAt(0, resultRow - 1,
                                evalRole, errorState) == null) ? null
                                        : arrayArg
                                                .getCellAt(0, resultRow - 1, evalRole, errorState)
                                                .copy()));
                    } else {
                        // Builds one row holding heightArg cells read along xx at row resultRow -
                        // 1, using newInstance rather than copy.
                        NodeList outerRows = ArchiveCodec.getDefaultState();
                        NodeList currentRow = ArchiveCodec.getDefaultState();

                        ArchiveCodec.appendItem(outerRows, (BaseValue) currentRow, false);

                        for (int xx = 0; xx < heightArg; ++xx) {
                            ArchiveCodec.appendItem(currentRow, arrayArg
                                    .getCellAt(xx, resultRow - 1, evalRole, errorState)
                                    .newInstance(), false);
                        }

                        this.result = new ArrayOperand(null, outerRows, true);
                    }
                } else if (resultRow == 0 && widthArg > 1) {
                    NodeList outerRows = ArchiveCodec.getDefaultState();

                    // Each iteration adds its own one-cell row, so the array is widthArg rows tall
                    // and one column wide.
                    for (int xx = 0; xx < widthArg; ++xx) {
                        NodeList currentRow = ArchiveCodec.getDefaultState();

                        ArchiveCodec.appendItem(outerRows, (BaseValue) currentRow, false);
                        ArchiveCodec.appendItem(currentRow, arrayArg
                                .getCellAt(resultColumn - 1, xx, evalRole, errorState)
                                .newInstance(), false);
                    }

                    this.result = new ArrayOperand(null, outerRows, true);
                } else {
                    this.result = (((arrayArg.getCellAt(resultColumn - 1, resultRow - 1,
                            evalRole, errorState) == null) ? null
                                    : arrayArg
                                            .getCellAt(resultColumn - 1, resultRow - 1, evalRole,
                                                    errorState)
                                            .copy()));
                }
            } else {
                // An index past the bounds gives invalid-ref instead of invalid-value.
                result = WseResult._wse_invalid_ref;
            }
        }

        if (this.result != null) {
            resultType = this.result.getType(evalRole, allFuncs);

            // An empty result is released and replaced by the number 0 so that INDEX never returns
            // an empty value.
            if (resultType == CellType._ct_empty) {
                if (this.result != null) {
                    this.result.release();
                    this.result = null;
                }

                this.result = new NumericFormat(null, 0.0, false);
                resultType = CellType._ct_number;
            }
        } else {
            // The error cell carries invalid-value by default, or invalid-ref from the reference
            // and bounds checks.
            this.result = new ErrorValueCell(null, result);
        }

        if (errorState != null) {
            errorState.release();
        }
    }
}
