/*
 * Implements the spreadsheet MATCH function. evaluate checks the lookup value, the lookup target
 * and the optional match type. It then passes the search to one of three helpers, chosen by the
 * kind of second argument: a single cell reference goes to matchToValue, a one-row or one-column
 * sheet range goes to matchInRange, and a one-row or one-column array operand goes to
 * matchInVector. Each helper returns a 1-based position, or 0 for no match, and may raise
 * not-available on the shared ErrorState. evaluate turns a position of 0 into #N/A and stores
 * either a numeric cell or an error cell as this.result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MatchFunction extends FunctionBase {

    /**
     * Registers MATCH in the general group with a numeric result and two to three arguments.
     * acceptsArrays, the strict lookup argument mode and skipsBlanks are base-class flags, set
     * after the super call.
     */
    public MatchFunction() {
        super(FunctionEnums.FunctionGroup._fng_general, FunctionEnums.FunctionId._fn_match, new MutableString("MATCH"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 3, new MutableString("The MATCH() function returns the relative position of an item in an array that matches a specified value in a specified order."));
        acceptsArrays = true;
        argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
        skipsBlanks = true;
    }

    /**
     * Scans an ArrayOperand that is one column (isRowVec true, the index moving along getElement's
     * second argument) or one row (isRowVec false, the index on the first argument). It returns
     * the 1-based position chosen by the sign of each comparison between the lookup value and an
     * element, or 0. The lookup value is read once before the loop according to lookupValType, so
     * only one of th, mh and bh is filled. Elements that are not number, text or logical are
     * skipped without ending the scan.
     */
    public int matchInVector(EvalContext ctx, Expression lookupVal, ValueTypes.CellType lookupValType, ArrayOperand lookupRange, boolean isRowVec, int matchType, NodeList infoTrail, ErrorState errState) {
        int foundRow = 0;

        double th = 0.0;
        MutableString mh = null;
        boolean bh = false;

        if (lookupValType == ValueTypes.CellType._ct_number) {
            th = lookupVal.getNumberValue(ctx, infoTrail, errState);
        }
        else if (lookupValType == ValueTypes.CellType._ct_text) {
            mh = WorksheetFunctions.textValueOf(lookupVal, ctx, Constants.TriState._invalid_bool, infoTrail, errState);
        }
        else if (lookupValType == ValueTypes.CellType._ct_logical) {
            bh = lookupVal.getLogicalValue(ctx, infoTrail, errState);
        }

        // The length is the row count for a single column and the column count for a single row,
        // so a 5x1 array gives five steps.
        int len = isRowVec ? lookupRange.getRowCount(ctx) : lookupRange.getColumnCount(ctx);
        for (int r = 0; r < len; ++r) {
            // Stops as soon as an earlier read or comparison has raised an error, keeping whatever
            // position was already recorded.
            if ((errState != null) && errState.hasError()) {
                break;
            }

            Expression cellRef = lookupRange.getElement(isRowVec ? 0 : r, isRowVec ? r : 0, ctx, errState);

            if ((errState != null) && errState.hasError()) {
                break;
            }

            ValueTypes.CellType rhsType;

            // A null element is treated as empty, which the type filter below then skips.
            if (cellRef != null) {
                rhsType = cellRef.getType(ctx, infoTrail);
            }
            else {
                rhsType = ValueTypes.CellType._ct_empty;
            }

            if (((rhsType != ValueTypes.CellType._ct_number) && (rhsType != ValueTypes.CellType._ct_text)) && (rhsType != ValueTypes.CellType._ct_logical)) {
                continue;
            }

            // comp starts at -1. When the element's type differs from the lookup type and no error
            // is raised, it stays -1, so the element acts like a negative comparison. That element
            // ends a search with a positive match type, and a search with a negative match type
            // records it as a candidate.
            int comp = -1;

            if (lookupValType == ValueTypes.CellType._ct_number) {
                if (rhsType == ValueTypes.CellType._ct_number) {
                    double rhsVal = cellRef.getNumberValue(ctx, infoTrail, errState);

                    comp = ArchiveCodec.compareNumbers(th, rhsVal);
                }
                else if (matchType == 1) {
                    errState.setNotAvailable();
                }
            }
            else if (lookupValType == ValueTypes.CellType._ct_text) {
                if (rhsType == ValueTypes.CellType._ct_text) {
                    MutableString mr = WorksheetFunctions.textValueOf(cellRef, ctx, Constants.TriState._invalid_bool, infoTrail, errState);
                    comp = ArchiveCodec.compareValues(mh, mr);
                    if (mr != null) {
                        mr.release();
                    }
                }
                else if (matchType == 1) {
                    if (rhsType != ValueTypes.CellType._ct_number) {
                        errState.setNotAvailable();
                    }
                }
                else if (rhsType == ValueTypes.CellType._ct_number) {
                    errState.setNotAvailable();
                }
            }
            else if (lookupValType == ValueTypes.CellType._ct_logical) {
                if (rhsType == ValueTypes.CellType._ct_logical) {
                    boolean br = cellRef.getLogicalValue(ctx, infoTrail, errState);
                    comp = ArchiveCodec.compareBooleans(bh, br);
                }
                else {
                    // A logical lookup raises not-available on a non-logical element only for
                    // match type -1.
                    if (matchType == -1) {
                        errState.setNotAvailable();
                    }
                }
            }

            // Worked trace for match type 1 with comparison signs +, +, 0, -: positions 1, 2 and 3
            // are recorded in turn, and the negative sign at the fourth element breaks, returning
            // 3. For match type -1 with signs -, -, + the result is 2. For match type 0, only a
            // zero sign records a position, and every other sign is passed over.
            if ((errState == null) || !errState.hasError()) {
                // exact mode stops at the first hit, sorted modes keep the last fitting position
                if (comp == 0) {
                    foundRow = r + 1;
                    if (matchType <= 0) {
                        break;
                    }
                }
                else if (comp > 0) {
                    if (matchType > 0) {
                        foundRow = r + 1;
                    }
                    else if (matchType < 0) {
                        break;
                    }
                }
                else {
                    if (matchType > 0) {
                        break;
                    }
                    else if (matchType < 0) {
                        foundRow = r + 1;
                    }
                }
            }
        }

        // mh was produced by textValueOf for this call and is released here; each element's text
        // mr is released right after its comparison.
        if (mh != null) {
            mh.release();
        }

        return foundRow;
    }

    /**
     * Runs the same search as matchInVector, but over a sheet RangeReference, fetching cells
     * directly from the range's sheet with getCell2. When isRowVec is true it walks down the first
     * column from topRow; otherwise it walks across the top row from leftCol. The position
     * returned is 1-based and relative to the start of the range, or 0 if nothing fits.
     */
    public int matchInRange(EvalContext ctx, Expression lookupVal, ValueTypes.CellType lookupValType, RangeReference lookupRange, boolean isRowVec, int matchType, NodeList infoTrail, ErrorState errState) {
        int foundRow = 0;

        double th = 0.0;
        MutableString mh = null;
        boolean bh = false;

        if (lookupValType == ValueTypes.CellType._ct_number) {
            th = lookupVal.getNumberValue(ctx, infoTrail, errState);
        }
        else if (lookupValType == ValueTypes.CellType._ct_text) {
            mh = WorksheetFunctions.textValueOf(lookupVal, ctx, Constants.TriState._invalid_bool, infoTrail, errState);
        }
        else if (lookupValType == ValueTypes.CellType._ct_logical) {
            bh = lookupVal.getLogicalValue(ctx, infoTrail, errState);
        }

        SheetModel tgtSheet = lookupRange.getSheet();

        int leftCol = lookupRange.getFirstColumn(ctx);
        int rightCol = lookupRange.getLastColumn(ctx);

        int topRow = lookupRange.getFirstRow(ctx);
        int botRow = lookupRange.getLastRow(ctx);

        // For a range B3:B7 with isRowVec true, len is 7 - 3 + 1 = 5, and cells B3 to B7 are
        // visited.
        int len = isRowVec ? ((botRow - topRow) + 1) : ((rightCol - leftCol) + 1);
        for (int j = 0; j < len; ++j) {
            if ((errState != null) && errState.hasError()) {
                break;
            }

            int targetCol = (isRowVec ? 0 : j) + leftCol;
            int targetRow = (isRowVec ? j : 0) + topRow;

            // Cells that getCell2 returns as null are skipped. So are cells whose computed type is
            // an error or empty, so blank and error cells neither match nor end the scan.
            FormulaCell3 cellFml = tgtSheet.getCell2(targetCol, targetRow);
            if (cellFml != null) {
                ErrorState lhsES = new ErrorState();
                ValueTypes.CellType lhsType = cellFml.computeValueType(infoTrail);
                boolean isValid = ((lhsES == null) || !lhsES.hasError()) && (lhsType != ValueTypes.CellType._ct_error_value);

                if (lhsES != null) {
                    lhsES.release();
                }

                if (isValid && (lhsType != ValueTypes.CellType._ct_empty)) {
                    // Here comp starts at 0. Each cell's value is read in the lookup value's type
                    // through evaluateDouble, computeValue or evaluateBool, without first checking
                    // the cell's own type against lookupValType.
                    int comp = 0;
                    if (lookupValType == ValueTypes.CellType._ct_number) {
                        double lhsVal = cellFml.evaluateDouble(errState);
                        comp = ArchiveCodec.compareNumbers(th, lhsVal);
                    }
                    else if (lookupValType == ValueTypes.CellType._ct_text) {
                        MutableString mc = cellFml.computeValue(errState);
                        comp = ArchiveCodec.compareValues(mh, mc);
                        if (mc != null) {
                            mc.release();
                        }
                    }
                    else if (lookupValType == ValueTypes.CellType._ct_logical) {
                        boolean bc = cellFml.evaluateBool(errState);
                        comp = ArchiveCodec.compareBooleans(bh, bc);
                    }

                    // The sign rules are those of matchInVector. Exact mode stops at the first
                    // zero. A positive match type records each zero or positive sign and breaks on
                    // a negative one. A negative match type records each negative sign, breaks on
                    // a positive one, and records and then stops on a zero.
                    if ((errState == null) || !errState.hasError()) {
                        if (comp == 0) {
                            foundRow = j + 1;
                            if (matchType <= 0) {
                                break;
                            }
                        }
                        else if (comp > 0) {
                            if (matchType > 0) {
                                foundRow = j + 1;
                            }
                            else if (matchType < 0) {
                                break;
                            }
                        }
                        else {
                            if (matchType > 0) {
                                break;
                            }
                            else if (matchType < 0) {
                                foundRow = j + 1;
                            }
                        }
                    }
                }
            }
        }

        if (mh != null) {
            mh.release();
        }

        return foundRow;
    }

    /**
     * Compares the lookup value with a single referenced cell and returns 1 when the cell is an
     * acceptable match, otherwise 0. Both sides are read in lType; evaluate calls this only when
     * the cell's type equals that type.
     */
    public int matchToValue(EvalContext ctx, Expression lookupVal, ValueTypes.CellType lType, CellRefEval cellEval, int matchType, NodeList infoTrail, ErrorState errState) {
        int tgtIndex = 0;

        int result = 0;

        if (lType == ValueTypes.CellType._ct_number) {
            double l = lookupVal.getNumberValue(ctx, infoTrail, errState);
            double r = cellEval.getNumberValue(ctx, infoTrail, errState);
            result = ArchiveCodec.compareNumbers(l, r);
        }
        else if (lType == ValueTypes.CellType._ct_text) {
            MutableString ml = WorksheetFunctions.textValueOf(lookupVal, ctx, Constants.TriState._invalid_bool, infoTrail, errState);
            MutableString mr = WorksheetFunctions.textValueOf(cellEval, ctx, Constants.TriState._invalid_bool, infoTrail, errState);
            result = ArchiveCodec.compareValues(ml, mr);

            if (ml != null) {
                ml.release();
            }
            if (mr != null) {
                mr.release();
            }
        }
        else if (lType == ValueTypes.CellType._ct_logical) {
            boolean l = lookupVal.getLogicalValue(ctx, infoTrail, errState);
            boolean r = cellEval.getLogicalValue(ctx, infoTrail, errState);
            result = ArchiveCodec.compareBooleans(l, r);
        }

        // An equal value always gives 1. A positive sign gives 1 only for a positive match type,
        // and a negative sign only for a negative one. Every other case raises not-available and
        // leaves 0, so MATCH(5, A1, 0) with A1 holding 4 yields #N/A whichever sign the comparison
        // gives.
        if ((errState == null) || !errState.hasError()) {
            if (result == 0) {
                tgtIndex = 1;
            }
            else if (result > 0) {
                if (matchType > 0) {
                    tgtIndex = 1;
                }
                else {
                    errState.setNotAvailable();
                }
            }
            else {
                if (matchType < 0) {
                    tgtIndex = 1;
                }
                else {
                    errState.setNotAvailable();
                }
            }
        }

        return tgtIndex;
    }

    /**
     * Returns a fresh instance, so no per-call state such as this.result is shared with the copy.
     */
    @Override
    public FunctionBase copy() {
        return new MatchFunction();
    }

    @Override
    public ArgList createEvaluator(EvalContext ctx, ArrayValue args, int paramBaseOffset) {
        return new NotesHolder(this, args);
    }

    /**
     * Argument index 1 gets the plain use mode, and every other index gets the strict lookup mode.
     */
    @Override
    public FunctionEnums.ArgMatch chooseLookupMode(Expression f, int p) {
        FunctionEnums.ArgMatch mode = FunctionEnums.ArgMatch._faes_invalid;
        if (p == 1) {
            mode = FunctionEnums.ArgMatch._faes_use;
        }
        else {
            mode = FunctionEnums.ArgMatch._faes_lookup_strict;
        }

        return mode;
    }

    /**
     * Computes MATCH for the argument list and stores the outcome in this.result. resultType
     * begins as error and errType as invalid value. Any path that neither finds a position nor
     * sets a specific code therefore ends as an invalid-value error, including a first argument
     * that is itself an array range and a match type that fails the evaluateBoolean check.
     */
    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList infoTrail) {
        ErrorState errState = new ErrorState();

        resultType = ValueTypes.CellType._ct_error_value;
        FunctionEnums.WseResult errType = FunctionEnums.WseResult._wse_invalid_value;
        double result = 0.0;

        Expression param1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression param2 = (Expression) ArchiveCodec.itemAt2(args, 1);

        // A missing lookup value or lookup target gives #N/A.
        if ((param1 == null) || (param2 == null)) {
            errType = FunctionEnums.WseResult._wse_n_a;
        }
        else {
            if (!WorksheetFunctions.isArrayRange(param1, ctx)) {
                // The lookup value is dereferenced so that a cell reference contributes its
                // content's type. An error value is passed through unchanged as the result code,
                // and an empty one gives #N/A.
                Expression derefedArg1 = WorksheetFunctions.dereference(param1, ctx);

                ValueTypes.CellType arg1Type;
                if (derefedArg1 != null) {
                    arg1Type = derefedArg1.getType(ctx, infoTrail);
                }
                else {
                    arg1Type = ValueTypes.CellType._ct_empty;
                }

                if (arg1Type == ValueTypes.CellType._ct_error_value) {
                    errType = derefedArg1.getError(ctx, infoTrail);
                }
                else if (arg1Type != ValueTypes.CellType._ct_empty) {
                    // The third argument may dereference to null, in which case the match type
                    // defaults to 1. A match type given as an array range is rejected with an
                    // invalid-reference error.
                    Expression param3 = (Expression) ArchiveCodec.itemAt(args, 2);

                    int matchType;

                    if (WorksheetFunctions.isArrayRange(param3, ctx)) {
                        errType = FunctionEnums.WseResult._wse_invalid_ref;
                    }
                    else {
                        Expression derefedArg3 = WorksheetFunctions.dereference(param3, ctx);
                        ValueTypes.CellType arg3Type;

                        if (derefedArg3 != null) {
                            arg3Type = derefedArg3.getType(ctx, infoTrail);
                        }
                        else {
                            arg3Type = ValueTypes.CellType._ct_empty;
                        }

                        if (arg3Type == ValueTypes.CellType._ct_error_value) {
                            errType = derefedArg3.getError(ctx, infoTrail);
                        }
                        else if (WorksheetFunctions.evaluateBoolean(derefedArg3, ctx, true, infoTrail, errState)) {
                            // a missing match type defaults to 1
                            if (derefedArg3 != null) {
                                // The int cast truncates toward zero, so 0.9 becomes 0 (exact) and
                                // -1.5 becomes -1. The helpers' sign rules treat any positive
                                // value like 1 and any negative value like -1, while their
                                // type-mismatch checks test for exactly 1 or -1.
                                matchType = (int)(derefedArg3.getNumericValue(ctx, infoTrail, errState));
                            }
                            else {
                                matchType = 1;
                            }

                            // A single-cell target is compared directly. If its type differs from
                            // the lookup value's, the result is #N/A without any comparison.
                            if (param2 instanceof CellRefEval) {
                                CellRefEval arg2 = (CellRefEval)(param2);

                                if (arg1Type == arg2.getType(ctx, infoTrail)) {
                                    result = matchToValue(ctx, derefedArg1, arg1Type, arg2, matchType, infoTrail, errState);
                                    resultType = ValueTypes.CellType._ct_number;
                                }
                                else {
                                    errType = FunctionEnums.WseResult._wse_n_a;
                                    result = 0.0;
                                }
                            }
                            else if (param2 instanceof RangeReference) {
                                RangeReference refArg2 = (RangeReference)(param2);

                                int colCount = refArg2.getColumnCount(ctx);
                                int rowCount = refArg2.getRowCount(ctx);

                                // Only a single row or a single column is searched, so a 3x2 range
                                // gives #N/A. colCount == 1 selects the walk down the column, so a
                                // 1x1 range is walked as a column.
                                if (!((colCount == 1) || (rowCount == 1))) {
                                    errType = FunctionEnums.WseResult._wse_n_a;
                                }
                                else {
                                    result = matchInRange(ctx, derefedArg1, arg1Type, refArg2, colCount == 1, matchType, infoTrail, errState);
                                    resultType = ValueTypes.CellType._ct_number;
                                }
                            }
                            else if (param2 instanceof ArrayOperand) {
                                ArrayOperand opArg2 = (ArrayOperand)(param2);

                                int colCount = opArg2.getColumnCount(ctx);
                                int rowCount = opArg2.getRowCount(ctx);

                                // Array operands follow the same shape rule as ranges: anything
                                // wider and taller than one cell gives #N/A.
                                if (!((colCount == 1) || (rowCount == 1))) {
                                    errType = FunctionEnums.WseResult._wse_n_a;
                                }
                                else {
                                    result = matchInVector(ctx, derefedArg1, arg1Type, opArg2, colCount == 1, matchType, infoTrail, errState);
                                    resultType = ValueTypes.CellType._ct_number;
                                }
                            }
                            else {
                                // Any other kind of target cannot be searched and gives #N/A.
                                errType = FunctionEnums.WseResult._wse_n_a;
                            }

                            // position 0 means nothing was found
                            if (resultType == ValueTypes.CellType._ct_number) {
                                if (result == 0.0)
                                {
                                    resultType = ValueTypes.CellType._ct_error_value;
                                    errType = FunctionEnums.WseResult._wse_n_a;
                                }
                            }
                        }
                    }
                }
                else {
                    errType = FunctionEnums.WseResult._wse_n_a;
                }
            }
        }

        // Only a numeric resultType with a non-zero position reaches the numeric cell; every other
        // path stores an error cell carrying errType.
        if (resultType == ValueTypes.CellType._ct_number) {
            this.result = new NumericFormat(null, result, false);
        }
        else {
            this.result = new ErrorValueCell(null, errType);
        }

        // errState was created at the start of this call and is released here, after all the
        // helpers are done with it.
        if (errState != null) {
            errState.release();
        }
    }
}
