/*
 * Models a formula reference to a rectangular area, a set of whole columns or a set of whole rows,
 * keeping the far corner here and the start corner in the superclass. Raw corners come from
 * computeRow/computeCol and getEndRow/getEndColumn. getRow, getCol and their max counterparts
 * normalise them so the first corner is the smaller, and return -1 once the reference is invalid.
 * Every cell lookup, whether for text, number, logical, error, type or matrix evaluation, goes
 * through getCellEntry with offsets from that normalised top-left. visit rewrites both corners
 * when cells are copied, moved, inserted or deleted, then stores them back through setPosition and
 * setBounds.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;

/**
 * Adds a second corner and its two flags to the single-cell reference it extends; the superclass
 * holds the start corner, validity, sheet and relativeMode.
 */
public class RangeReference extends CellRef3 {

    /**
     * Defaults to an area. The kind-taking constructor can set columns or rows, which changes
     * computeRow/computeCol, getEndRow/getEndColumn and getWidth/getHeight.
     */
    protected FunctionEnums.RangeKind kind = FunctionEnums.RangeKind._rt_area;
    /**
     * Stored end row. When rowRelative is false and relativeMode is set, getEndRow treats it as an
     * offset from the evaluating row rather than a fixed row.
     */
    protected int lastRow = 0;
    /**
     * Stored end column, read the same way as lastRow but against columnRelative and the
     * evaluating column.
     */
    protected int lastColumn = 0;
    /**
     * When true, getEndRow returns lastRow unchanged. computeValue passes it in the same slot
     * where getRowAbsolute is passed for the start corner.
     */
    protected boolean rowRelative = false;
    protected boolean columnRelative = false;

    /**
     * Any -1 coordinate marks the reference invalid, but the values are still stored. Note that
     * the parameters arrive as lastCol, lastRow, and colRelOuter, rowRelOuter.
     */
    public RangeReference(BaseValue parent, SheetModel sheet, boolean relative, int row, int col, int lastCol, int lastRow, boolean rowRel, boolean colRel, boolean colRelOuter, boolean rowRelOuter, boolean sheetOk) {
        super(parent, sheet, relative, row, col, rowRel, colRel, sheetOk);
        this.kind = FunctionEnums.RangeKind._rt_area;
        // Invalidity makes getRow, getCol and the other normalised getters return -1, and makes
        // getCellEntry find no cell.
        if ((col == -1) || (row == -1) || (lastRow == -1) || (lastCol == -1)) {
            this.setValid(false);
        }
        this.lastRow = lastRow;
        this.lastColumn = lastCol;
        this.columnRelative = colRelOuter;
        this.rowRelative = rowRelOuter;
    }

    /**
     * Same as the first constructor, but the range kind is given explicitly.
     */
    public RangeReference(BaseValue parent, SheetModel sheet, boolean relative, FunctionEnums.RangeKind rangeKind, int row, int col, int lastCol, int lastRow, boolean rowRel, boolean colRel, boolean colRelOuter, boolean rowRelOuter, boolean sheetOk) {
        super(parent, sheet, relative, row, col, rowRel, colRel, sheetOk);
        this.kind = rangeKind;
        if ((col == -1) || (row == -1) || (lastRow == -1) || (lastCol == -1)) {
            this.setValid(false);
        }
        // A columns range always ends at row 1048575 and a rows range at column 16383. These are
        // one less than the 1048576 and 16384 that getEndRow and getEndColumn use as wrap limits.
        this.lastRow = (rangeKind == FunctionEnums.RangeKind._rt_columns) ? 1048575 : lastRow;
        this.lastColumn = (rangeKind == FunctionEnums.RangeKind._rt_rows) ? 16383 : lastCol;
        this.columnRelative = colRelOuter;
        this.rowRelative = rowRelOuter;
    }

    /**
     * Copy constructor used by newInstance. A null source gives the invalid kind, -1 end corners
     * and false flags.
     */
    public RangeReference(BaseValue parent, RangeReference source) {
        super(parent, source);
        this.kind = (source != null) ? source.kind : FunctionEnums.RangeKind._rt_invalid;
        this.lastRow = (source != null) ? source.lastRow : -1;
        this.lastColumn = (source != null) ? source.lastColumn : -1;
        this.rowRelative = (source != null) ? source.rowRelative : false;
        this.columnRelative = (source != null) ? source.columnRelative : false;
    }

