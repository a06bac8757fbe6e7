/*
 * Implements two lookup worksheet functions taking 3 or 4 arguments: a lookup value, a table range
 * or array, a 1-based index, and an optional match-mode flag. evaluate first asks the matching
 * ...ResultType method for the type of the found cell. It then calls the text, number or logical
 * getter for that type, and each getter resolves the cell again through resolveHlookupCell or
 * resolveVlookupCell. A resolver validates the arguments, uses findRowIndex (which scans the
 * table's first column) or findColumnIndex (which scans its first row) to locate the lookup value,
 * and then reads the cell picked out by the index argument. Failures are reported through one
 * ErrorState passed down every call, and later steps skip their work once it holds an error.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.BaseValue;

/**
 * One class serves both functions; the FunctionId passed in decides which resolver path evaluate
 * takes.
 */
public class LookupFunction extends FunctionBase {
    public LookupFunction(FunctionId i) {
        super(FunctionGroup._fng_general, i, null, CellType._ct_invalid, DataType._dt_general, 3, 4, null);
        // Ids other than these two leave name and description as the superclass set them.
        switch (i) {
            case _fn_hlookup:
                name = ArchiveCodec.wrapString("HLOOKUP", false, TriState._invalid_bool);
                description = ArchiveCodec.wrapString("The HLOOKUP() function looks for a value in the top row of a table and " +
                        "returns a value in the same column from a row you specify.",
                        false, TriState._invalid_bool);
                break;
            case _fn_vlookup:
                name = ArchiveCodec.wrapString("VLOOKUP", false, TriState._invalid_bool);
                description = ArchiveCodec.wrapString("The VLOOKUP() function looks for a value in the leftmost column of a table " +
                        "and returns a value in the same row from a column you specify. " +
                        "By default, the table must be sorted in ascending order.",
                        false, TriState._invalid_bool);
                break;
        }
        needsContext = true;
        returnsReference = true;
    }

    @Override
    public FunctionBase copy() {
        // Builds a fresh instance from the id, so name and description are created again rather
        // than shared.
        return new LookupFunction(functionId);
    }

    @Override
    public FunctionEnums.ArgMatch getParameterAccess(Expression prefs, int argIndex) {
        FunctionEnums.ArgMatch argMatch = FunctionEnums.ArgMatch._faes_invalid;
        // Index 1 is the table argument that the resolvers read with itemAt(arrays, 1); every
        // other argument index gets _faes_lookup_strict.
        if (argIndex == 1)
            argMatch = FunctionEnums.ArgMatch._faes_use;
        else
            argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
        return argMatch;
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList scrap) {
        WseResult errVal = WseResult._wse_invalid_value;
        ErrorState errors = new ErrorState();
        CellType cellType = CellType._ct_invalid;
        // The result type is resolved first; the getters below resolve the cell a second time, so
        // each evaluation runs the search twice.
        if (functionId == FunctionId._fn_hlookup) {
            cellType = hlookupResultType(context, args, scrap, errors);
        } else {
            cellType = vlookupResultType(context, args, scrap, errors);
        }
        if (!errors.hasError()) {
            // Any other type, including _ct_empty for a resolved null cell, builds no value here
            // and falls through to the ErrorValueCell fallback below when result is still null.
            switch (cellType) {
                case _ct_text:
                    MutableString text = null;
                    if (functionId == FunctionId._fn_hlookup) {
                        text = hlookupText(context, args, scrap, errors);
                    } else {
                        text = vlookupText(context, args, scrap, errors);
                    }
                    result = new TextConstant(null, text, false);
                    // The text is released once TextConstant has been built from it, so the
                    // getter's returned string is owned and freed here.
                    if (text != null)
                        text.release();
                    break;
                case _ct_number:
                    double num = 0;
                    if (functionId == FunctionId._fn_hlookup) {
                        num = hlookupNumber(context, args, scrap, errors);
                    } else {
                        num = vlookupNumber(context, args, scrap, errors);
                    }
                    result = new NumericFormat(null, num, false);
                    break;
                case _ct_logical:
                    boolean val = false;
                    if (functionId == FunctionId._fn_hlookup) {
                        val = hlookupLogical(context, args, scrap, errors);
                    } else {
                        val = vlookupLogical(context, args, scrap, errors);
                    }
                    result = new BooleanFormat(null, val, false);
                    break;
            }
            // resultType reports the found cell's type even when the switch built no value for it.
            resultType = cellType;
        } else {
            resultType = CellType._ct_error_value;
            errVal = errors.getError();
        }
        // With no recorded error, errVal keeps its initial _wse_invalid_value, which is what an
        // unhandled cell type produces.
        if (result == null)
            result = new ErrorValueCell(null, errVal);
        if (errors != null)
            errors.release();
    }