    // Shifts the non-absolute ends of a span by offset; ends are swapped when the start passes a fixed end.
    public static void shiftSpan(ByteBuf first, ByteBuf second, BoolHolder firstFlag, BoolHolder secondFlag, int offset) {
        // Nothing happens when both flags are true, so a span with both ends fixed keeps its
        // place.
        if (firstFlag == null || !firstFlag.get() || secondFlag == null || !secondFlag.get()) {
            // Exactly one end is fixed.
            if ((firstFlag != null && firstFlag.get()) || (secondFlag != null && secondFlag.get())) {
                // The start is fixed, so only the end moves.
                if (firstFlag != null && firstFlag.get()) {
                    if (second != null) {
                        second.set(second.get() + offset);
                    }
                } else {
                    // The end is fixed and the start moves. If the start would pass the end, the
                    // two swap so the fixed value stays first. Example: first 5, second 8 fixed,
                    // offset 4 gives 9 > 8, so first becomes 8, second becomes 9, and the flags
                    // swap so that firstFlag is true and secondFlag is false.
                    int value = first.get() + offset;
                    if (value <= second.get()) {
                        if (first != null) {
                            first.set(value);
                        }
                    } else {
                        if (first != null) {
                            first.set(second.get());
                        }
                        if (second != null) {
                            second.set(value);
                        }
                        if (firstFlag != null) {
                            firstFlag.set(true);
                        }
                        if (secondFlag != null) {
                            secondFlag.set(false);
                        }
                    }
                }
            } else {
                // Neither end is fixed, so both move by the same offset and the span keeps its
                // length.
                if (first != null) {
                    first.set(first.get() + offset);
                }
                if (second != null) {
                    second.set(second.get() + offset);
                }
            }
        }
    }

    @Override
    public int getWidth(EvalContext context) {
        // Returns a row count despite the name. A columns range spans 1048576 rows; otherwise the
        // count is the normalised span, so rows 3 to 7 give 5.
        return this.kind != FunctionEnums.RangeKind._rt_columns ? (this.getRowWithContext(context) - this.getRow(context)) + 1 : 1048576;
    }

    @Override
    public MutableString evaluateBase(EvalContext context, NodeList sheetRefs, ErrorState error) {
        MutableString result = null;
        // Text is read only when getHeight, which is the column count, is 1, and always from the
        // top-left cell. Otherwise the result is null.
        if (this.getHeight(context) == 1) {
            FormulaCell3 location = this.getCellEntry(0, 0, context, null);
            if (location != null) {
                Expression cellContent = location.getContentNode();
                if (cellContent != null) {
                    result = cellContent.getTextValue(location.getLocation(), sheetRefs, error);
                }
            }
        }
        return result;
    }

    @Override
    public MutableString computeValue(boolean withSheet) {
        // The text is built in a CellHolder, and the result is taken out of it at the end.
        CellHolder result = new CellHolder();
        if (this.isValid()) {
            // A null context is passed, so getEndRow and getEndColumn skip the relative wrap and
            // the raw stored ends are rendered.
            int leftCol = this.computeCol(null);
            int topRow = this.computeRow(null);
            int rightCol = this.getEndColumn(null);
            int bottomRow = this.getEndRow(null);
            // The start corner's flags come from the superclass; the end corner's flags come from
            // this class.
            boolean leftColOuter = this.getColAbsolute();
            boolean topRowOuter = this.getRowAbsolute();
            boolean rightColOuter = this.isColumnRelative();
            boolean bottomRowOuter = this.isRowRelative();
            MutableString first;
            MutableString second;
            // An area renders both corners with row, column and both flags. A columns range
            // renders only columns, and a rows range only rows.
            if (this.kind == FunctionEnums.RangeKind._rt_area) {
                first = BuiltinNumberFormats.currencyFormat(topRow, leftCol, topRowOuter, leftColOuter);
                second = BuiltinNumberFormats.currencyFormat(bottomRow, rightCol, bottomRowOuter, rightColOuter);
            } else {
                if (this.kind == FunctionEnums.RangeKind._rt_columns) {
                    first = BuiltinNumberFormats.columnName(leftCol, leftColOuter);
                    second = BuiltinNumberFormats.columnName(rightCol, rightColOuter);
                } else {
                    first = BuiltinNumberFormats.buildDigitPlaceholders(topRow, topRowOuter);
                    second = BuiltinNumberFormats.buildDigitPlaceholders(bottomRow, bottomRowOuter);
                }
            }
            // The two corners are joined with ':'. The second string is released once it has been
            // appended.
            result.setCell(ArchiveCodec.makeKey(first));
            ArchiveCodec.appendChar(result, ':');
            ArchiveCodec.appendValue2(result, second);
            if (second != null) {
                second.release();
            }
        } else {
            // An invalid reference renders as the text from ErrorState.refError instead of
            // corners.
            result.setCell(ArchiveCodec.makeKey(ErrorState.refError()));
        }
        // Only a sheet-qualified reference with a sheet gets '!' and the sheet name, run through
        // quoteIfNeeded. The name is released after use.
        SheetModel sheet = this.getSheet2();
        if ((sheet != null) && (this.isSheetQualified())) {
            MutableString cellName = WorksheetFunctions.quoteIfNeeded(sheet.getName());
            ArchiveCodec.appendChar2(result, '!');
            ArchiveCodec.appendFormatted(result, cellName);
            if (cellName != null) {
                cellName.release();
            }
        }
        return (MutableString) result.takeCell();
    }

    @Override
    public ValueTypes.CellType detectType(EvalContext context, NodeList sheetRefs) {
        // Starts as the error type. The type becomes empty only for a one-cell range that has no
        // content node at the matched cell.
        ValueTypes.CellType result = ValueTypes.CellType._ct_error_value;
        FormulaCell3 location = WorksheetFunctions.findMatchingCell(this, context);
        Expression cellContent = (location != null) ? location.getContentNode() : null;
        if (cellContent != null) {
            result = cellContent.getType(location.getLocation(), sheetRefs);
        } else {
            if (this.getCellCount(context) == 1) {
                result = ValueTypes.CellType._ct_empty;
            }
        }
        return result;
    }

    @Override
    public Expression newInstance() {
        // Makes a parentless copy through the copy constructor.
        return new RangeReference(null, this);
    }

    @Override
    public Expression getCellAt(int col, int row, EvalContext context, ErrorState error) {
        FormulaCell3 source = this.getCellEntry(col, row, context, error);
        return source != null ? source.getContentNode() : null;
    }

    @Override
    public CopyableValue getTypedCell(int col, int row, EvalContext context, NodeList sheetRefs, ErrorState error) {
        FormulaCell3 source = this.getCellEntry(col, row, context, error);
        CopyableValue cell = source != null ? source.getNode(sheetRefs) : null;
        // The node is retained before it is returned, so the caller owns a reference and must
        // release it, as buildMatrix does.
        return cell != null ? (CopyableValue) cell.retain() : null;
    }

    /**
     * Sets the end corner and its flags. visit pairs it with setPosition for the start corner.
     */
    public void setBounds(int lastCol, int lastRow, boolean lastColOuter, boolean lastRowOuter) {
        this.lastColumn = lastCol;
        this.lastRow = lastRow;
        this.columnRelative = lastColOuter;
        this.rowRelative = lastRowOuter;
    }

    @Override
    public void collect(NodeList into, EvalContext context, NodeList errorNodes, ErrorState error) {
    }