    /**
     * Walks column 0 of the table expression from top to bottom, comparing each entry with
     * lookupCell; flag true selects approximate matching. Returns the matched row index, or sets
     * not-available and returns 0.
     */
    public int findRowIndex(EvalContext hostCell, Expression lookupCell, Expression scrap, boolean flag, NodeList arguments, ErrorState output) {
        int result = -1;
        CellType lookupType = lookupCell.getType(hostCell, arguments);
        double lookupNum = 0;
        boolean lookupVal = false;
        MutableString lookupText = null;
        // Only text, number and logical lookup values can be searched; anything else is reported
        // as not available.
        if (lookupType == CellType._ct_text) {
            lookupText = WorksheetFunctions.textValueOf(lookupCell, hostCell, TriState._invalid_bool, arguments, output);
        } else if (lookupType == CellType._ct_number) {
            lookupNum = lookupCell.getNumberValue(hostCell, arguments, output);
        } else if (lookupType == CellType._ct_logical) {
            lookupVal = lookupCell.getLogicalValue(hostCell, arguments, output);
        } else {
            output.setNotAvailable();
        }
        if (output == null || !output.hasError()) {
            result = -1;
            int height = scrap.getHeight(hostCell);
            int i;
            for (i = 0; i < height; i++) {
                Expression newItem = scrap.getCellAt(i, 0, hostCell, output);
                // A missing cell is skipped, not treated as a mismatch.
                if (newItem == null)
                    continue;
                CellType newType = newItem.getType(hostCell, arguments);
                int cmpType = 0;
                // flag1 marks entries of the same type as the lookup value, so in a mixed column a
                // number is compared only with numbers, and so on.
                boolean flag1 = false;
                if (lookupType == CellType._ct_text) {
                    if (newType == CellType._ct_text) {
                        MutableString t = WorksheetFunctions.textValueOf(newItem, hostCell, TriState._invalid_bool, arguments, output);
                        // cmpType is negative when the lookup value sorts before the entry, zero
                        // when equal, positive when after.
                        cmpType = ArchiveCodec.compareValues(lookupText, t);
                        flag1 = true;
                        if (t != null)
                            t.release();
                    }
                } else if (lookupType == CellType._ct_number) {
                    if (newType == CellType._ct_number) {
                        cmpType = ArchiveCodec.compareNumbers(lookupNum, WorksheetFunctions.doubleValueOf(newItem, hostCell, arguments, output));
                        flag1 = true;
                    }
                } else if (lookupType == CellType._ct_logical) {
                    if (newType == CellType._ct_logical) {
                        boolean other = WorksheetFunctions.booleanValueOf(newItem, hostCell, arguments, output);
                        // Logicals order FALSE before TRUE: looking up TRUE against FALSE gives 1,
                        // and FALSE against TRUE gives -1.
                        if (lookupVal == other)
                            cmpType = 0;
                        else if (lookupVal == true)
                            cmpType = 1;
                        else
                            cmpType = 0 - 1;
                        flag1 = true;
                    }
                }
                if (!flag1)
                    continue;
                // An equal entry ends the search in either mode.
                if (cmpType == 0) {
                    result = i;
                    break;
                }
                // In exact mode an unequal entry is simply passed over.
                if (!flag)
                    continue;
                // Approximate mode expects ascending data: each entry below the lookup value
                // becomes the candidate, and the first entry above it stops the scan. For 10, 20,
                // 30 and lookup 25, row 1 is the candidate and 30 stops the scan, giving 1; for
                // lookup 5, the first entry is already above it, so the result is not-available.
                if (cmpType < 0) {
                    if (result != -1) {
                        // keep the last smaller entry found so far
                        break;
                    } else {
                        // The lookup value is below the very first comparable entry, so
                        // there is no smaller entry to fall back on.
                        output.setNotAvailable();
                        result = 0;
                        break;
                    }
                } else {
                    result = i;
                }
            }
            // The loop ran to the end without a break. Approximate mode keeps its last candidate
            // (lookup 35 over 10, 20, 30 gives 2); exact mode, no candidate, or an empty table
            // yields not-available.
            if (i >= height) {
                if (flag && result != -1) {
                } else {
                    output.setNotAvailable();
                    result = 0;
                }
            }
        } else {
            // The lookup value could not be read, so 0 is returned with the error already
            // recorded.
            result = 0;
        }
        // The lookup text is released on every path once the scan is done.
        if (lookupText != null)
            lookupText.release();
        if (0 != 0)
            ((BaseValue) null).release();
        return result;
    }

    /**
     * Same search as findRowIndex but along row 0 from left to right, with compareBooleans used
     * for logicals. An error already present in output stops it before the lookup value is read,
     * returning 0.
     */
    public int findColumnIndex(EvalContext hostCell, Expression lookupCell, Expression scrap, boolean flag, NodeList arguments, ErrorState output) {
        int result = -1;
        CellType lookupType = lookupCell.getType(hostCell, arguments);
        if (output == null || !output.hasError()) {
            double lookupNum = 0;
            boolean lookupVal = false;
            MutableString lookupText = null;
            if (lookupType == CellType._ct_text) {
                lookupText = WorksheetFunctions.textValueOf(lookupCell, hostCell, TriState._invalid_bool, arguments, output);
            } else if (lookupType == CellType._ct_number) {
                lookupNum = lookupCell.getNumberValue(hostCell, arguments, output);
            } else if (lookupType == CellType._ct_logical) {
                lookupVal = lookupCell.getLogicalValue(hostCell, arguments, output);
            } else {
                output.setNotAvailable();
            }
            if (output == null || !output.hasError()) {
                result = -1;
                int width = scrap.getWidth(hostCell);
                int i;
                // Each column of the first row is tried in turn; the column number is the returned
                // index.
                for (i = 0; i < width; i++) {
                    Expression newItem = scrap.getCellAt(0, i, hostCell, output);
                    if (newItem == null)
                        continue;
                    CellType newType = newItem.getType(hostCell, arguments);
                    int cmpType = 0;
                    boolean flag1 = false;
                    if (lookupType == CellType._ct_text) {
                        if (newType == CellType._ct_text) {
                            MutableString t = WorksheetFunctions.textValueOf(newItem, hostCell, TriState._invalid_bool, arguments, output);
                            cmpType = ArchiveCodec.compareValues(lookupText, t);
                            flag1 = true;
                            if (t != null)
                                t.release();
                        }
                    } else if (lookupType == CellType._ct_number) {
                        if (newType == CellType._ct_number) {
                            cmpType = ArchiveCodec.compareNumbers(lookupNum, newItem.getNumberValue(hostCell, arguments, output));
                            flag1 = true;
                        }
                    } else if (lookupType == CellType._ct_logical) {
                        if (newType == CellType._ct_logical) {
                            cmpType = ArchiveCodec.compareBooleans(lookupVal, newItem.getLogicalValue(hostCell, arguments, output));
                            flag1 = true;
                        }
                    }
                    if (flag1) {
                        if (cmpType == 0) {
                            result = i;
                            break;
                        }
                        // Approximate mode keeps the last entry below the lookup value and stops
                        // at the first one above it, as in findRowIndex.
                        if (flag) {
                            if (cmpType < 0) {
                                if (result != -1) {
                                    // keep the last smaller entry found so far
                                    break;
                                } else {
                                    output.setNotAvailable();
                                    result = 0;
                                    break;
                                }
                            } else {
                                result = i;
                            }
                        }
                    }
                }
                // Reaching the end keeps an approximate candidate; otherwise not-available is set
                // and 0 returned.
                if (i >= width) {
                    if (flag && result != -1) {
                    } else {
                        output.setNotAvailable();
                        result = 0;
                    }
                }
            } else {
                result = 0;
            }
            if (lookupText != null)
                lookupText.release();
            if (0 != 0)
                ((BaseValue) null).release();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Validates the arguments, finds the matching row in the table's first column, and returns the
     * cell in that row at the index argument's column; returns null with output set on failure.
     */
    public Expression resolveHlookupCell(EvalContext cellContext, ArrayValue arrays, NodeList scrap, ErrorState output) {
        Expression result = null;
        int count = ArchiveCodec.countItems(arrays);
        // Fewer than 3 or more than 4 arguments is an argument error.
        if (count != 3 && count != 4) {
            output.setInvalidArgs();
        } else {
            // With no fourth argument, matching is approximate.
            boolean flag = true;
            if (count == 4) {
                Expression cell = (Expression) ArchiveCodec.itemAt2(arrays, 3);
                // The mode argument must be present and must not be a range reference.
                if (cell != null && !(cell instanceof RangeReference)) {
                    CellType cellType = cell.getType(cellContext, scrap);
                    // A logical gives its value; a number is true when non-zero, so 0 means exact;
                    // an empty cell means exact. Text or other types are an invalid value.
                    if (cellType == CellType._ct_logical || cellType == CellType._ct_empty || cellType == CellType._ct_number) {
                        if (cellType == CellType._ct_logical) {
                            flag = cell.getLogicalValue(cellContext, scrap, output);
                        } else if (cellType == CellType._ct_number) {
                            flag = cell.getNumberValue(cellContext, scrap, output) != 0;
                        } else {
                            flag = false;
                        }
                    } else {
                        output.setInvalidValue();
                    }
                } else {
                    output.setInvalidArgs();
                }
            }
            if (output == null || !output.hasError()) {
                result = null;
                Expression range = (Expression) ArchiveCodec.itemAt(arrays, 0);
                // The lookup value must not be an array range; it is dereferenced to a single
                // expression, and a null result means not-available.
                if (!WorksheetFunctions.isArrayRange(range, cellContext)) {
                    Expression blob = WorksheetFunctions.dereference(range, cellContext);
                    if (blob != null) {
                        Expression cell2 = (Expression) ArchiveCodec.itemAt(arrays, 1);
                        // The table must be a cell reference, range or array operand. Text in its
                        // place is an invalid value; anything else, or nothing, is not-available.
                        if (cell2 instanceof CellRefEval || cell2 instanceof RangeReference || cell2 instanceof ArrayOperand) {
                            // The index argument is bounded by the table's width on this path.
                            int height = cell2.getWidth(cellContext);
                            Expression cell3 = (Expression) ArchiveCodec.itemAt(arrays, 2);
                            if (WorksheetFunctions.isNumericValue(cell3, cellContext, true, scrap, output)) {
                                // The cast truncates, so 2.9 becomes 2 and selects column offset
                                // 1, while 0.5 becomes 0 and is rejected below as an invalid
                                // value.
                                int col = (int) WorksheetFunctions.doubleValueOf(cell3, cellContext, scrap, output);
                                if (col >= 1) {
                                    if (col <= height) {
                                        int row = findRowIndex(cellContext, blob, cell2, flag, scrap, output);
                                        // The index is 1-based, so index 3 reads column offset 2
                                        // of the matched row.
                                        if (output == null || !output.hasError())
                                            result = cell2.getCellAt(row, col - 1, cellContext, output);
                                    } else {
                                        // An index beyond the table width is a reference error.
                                        output.setInvalidRef();
                                    }
                                } else {
                                    output.setInvalidValue();
                                }
                            } else {
                                output.setInvalidValue();
                            }
                        } else if (cell2 == null || cell2.getType(cellContext, scrap) != CellType._ct_text) {
                            output.setNotAvailable();
                        } else {
                            output.setInvalidValue();
                        }
                    } else {
                        output.setNotAvailable();
                    }
                } else {
                    output.setInvalidValue();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when an error was recorded or no cell resolved; the caller owns and must
     * release the returned text.
     */
    public MutableString hlookupText(EvalContext pData, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveHlookupCell(pData, v, vp, vtmp);
        MutableString t = null;
        if ((vtmp == null || !vtmp.hasError()) && cell != null)
            t = WorksheetFunctions.textValueOf(cell, pData, TriState._invalid_bool, vp, vtmp);
        return t;
    }

    /**
     * Returns 0 when resolution recorded an error.
     */
    public double hlookupNumber(EvalContext pData, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveHlookupCell(pData, v, vp, vtmp);
        double num = 0d;
        if (vtmp == null || !vtmp.hasError())
            num = WorksheetFunctions.doubleValueOf(cell, pData, vp, vtmp);
        return num;
    }

    /**
     * Returns false when resolution failed or gave no cell.
     */
    public boolean hlookupLogical(EvalContext pData, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveHlookupCell(pData, v, vp, vtmp);
        boolean val = false;
        if ((vtmp == null || !vtmp.hasError()) && cell != null)
            val = cell.getLogicalValue(pData, vp, vtmp);
        return val;
    }

    /**
     * Gives _ct_invalid on error and _ct_empty when resolution succeeded but produced no cell,
     * which evaluate turns into no value.
     */
    public CellType hlookupResultType(EvalContext pData, ArrayValue v, NodeList vp, ErrorState vtmp) {
        CellType type = CellType._ct_invalid;
        Expression cell = resolveHlookupCell(pData, v, vp, vtmp);
        if (vtmp == null || !vtmp.hasError())
            if (cell != null)
                type = cell.getType(pData, vp);
            else
                type = CellType._ct_empty;
        return type;
    }

    /**
     * Validates the arguments as resolveHlookupCell does, but finds the matching column in the
     * table's first row and reads the row chosen by the index argument within that column.
     */
    public Expression resolveVlookupCell(EvalContext cellContext, ArrayValue arrays, NodeList scrap, ErrorState output) {
        Expression result = null;
        int count = ArchiveCodec.countItems(arrays);
        if (count != 3 && count != 4) {
            output.setInvalidArgs();
        } else {
            // With no fourth argument, matching is approximate.
            boolean flag = true;
            if (count == 4) {
                Expression cell = (Expression) ArchiveCodec.itemAt2(arrays, 3);
                if (cell != null && !(cell instanceof RangeReference)) {
                    CellType cellType = cell.getType(cellContext, scrap);
                    // A logical gives its value, a non-zero number means approximate, and empty
                    // means exact; other types are an invalid value.
                    if (cellType == CellType._ct_logical || cellType == CellType._ct_empty || cellType == CellType._ct_number) {
                        if (cellType == CellType._ct_logical) {
                            flag = cell.getLogicalValue(cellContext, scrap, output);
                        } else if (cellType == CellType._ct_number) {
                            flag = cell.getNumberValue(cellContext, scrap, output) != 0;
                        } else {
                            flag = false;
                        }
                    } else {
                        output.setInvalidValue();
                    }
                } else {
                    output.setInvalidArgs();
                }
            }
            if (output == null || !output.hasError()) {
                result = null;
                Expression range = (Expression) ArchiveCodec.itemAt(arrays, 0);
                // An array-range lookup value is an invalid value; a null dereference is
                // not-available.
                if (!WorksheetFunctions.isArrayRange(range, cellContext)) {
                    Expression blob = WorksheetFunctions.dereference(range, cellContext);
                    if (blob != null) {
                        Expression cell2 = (Expression) ArchiveCodec.itemAt(arrays, 1);
                        if (cell2 instanceof CellRefEval || cell2 instanceof RangeReference || cell2 instanceof ArrayOperand) {
                            // The index argument is bounded by the table's height on this path.
                            int height = cell2.getHeight(cellContext);
                            Expression cell3 = (Expression) ArchiveCodec.itemAt(arrays, 2);
                            if (WorksheetFunctions.isNumericValue(cell3, cellContext, true, scrap, output)) {
                                // Truncating cast: 3.7 becomes 3, selecting row offset 2.
                                int col = (int) WorksheetFunctions.doubleValueOf(cell3, cellContext, scrap, output);
                                if (col >= 1) {
                                    if (col <= height) {
                                        int row = findColumnIndex(cellContext, blob, cell2, flag, scrap, output);
                                        // Reads the row at index minus one in the matched column;
                                        // for a match in column 2 with index 3, this is
                                        // getCellAt(2, 2).
                                        if (output == null || !output.hasError())
                                            result = cell2.getCellAt(col - 1, row, cellContext, output);
                                    } else {
                                        // An index beyond the table height is a reference error.
                                        output.setInvalidRef();
                                    }
                                } else {
                                    output.setInvalidValue();
                                }
                            } else {
                                output.setInvalidValue();
                            }
                        } else if (cell2 == null || cell2.getType(cellContext, scrap) != CellType._ct_text) {
                            output.setNotAvailable();
                        } else {
                            output.setInvalidValue();
                        }
                    } else {
                        output.setNotAvailable();
                    }
                } else {
                    output.setInvalidValue();
                }
            }
        }
        return result;
    }

    /**
     * Returns null on error or when no cell resolved; the caller releases the text.
     */
    public MutableString vlookupText(EvalContext c, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveVlookupCell(c, v, vp, vtmp);
        MutableString t = null;
        if ((vtmp == null || !vtmp.hasError()) && cell != null)
            t = WorksheetFunctions.textValueOf(cell, c, TriState._invalid_bool, vp, vtmp);
        return t;
    }

    /**
     * Returns 0 on error or when no cell resolved, and otherwise reads the cell through
     * evaluateNumber.
     */
    public double vlookupNumber(EvalContext c, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveVlookupCell(c, v, vp, vtmp);
        double num = 0d;
        if ((vtmp == null || !vtmp.hasError()) && cell != null)
            num = cell.evaluateNumber(c, vp, vtmp);
        return num;
    }

    /**
     * Returns false on error or when no cell resolved.
     */
    public boolean vlookupLogical(EvalContext c, ArrayValue v, NodeList vp, ErrorState vtmp) {
        Expression cell = resolveVlookupCell(c, v, vp, vtmp);
        boolean val = false;
        if ((vtmp == null || !vtmp.hasError()) && cell != null)
            val = cell.getLogicalValue(c, vp, vtmp);
        return val;
    }

    /**
     * Gives _ct_invalid on error and _ct_empty when no cell resolved.
     */
    public CellType vlookupResultType(EvalContext c, ArrayValue v, NodeList vp, ErrorState vtmp) {
        CellType type = CellType._ct_invalid;
        Expression cell = resolveVlookupCell(c, v, vp, vtmp);
        if (vtmp == null || !vtmp.hasError())
            if (cell != null)
                type = cell.getType(c, vp);
            else
                type = CellType._ct_empty;
        return type;
    }
}