    @Override
    public void visit(CellBounds bounds) {
        // An invalid reference is left untouched.
        if (this.isValid()) {
            SheetModel currentSheet = this.getSheet2();
            int leftCol = this.computeCol(null);
            int topRow = this.computeRow(null);
            int rightCol = this.getEndColumn(null);
            int bottomRow = this.getEndRow(null);
            boolean leftColOuter = this.getColAbsolute();
            boolean topRowOuter = this.getRowAbsolute();
            boolean rightColOuter = this.isColumnRelative();
            boolean bottomRowOuter = this.isRowRelative();
            // The orig values are normalised (min/max) corners used for the edit tests. topRow and
            // the others are raw corners that get rewritten.
            int origTopRow = this.getRow(null);
            int origBottomRow = this.getRowWithContext(null);
            int origLeftCol = this.getCol(null);
            int origRightCol = this.getColWithContext(null);
            int left = bounds.computeLeft();
            int top = bounds.computeTop();
            int right = bounds.computeRight();
            int bottom = bounds.computeBottom();
            int dx = bounds.getOffsetX();
            int dy = bounds.getOffsetY();
            // For the three copy statuses, both axes shift through shiftSpan. The values are
            // wrapped in holders because shiftSpan writes its results into them. Any negative
            // corner invalidates the reference, though the corners are still stored below.
            switch (bounds.getStatus()) {
                case _st_copy_cells:
                case _st_copy_rows:
                case _st_copy_cols: {
                    ByteBuf shiftedTopRow = new ByteBuf(topRow);
                    ByteBuf shiftedBottomRow = new ByteBuf(bottomRow);
                    BoolHolder topRowShiftedOuter = new BoolHolder(topRowOuter);
                    BoolHolder bottomRowShiftedOuter = new BoolHolder(bottomRowOuter);
                    ByteBuf shiftedLeftCol = new ByteBuf(leftCol);
                    ByteBuf shiftedRightCol = new ByteBuf(rightCol);
                    BoolHolder leftColShiftedOuter = new BoolHolder(leftColOuter);
                    BoolHolder rightColShiftedOuter = new BoolHolder(rightColOuter);
                    shiftSpan(shiftedTopRow, shiftedBottomRow, topRowShiftedOuter, bottomRowShiftedOuter, dy);
                    shiftSpan(shiftedLeftCol, shiftedRightCol, leftColShiftedOuter, rightColShiftedOuter, dx);
                    topRow = shiftedTopRow.get();
                    bottomRow = shiftedBottomRow.get();
                    topRowOuter = topRowShiftedOuter.get();
                    bottomRowOuter = bottomRowShiftedOuter.get();
                    leftCol = shiftedLeftCol.get();
                    rightCol = shiftedRightCol.get();
                    leftColOuter = leftColShiftedOuter.get();
                    rightColOuter = rightColShiftedOuter.get();
                    if ((topRow < 0) || (leftCol < 0) || (bottomRow < 0) || (rightCol < 0)) {
                        this.setValid(false);
                    }
                }
                default:
                    break;
            }
            // Move, insert and delete edits apply only when the reference's sheet is the edit's
            // start sheet.
            if (currentSheet == bounds.getStartLine()) {
                switch (bounds.getStatus()) {
                    case _st_move_cells:
                    case _st_move_rows:
                    case _st_move_cols:
                    case _st_insert_rows:
                    case _st_insert_cols: {
                        // When both normalised corners lie inside the edited region, the whole
                        // range shifts by (dx, dy).
                        if ((WorksheetFunctions.inRange(origTopRow, origLeftCol, left, top, right, bottom)) && (WorksheetFunctions.inRange(origBottomRow, origRightCol, left, top, right, bottom))) {
                            topRow = topRow + dy;
                            leftCol = leftCol + dx;
                            bottomRow = bottomRow + dy;
                            rightCol = rightCol + dx;
                        } else {
                            // The four one-sided cases each move a single end by the offset and
                            // reset the others to their normalised originals. A downward shift
                            // moves only the bottom row, an upward shift only the top row, a
                            // rightward shift only the right column, and a leftward shift only the
                            // left column.
                            if (((dx == 0)) && ((dy > 0) && ((right <= origLeftCol) && ((bottom >= origRightCol) && ((origBottomRow >= left) && (origBottomRow <= top))))))   {
                                bottomRow = origBottomRow + dy;
                                rightCol = origRightCol;
                                topRow = origTopRow;
                                leftCol = origLeftCol;
                            } else {
                                if (((dx == 0)) && ((dy < 0) && ((right <= origLeftCol) && ((bottom >= origRightCol) && ((origTopRow >= left) && (origTopRow <= top))))))   {
                                    topRow = origTopRow + dy;
                                    bottomRow = origBottomRow;
                                    rightCol = origRightCol;
                                    leftCol = origLeftCol;
                                } else {
                                    if (((dy == 0)) && ((dx > 0) && ((left <= origTopRow) && ((top >= origBottomRow) && ((origRightCol >= right) && (origRightCol <= bottom))))))   {
                                        rightCol = origRightCol + dx;
                                        bottomRow = origBottomRow;
                                        topRow = origTopRow;
                                        leftCol = origLeftCol;
                                    } else {
                                        if (((dy == 0)) && ((dx < 0) && ((left <= origTopRow) && ((top >= origBottomRow) && ((origLeftCol >= right) && (origLeftCol <= bottom))))))   {
                                            leftCol = origLeftCol + dx;
                                            bottomRow = origBottomRow;
                                            rightCol = origRightCol;
                                            topRow = origTopRow;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // The deleted rows run from startRow to startRow - dy - 1, with dy negative.
                    // The first row is read from bounds.getLeft(). Example: startRow 10 and dy -3
                    // delete rows 10 to 12.
                    case _st_delete_rows: {
                        int startRow = bounds.getLeft();
                        int endRow = startRow - dy - 1;
                        // A range lying wholly inside the deleted rows becomes invalid.
                        if ((WorksheetFunctions.inRange(origTopRow, origLeftCol, startRow, endRow, right, bottom)) && (WorksheetFunctions.inRange(origBottomRow, origRightCol, startRow, endRow, right, bottom))) {
                            this.setValid(false);
                        } else {
                            // If the top row was deleted, it becomes endRow + 1 + dy, the first
                            // surviving row after the shift. With rows 10 to 12 deleted, that is
                            // row 10.
                            if ((origTopRow >= startRow) && (origTopRow <= endRow)) {
                                topRow = endRow + 1 + dy;
                                bottomRow = origBottomRow + dy;
                            } else {
                                // If only the bottom row was deleted, the range is cut to end just
                                // above the block. With rows 10 to 12 deleted, it ends at row 9.
                                if ((origBottomRow >= startRow) && (origBottomRow <= endRow)) {
                                    bottomRow = startRow - 1;
                                } else {
                                    if (origTopRow > endRow) {
                                        topRow = origTopRow + dy;
                                        bottomRow = origBottomRow + dy;
                                    } else {
                                        // A range spanning the whole block shrinks by the deleted
                                        // count. Rows 8 to 15 minus rows 10 to 12 become rows 8 to
                                        // 12.
                                        if ((origTopRow < startRow) && (origBottomRow > endRow)) {
                                            bottomRow = origBottomRow + dy;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Mirrors the row deletion for columns. The first deleted column comes from
                    // bounds.getRight(), and the block length comes from dx.
                    case _st_delete_cols: {
                        int startCol = bounds.getRight();
                        int endCol = startCol - dx - 1;
                        if ((WorksheetFunctions.inRange(origTopRow, origLeftCol, left, top, startCol, endCol)) && (WorksheetFunctions.inRange(origBottomRow, origRightCol, left, top, startCol, endCol))) {
                            this.setValid(false);
                        } else {
                            if ((origLeftCol >= startCol) && (origLeftCol <= endCol)) {
                                leftCol = endCol + 1 + dx;
                                rightCol = origRightCol + dx;
                            } else {
                                if ((origRightCol >= startCol) && (origRightCol <= endCol)) {
                                    rightCol = startCol - 1;
                                } else {
                                    if (origLeftCol > endCol) {
                                        leftCol = origLeftCol + dx;
                                        rightCol = origRightCol + dx;
                                    } else {
                                        if ((origLeftCol < startCol) && (origRightCol > endCol)) {
                                            rightCol = origRightCol + dx;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // An unqualified reference on the edited sheet moves to the sheet returned by
            // getEndLine, when that sheet is non-null.
            if ((!(this.isSheetQualified())) && (currentSheet == bounds.getStartLine())) {
                if (bounds.getEndLine() != null) {
                    this.setSheet(bounds.getEndLine(), false);
                }
            }
            // Both corners are written back even when the reference was invalidated in this call.
            this.setPosition(leftCol, topRow, leftColOuter, topRowOuter);
            this.setBounds(rightCol, bottomRow, rightColOuter, bottomRowOuter);
        }
    }

    @Override
    public void attachSheet(SheetModel sheet) {
        SheetModel currentSheet = this.getSheet2();
        // When the given sheet is the reference's own sheet, or a different sheet with an equal
        // name, the reference becomes invalid and loses its sheet.
        if (currentSheet == sheet) {
            this.setValid(false);
            this.setSheet(null, false);
        } else {
            if ((currentSheet != null) && (sheet != null)) {
                MutableString currentName = currentSheet.getName();
                MutableString newName = sheet.getName();
                if (ArchiveCodec.isEqualValue(currentName, newName)) {
                    this.setValid(false);
                    this.setSheet(null, false);
                }
                // Both names are released after the comparison, whether or not they matched.
                if (currentName != null) {
                    currentName.release();
                }
                if (newName != null) {
                    newName.release();
                }
            }
        }
    }

    public boolean fitsWithin(int count, EvalContext context) {
        boolean result = true;
        if (this.isValid()) {
            int height = this.getHeight(context);
            // Uses the column count as the row length. Example: count 10 over 5 columns needs 2
            // rows.
            int neededRows = count / height;
            SheetModel sheet = this.getSheet2();
            if ((sheet != null) && (sheet.rows != null)) {
                int totalRows = ArchiveCodec.countItems2(sheet.rows);
                CellAccessor line = null;
                int cellIndex = 0;
                FormulaCell3 lastCell = null;
                if (totalRows > 0) {
                    // Walk rows from the bottom to find the last existing cell.
                    int rowIndex = totalRows;
                    // The outer loop steps up from the last row. The inner loop takes the first
                    // non-null cell from index 0 of that row, so the scan stops at the lowest row
                    // that holds any cell.
                    while (lastCell == null) {
                        rowIndex -= 1;
                        if (rowIndex < 0) {
                            break;
                        }
                        line = (CellAccessor) (ArchiveCodec.itemAt2(sheet.rows, rowIndex));
                        if (line != null) {
                            cellIndex = 0;
                            int cellCount = ArchiveCodec.countItems2(line.handle);
                            while (lastCell == null) {
                                lastCell = line.getCell(cellIndex);
                                cellIndex += 1;
                                if (cellIndex >= cellCount) {
                                    break;
                                }
                            }
                            if (lastCell != null) {
                                break;
                            }
                        }
                    }
                }
                if (lastCell != null) {
                    // The result stays true when the reference is invalid, or when there is no
                    // sheet, no rows or no cell.
                    result = (this.getRow(context) + neededRows) > lastCell.getSheetColumn();
                }
            }
        }
        return result;
    }

    public boolean setCells(NodeList cellRefs, EvalContext context, ErrorState error) {
        boolean result = true;
        SheetModel sheet = this.getSheet2();
        if ((this.isValid()) && (sheet != null)) {
            int firstRow = this.getRow(context);
            int lastRow = this.getRowWithContext(context);
            int firstCol = this.getCol(context);
            int lastCol = this.getColWithContext(context);
            // Appends one new single-cell reference per cell, row by row and left to right. Rows 1
            // to 2 and columns 1 to 2 yield, as (col, row): (1,1), (2,1), (1,2), (2,2).
            for (int row = firstRow; row <= lastRow; ++row) {
                for (int col = firstCol; col <= lastCol; ++col) {
                    CellRefEval cell = new CellRefEval(null, sheet, true, col, row, false, false, false);
                    ArchiveCodec.appendItem(cellRefs, cell, false);
                }
            }
        } else {
            // An invalid or sheetless range adds nothing, reports an invalid reference and returns
            // false.
            error.setInvalidRef();
            result = false;
        }
        return result;
    }

    @Override
    public double computeNumber(EvalContext context, NodeList sheetRefs, ErrorState error) {
        double result = 0.0;
        // The cell comes from findMatchingCell rather than the top-left cell. With no content
        // there, the result is 0.0 with an invalid-number error when an error object is given.
        FormulaCell3 source = WorksheetFunctions.findMatchingCell(this, context);
        Expression cell = source != null ? source.getContentNode() : null;
        if (cell != null) {
            result = cell.getNumberValue(source.getLocation(), sheetRefs, error);
        } else {
            if (error != null) {
                error.setInvalidNumber();
            }
        }
        return result;
    }

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public int getHeight(EvalContext context) {
        // Returns a column count despite the name. A rows range spans 16384 columns; otherwise the
        // count is the normalised span.
        return this.kind != FunctionEnums.RangeKind._rt_rows ? (this.getColWithContext(context) - this.getCol(context)) + 1 : 16384;
    }

    @Override
    public FunctionEnums.WseResult computeError(EvalContext context, NodeList sheetRefs) {
        // Stays the invalid-value result unless the range is a single cell whose content reports
        // its own error.
        FunctionEnums.WseResult result = FunctionEnums.WseResult._wse_invalid_value;
        if (this.getCellCount(context) == 1) {
            FormulaCell3 localNode = this.getCellEntry(0, 0, context, null);
            if (localNode != null) {
                Expression cell = localNode.getContentNode();
                if (cell != null) {
                    result = cell.getError(localNode.getLocation(), sheetRefs);
                }
            }
        }
        return result;
    }

    public FormulaCell3 cellAt(int col, int row, EvalContext context, ErrorState error) {
        // Turns absolute sheet coordinates into offsets from the normalised top-left. Example:
        // with top-left at column 3, row 5, cellAt(4, 7) looks up offset (1, 2).
        return this.getCellEntry(col - this.getCol(context), row - this.getRow(context), context, error);
    }

    public FormulaCell3 cellAtIndex(int index, EvalContext context, ErrorState error) {
        FormulaCell3 result = null;
        if (this.isValid()) {
            // Splits a flat index row by row using the column count. With 3 columns, index 7
            // becomes row 2, column 1.
            int height = this.getHeight(context);
            int row = index / height;
            int col = index % height;
            result = this.getCellEntry(col, row, context, error);
        } else {
            error.setInvalidRef();
        }
        return result;
    }

    @Override
    public CopyableValue evaluateIntersection(EvalContext context, NodeList sheetRefs, FunctionContext mode) {
        CopyableValue result = null;
        ErrorState error = new ErrorState();
        // An enabled mode returns the whole range as a matrix; otherwise a single value is picked.
        if (mode != null && mode.isEnabled()) {
            result = this.buildMatrix(context, sheetRefs, error);
        } else {
            int width = this.getWidth(context);
            int height = this.getHeight(context);
            FormulaCell3 source;
            if (width == 1 && height == 1) {
                source = this.getCellEntry(0, 0, context, error);
            } else if (context != null) {
                // Implicit intersection with the row or column of the evaluating cell.
                int col = context.col;
                int row = context.row;
                int firstRow = this.getRow(context);
                int lastRow = this.getRowWithContext(context);
                int firstCol = this.getCol(context);
                int lastCol = this.getColWithContext(context);
                // A one-row range (width counts rows) takes the cell in the evaluating cell's
                // column. Example: row 4, columns 2 to 6, evaluated from column 5, gives cell (5,
                // 4).
                if (firstCol <= col && col <= lastCol && width == 1) {
                    source = this.cellAt(col, firstRow, context, error);
                } else if (firstRow <= row && row <= lastRow && height == 1) {
                    source = this.cellAt(firstCol, row, context, error);
                } else {
                    error.setInvalidValue();
                    source = null;
                }
            } else {
                error.setInvalidValue();
                source = null;
            }
            // A found node is retained for the caller. With no cell but a recorded error, an error
            // cell carrying that code is returned; otherwise the result is null.
            if (source != null) {
                result = source.getNode(sheetRefs);
                if (result != null) {
                    result.retain();
                }
            } else if (error.hasError()) {
                result = new ErrorValueCell(null, error.getErrorCode());
            }
        }
        // The local error object is released before returning, after its code has been copied into
        // any error cell.
        if (error != null) {
            error.release();
        }
        return result;
    }

    /**
     * Offsets are added to the normalised top-left with no check against the range size. An
     * invalid or sheetless reference returns null and, when given an error object, records an
     * invalid reference.
     */
    public FormulaCell3 getCellEntry(int col, int row, EvalContext context, ErrorState error) {
        FormulaCell3 result = null;
        SheetModel sheet = this.getSheet2();
        if (this.isValid() && sheet != null) {
            int sheetRow = this.getRow(context) + row;
            result = sheet.getCell2(this.getCol(context) + col, sheetRow);
        } else if (error != null) {
            error.setInvalidRef();
        }
        return result;
    }

    @Override
    public FormatSpec getSheetRange(EvalContext context) {
        // Only the top-left cell's number format counts. A copy is returned only when its type is
        // not general; otherwise the result is null.
        FormulaCell3 source = this.getCellEntry(0, 0, context, null);
        if (source != null) {
            CellFormat7 sheetCell = source.getCellSource();
            FormatSpec specifier = (sheetCell != null) ? sheetCell.getNumberFormat() : null;
            ValueTypes.DataType type = (specifier != null ? specifier.getType() : ValueTypes.DataType._dt_general);
            if (type != ValueTypes.DataType._dt_general) {
                return new FormatSpec(specifier);
            }
        }
        return null;
    }

    @Override
    public boolean computeLogical(EvalContext context, NodeList sheetRefs, ErrorState error) {
        boolean result = false;
        // Uses the same gate as evaluateBase: only a one-column range reads the top-left cell.
        // Otherwise the result is false.
        if (this.getHeight(context) == 1) {
            FormulaCell3 location = this.getCellEntry(0, 0, context, null);
            if (location != null) {
                Expression cellValue = location.getContentNode();
                if (cellValue != null) {
                    result = cellValue.getLogicalValue(location.getLocation(), sheetRefs, error);
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw stored end row, unlike getLastRow(context), which wraps and normalises it.
     */
    public int getLastRow() {
        return this.lastRow;
    }

    public int getLastColumn() {
        return this.lastColumn;
    }

    // The corners of the range, and its size, under the names the callers use.
    public int getFirstRow(EvalContext context) {
        return getRow(context);
    }

    public int getFirstColumn(EvalContext context) {
        return getCol(context);
    }

    public int getLastRow(EvalContext context) {
        return getRowWithContext(context);
    }

    public int getLastColumn(EvalContext context) {
        return getColWithContext(context);
    }

    public int rowCount(EvalContext context) {
        return getHeight(context);
    }

    // getWidth counts the rows and getHeight the columns (see getWidth)
    public int getRowCount(EvalContext context) {
        return getWidth(context);
    }

    public int getColumnCount(EvalContext context) {
        return getHeight(context);
    }

    @Override
    public int getRow(EvalContext context) {
        // Takes the smaller of the raw start and end, so a reversed range normalises. A start row
        // of 9 and an end row of 4 give 4. The bounds are computed before the validity check, but
        // -1 is returned when the reference is invalid.
        int first = this.computeRow(context);
        int last = this.getEndRow(context);
        return this.isValid() ? MathUtil.min(first, last) : -1;
    }

    @Override
    public Expression dereference(EvalContext context, NodeList sheetRefs) {
        FormulaCell3 source;
        Expression cell;
        Expression result;
        // Only a one-cell range with content dereferences through that cell at its location.
        if (this.getCellCount(context) == 1 && (source = this.getCellEntry(0, 0, context, null)) != null && (cell = source.getContentNode()) != null) {
            result = cell.dereference(source.getLocation(), sheetRefs);
        } else {
            result = null;
        }
        // If nothing else was found, the reference retains itself and returns itself.
        return result == null ? (Expression) this.retain() : result;
    }

    @Override
    public int getRowWithContext(EvalContext context) {
        int first = this.computeRow(context);
        int last = this.getEndRow(context);
        return this.isValid() ? MathUtil.max(first, last) : -1;
    }

    @Override
    public int getCol(EvalContext context) {
        int first = this.computeCol(context);
        int last = this.getEndColumn(context);
        return this.isValid() ? MathUtil.min(first, last) : -1;
    }

    @Override
    public int getColWithContext(EvalContext context) {
        int first = this.computeCol(context);
        int last = this.getEndColumn(context);
        return this.isValid() ? MathUtil.max(first, last) : -1;
    }

    @Override
    public int computeRow(EvalContext context) {
        // A columns range always starts at row 0, matching its forced end row of 1048575.
        return this.kind != FunctionEnums.RangeKind._rt_columns ? super.computeRow(context) : 0;
    }

    @Override
    public int computeCol(EvalContext context) {
        // A rows range always starts at column 0, matching its forced end column of 16383.
        return this.kind != FunctionEnums.RangeKind._rt_rows ? super.computeCol(context) : 0;
    }

    public int getEndRow(EvalContext context) {
        int result = 1048575;
        if (this.kind != FunctionEnums.RangeKind._rt_columns) {
            result = this.lastRow;
            // Relative ends wrap around the sheet's row limit; version 6 sheets use the smaller legacy limit.
            if ((!( this.rowRelative )) && (this.relativeMode && (context != null && (context.sheet != null && context.sheet.printer != null)))) {
                int rows = (context.sheet.printer.getVersion() == 6) ? 65536 : 1048576;
                // Example: lastRow 3 evaluated from row 10 gives 13. lastRow 1048574 evaluated
                // from row 5 wraps to (1048579 % 1048576) = 3.
                result = (result + context.row) % rows;
            }
        }
        return result;
    }

    public int getEndColumn(EvalContext context) {
        int result = 16383;
        if (this.kind != FunctionEnums.RangeKind._rt_rows) {
            result = this.lastColumn;
            // Relative ends wrap around the sheet's column limit; version 6 sheets use the smaller legacy limit.
            if ((!( this.columnRelative )) && (this.relativeMode && (context != null && (context.sheet != null && context.sheet.printer != null)))) {
                int cols = (context.sheet.printer.getVersion() == 6) ? 256 : 16384;
                // Example: lastColumn 250 evaluated from column 10 on a version 6 sheet wraps to
                // (260 % 256) = 4.
                result = (result + context.col) % cols;
            }
        }
        return result;
    }

    @Override
    public Expression resolveFor(EvalContext context, NodeList sheetRefs, ErrorState error) {
        // Builds the matrix and then releases this reference, so the caller must not use it
        // afterwards.
        ArrayOperand result = this.buildMatrix(context, sheetRefs, error);
        this.release();
        return result;
    }

    public ArrayOperand buildMatrix(EvalContext context, NodeList sheetRefs, ErrorState error) {
        // The row count is capped at the sheet's used row count when a context sheet exists. A
        // whole-column range on a sheet with 20 used rows yields 20 rows. The column count is
        // never capped.
        int rows = this.getWidth(context);
        if ((context != null) && (context.sheet != null)) {
            int usedRows = context.sheet.getUsedRowCount();
            rows = rows <= usedRows ? rows : usedRows;
        }
        int cols = this.getHeight(context);
        NodeList rangeRows = ArchiveCodec.getDefaultState();
        for (int rIndex = 0; rIndex < rows; ++rIndex) {
            NodeList rangeColumns = ArchiveCodec.getDefaultState();
            for (int cIndex = 0; cIndex < cols; ++cIndex) {
                Expression cellValue = this.getTypedCell(cIndex, rIndex, context, sheetRefs, error);
                // A cell that already has a parent is replaced by a parentless copy, and the
                // original is released, so the matrix owns its own nodes. Null cells are appended
                // as they are.
                if ((cellValue != null) && (cellValue.getParent() != null)) {
                    Expression copiedCell = cellValue.newInstance();
                    if (cellValue != null) {
                        cellValue.release();
                    }
                    cellValue = copiedCell;
                }
                ArchiveCodec.appendItem(rangeColumns, cellValue, false);
            }
            ArchiveCodec.appendItem(rangeRows, (BaseValue) rangeColumns, false);
        }
        // The outer list holds one inner list per row, and the matrix takes this reference's
        // parent.
        return new ArrayOperand(this.parent, rangeRows, true);
    }

    /**
     * Flag for the end row. When true, getEndRow returns lastRow unwrapped.
     */
    public boolean isRowRelative() {
        return this.rowRelative;
    }

    /**
     * Flag for the end column. When true, getEndColumn returns lastColumn unwrapped.
     */
    public boolean isColumnRelative() {
        return this.columnRelative;
    }
}
