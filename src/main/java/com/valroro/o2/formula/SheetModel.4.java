package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.datetime.DateFormatSpec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Cell-range operations of the sheet: reading and writing formats, searching,
// shifting merged ranges and checking whether an action is allowed.
public class SheetModel extends BaseValue {
    public MutableString selection = null;
    public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
    public DateFormatSpec format = null;
    public boolean showHeaders = true;
    public SelectionSet columnLayout = null;
    public int activeRow = 0, activeCol = 0;
    public NodeList columnInfos = null;
    public boolean cellsProtected = false;
    public int protectionFlags = 0;
    public SheetHandle printer = null;
    public boolean dirty3 = false;
    public NodeList mergedRanges = null;
    public Cursor2 changeListener = null;
    protected SheetSettings settings = null;

    public boolean readDateTimeText(int i, int i2, Constants.DatePatternHolder holder, boolean formatFlag) {
        boolean r = false;
        // A row of -1 always yields false. Otherwise the result tells whether the cell carries a
        // date-time format, even when holder is null.
        if (i != -1) {
            TextBuilder n = ArchiveCodec.newStringBuilder();
            FormatBase p = getCellPair(i, i2, FunctionEnums.FormatProperty._fpt_date_time_format);
            if (p != null) {
                if (holder != null) {
                    holder.set(ArchiveCodec.detectDatePattern(p.getDateTimeFormat(), formatFlag));
                }
                r = true;
            }
            if (n != null) {
                n.release();
            }
        }
        return r;
    }

    public boolean readDateTimeValue(int i, int i2, Constants.TimePatternHolder holder, boolean formatFlag) {
        boolean r = false;
        // Same contract as readDateTimeText, but detects a time pattern.
        if (i != -1) {
            TextBuilder n = ArchiveCodec.newStringBuilder();
            FormatBase p = getCellPair(i, i2, FunctionEnums.FormatProperty._fpt_date_time_format);
            if (p != null) {
                if (holder != null) {
                    holder.set(ArchiveCodec.detectTimePattern(p.getDateTimeFormat(), formatFlag));
                }
                r = true;
            }
            if (n != null) {
                n.release();
            }
        }
        return r;
    }

    public boolean getOrCreateCell(int i, int i2, CellHolder holder) {
        boolean r = true;
        int ucc = getMaxColumn();
        if (ucc > 0) {
            // With columns present, rows i .. i + i2 - 1 are queried across columns 0 .. ucc - 1.
            r = getRangeBold(0, i, ucc - 1, i + i2 - 1, holder);
        } else {
            CellSignature tb = null;
            // Each pass overwrites tb, so only the top border of row i + i2 - 1 reaches the
            // holder. When i2 <= 0, the holder receives null.
            for (int j = i; j < i + i2; j++) {
                tb = getTopBorder(0, j);
            }
            holder.set(tb);
        }
        return r;
    }

    public boolean readDisplayType(int i, int i2, ValueTypes.DisplayTypeSetter setter) {
        boolean r = false;
        // True when the cell carries a display-type format; the setter, if given, receives the
        // value.
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatProperty._fpt_display_type_);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getDisplayType());
            }
            r = true;
        }
        return r;
    }

    public boolean setCellProperty(int i, int i2, FunctionEnums.FormatProperty property, CellFormat value) {
        return getCell(i, i2).setProperty(property, value);
    }

    public boolean readHorizontalAlign(int i, int i2, FunctionEnums.HorizAlignSetter setter) {
        boolean r = false;
        // True when the cell carries a horizontal alignment.
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatProperty._fpt_h_align);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getHorizontalAlign());
            }
            r = true;
        }
        return r;
    }

    public boolean readVerticalAlign(int i, int i2, FunctionEnums.VertAlignSetter setter) {
        boolean r = false;
        // True when the cell carries a vertical alignment.
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatProperty._fpt_v_align);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getVerticalAlign());
            }
            r = true;
        }
        return r;
    }

    public boolean checkRowCount(int i, int i2, boolean flag, double n) {
        // Only a positive i2 passes.
        return i2 > 0;
    }

    public boolean searchCells(MutableString s, int i, int i2, boolean includeStart, boolean backward, boolean matchCase, FunctionEnums.MatchKind matchKind, FunctionEnums.SearchScope scope, ByteBuf columnOut, ByteBuf rowOut, BoolHolder holder) {
        boolean r = false;
        int ucc = getUsedRowCount();
        int ucc2 = getMaxColumn();
        // An empty sheet (no used rows or columns) never matches.
        if (ucc > 0 && ucc2 > 0) {
            if (!backward) {
                r = false;
                // Rows run from i2 down to the last used row; the scan stops at the first match,
                // and only that position is written to columnOut and rowOut.
                for (int icc = i2; !r && icc <= ucc - 1; icc++) {
                    int cc24 = ucc2 - 1;
                    // Only the first scanned row starts at column i; later rows start at column 0.
                    // When includeStart is false, the first visited cell is skipped once, so a
                    // repeated search moves past the last hit.
                    for (int cx = icc == i2 ? i : 0; !r && cx <= cc24; cx++) {
                        if (includeStart) {
                            if (matchesCell(cx, icc, s, matchCase, matchKind, scope, holder)) {
                                if (columnOut != null) {
                                    columnOut.set(cx);
                                }
                                if (rowOut != null) {
                                    rowOut.set(icc);
                                }
                                r = true;
                            }
                        } else {
                            includeStart = true;
                        }
                    }
                }
            } else {
                r = false;
                for (int icc = i2; !r && icc >= 0; icc--) {
                    // Backward scan: the start row begins at column i, earlier rows at the last
                    // used column, moving toward row 0.
                    for (int cx = icc == i2 ? i : ucc2 - 1; !r && cx >= 0; cx--) {
                        if (includeStart) {
                            if (matchesCell(cx, icc, s, matchCase, matchKind, scope, holder)) {
                                if (columnOut != null) {
                                    columnOut.set(cx);
                                }
                                if (rowOut != null) {
                                    rowOut.set(icc);
                                }
                                r = true;
                            }
                        } else {
                            includeStart = true;
                        }
                    }
                }
            }
        }
        return r;
    }

    public boolean matchText(MutableString s, MutableString s2, boolean matchCase, FunctionEnums.MatchKind matchKind) {
        boolean r = true;
        if (matchKind == FunctionEnums.MatchKind._st_contains) {
            if (matchCase) {
                if (ArchiveCodec.lastIndexOfString(s2, s) == -1) {
                    r = false;
                }
            } else if (ArchiveCodec.indexOfString2(s2, s) == -1) {
                r = false;
            }
        } else {
            // For begins and ends, s2 is cut to the length of s before the whole-value comparison.
            // Example: s "ab", s2 "xyzab", ends-with takes s2 from index 3, giving "ab". An s2
            // shorter than s is taken from index 0.
            int i = ArchiveCodec.lengthOf2(s);
            switch (matchKind) {
                case _st_begins_with: {
                    s2 = ArchiveCodec.groupSubstring(s2, i);
                    break;
                }
                case _st_ends_with: {
                    s2 = ArchiveCodec.charValueAt(s2, MathUtil.max(0, ArchiveCodec.lengthOf2(s2) - i));
                    break;
                }
                default: {
                    // The default branch retains s2, so the single release below balances every
                    // branch.
                    if (s2 != null) {
                        s2.retain();
                        break;
                    }
                    break;
                }
            }
            r = matchCase ? ArchiveCodec.isEqualValue(s, s2) : ArchiveCodec.equalsValue(s, s2);
            if (s2 != null) {
                s2.release();
            }
        }
        return r;
    }

    public boolean readNegativeStyle(CellExtent extent, ValueTypes.NegativeStyleSetter setter) {
        boolean r = false;
        // True when the extent carries a negative-number style.
        FormatBase p = getCellPair(extent, FunctionEnums.FormatProperty._fpt_negative_style);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getNegativeStyle());
            }
            r = true;
        }
        return r;
    }

    // Passes the flag on to the styles object; callers restore the returned value afterwards.
    public boolean setProtectionCheck(boolean enabled) {
        // Without a styles object, true is reported as the previous setting.
        if (printer != null) {
            return printer.setCheckFlag(enabled);
        }
        return true;
    }

    public void notifyInsertedRows(int front, int c) {
        int rear = front + c - 1;
        // An inserted block [front, front + c - 1] moves ranges starting at or after rear by c.
        // Ranges it overlaps grow by the overlap count instead. Example: column 4, extent 4 (end
        // 8), front 5, c 3 gives rear 7, overlap 5..7, so extent becomes 7.
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRange hhh = (MergedRange) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.column;
            int end = hhh.column + hhh.columnExtent;
            if (front <= end) {
                if (rear <= start) {
                    hhh.column += c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    hhh.columnExtent = hhh.columnExtent + MathUtil.min(rear, end) - start2 + 1;
                }
            }
        }
    }

    public void notifyDeletedRows(int front, int c) {
        int rear = front + c - 1;
        // The deletion helpers treat column and columnExtent as the span [column, column +
        // columnExtent] and the deleted block as [front, front + c - 1].
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRange hhh = (MergedRange) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.column;
            int end = hhh.column + hhh.columnExtent;
            if (front <= end) {
                // Ranges wholly after the block move left by c; ranges ending before front are
                // left alone.
                if (rear < start) {
                    hhh.column -= c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    int end2 = MathUtil.min(rear, end);
                    if (start2 == start && end2 == end) {
                        // A range lying wholly inside the deleted block is dropped; i and cx step
                        // back so the item that slides into slot i is still visited.
                        ArchiveCodec.removeAt(mergedRanges, i, true);
                        i--;
                        cx--;
                    } else {
                        // A range the block cuts into from the left is pulled back by the deleted
                        // part before it, then shrunk by the overlap. Example: column 6, extent 4
                        // (end 10), front 4, c 4 gives rear 7, overlap 6..7, so column becomes 4
                        // and extent 2.
                        if (front < start) {
                            hhh.column -= start - front;
                        }
                        hhh.columnExtent -= end2 - start2 + 1;
                    }
                }
            }
        }
    }

    public void notifyShownRows(int front, int c) {
        int rear = front + c - 1;
        // Same rules as notifyInsertedRows, applied to row and rowExtent.
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRange hhh = (MergedRange) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.row;
            int end = hhh.row + hhh.rowExtent;
            if (front <= end) {
                if (rear <= start) {
                    hhh.row += c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    hhh.rowExtent = hhh.rowExtent + MathUtil.min(rear, end) - start2 + 1;
                }
            }
        }
    }

    public void notifyHiddenRows(int front, int c) {
        int rear = front + c - 1;
        // Same rules as notifyDeletedRows, applied to row and rowExtent.
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRange hhh = (MergedRange) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.row;
            int end = hhh.row + hhh.rowExtent;
            if (front <= end) {
                if (rear < start) {
                    hhh.row -= c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    int end2 = MathUtil.min(rear, end);
                    if (start2 == start && end2 == end) {
                        ArchiveCodec.removeAt(mergedRanges, i, true);
                        i--;
                        cx--;
                    } else {
                        if (front < start) {
                            hhh.row -= start - front;
                        }
                        hhh.rowExtent -= end2 - start2 + 1;
                    }
                }
            }
        }
    }

    public FormatBase getCell(int i, int i2) {
        FormatBase p = null;
        // Any exception is swallowed, and the result is then whatever p held, possibly null. A
        // cell with no format of its own falls back to getStyleOrDefault.
        try {
            FormulaCell3 ev = getCell2(i, i2);
            if (ev != null) {
                p = ev.getFormat();
            }
            if (p == null) {
                p = getStyleOrDefault(i, i2);
            }
        } catch (Exception ex) {
        }
        return p;
    }

    public void checkLockedRows(int front, int rear) {
        if (printer != null && printer.active) {

        }
    }

    public void notifyRowsInserted(int front, int rear) {
        if (changeListener != null) {
            changeListener.onRowsInserted(front, rear);
        }
    }

    public void notifyRowsDeleted(int front, int rear) {
        if (changeListener != null) {
            changeListener.onRowsDeleted(front, rear);
        }
    }

    public void setActiveCellNotify(int row, int column) {
        // The listener hears about the change only after activeRow, activeCol and the layout are
        // updated.
        setActiveCell(row, column);
        if (changeListener != null) {
            changeListener.onActiveCellChanged(row, column);
        }
    }

    public void setActiveCell(int row, int column) {
        boolean inRange = false;
        activeRow = row;
        activeCol = column;
        // columnLayout must be set. The new active position is added only when no existing range
        // covers it, so repeated calls add no duplicates. Row is compared with left and right,
        // column with top and bottom.
        for (int row2 = 0; row2 < columnLayout.size(); row2++) {
            SelectionRange r = columnLayout.get(row2);
            if (r.getLeft() <= row && r.getRight() >= row && r.getTop() <= column && r.getBottom() >= column) {
                inRange = true;
                break;
            }
        }
        if (!inRange) {
            columnLayout.add(row, column);
        }
    }

    public ValueTypes.ActionResult checkCanEditCell(int row, int column) {
        // Each check turns the protection check on and restores the previous setting before
        // returning. A protected result skips the listener, so the listener only sees actions that
        // local protection allows.
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isProtectedCell(row, column)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkCell(row, column, row, column);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanEditRowRange(int row, int ccolumn) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isRowProtected(row, ccolumn)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            // Integer.MAX_VALUE marks the far edge as open: the rows span every column.
            r = changeListener.checkRange(row, 0, row + ccolumn - 1, Integer.MAX_VALUE);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanEditColumnRange(int row, int columnspan) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isColumnProtected(row, columnspan)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            // The columns span every row.
            r = changeListener.checkRange(0, row, Integer.MAX_VALUE, row + columnspan - 1);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanDeleteRowRange(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        // Deleting rows is also refused whenever the _spa_delete_cols bit is set in
        // protectionFlags.
        if (cellsProtected && (isRowProtected(row, c) || (protectionFlags & ValueTypes.ProtectionFlag._spa_delete_cols.getMask()) != 0)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkRange(row, 0, row + c - 1, Integer.MAX_VALUE);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanDeleteColumnRange(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        // Deleting columns is also refused whenever the _spa_delete_rows bit is set in
        // protectionFlags.
        if (cellsProtected && (isColumnProtected(row, c) || (protectionFlags & ValueTypes.ProtectionFlag._spa_delete_rows.getMask()) != 0)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkRange(0, row, Integer.MAX_VALUE, row + c - 1);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanInsertColumns(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        // Insertion depends only on the protection flag bit, not on which cells are locked.
        if (cellsProtected && (protectionFlags & ValueTypes.ProtectionFlag._spa_insert_cols.getMask()) != 0) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkInsertColumns(row, c);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanInsertRows(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && (protectionFlags & ValueTypes.ProtectionFlag._spa_insert_rows.getMask()) != 0) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkInsertRows(row, c);
        }
        setProtectionCheck(b);
        return r;
    }

    public CellSignature getFormulaFont(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getSignature();
    }

    public FunctionEnums.VertAlignKind getTextOrientation(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getVerticalAlign();
    }

    public FunctionEnums.HorizAlignKind getDataType(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getHorizontalAlign();
    }

    public MutableString getValueObject(int i, int i2) {
        FormatBase p = getCell(i, i2);
        MutableString s = p.getText();
        // The returned string is retained, so the caller owns one reference and must release it;
        // null passes through.
        return (s == null) ? s : (MutableString) s.retain();
    }

    public double getNumericValue(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getNumber();
    }

    public boolean isLocked(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isLocked();
    }

    public boolean isHidden(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isHidden();
    }

    public boolean hasUnderline(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getUnderline() != ValueTypes.UnderlineType._ut_none;
    }

    public int getIndentLevel(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getIndent();
    }

    public boolean isWrapped(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isWrapped();
    }

    public Constants.CurrencyType getStyle(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getCurrencyType();
    }

    public boolean isShrinkToFit(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isShrinkToFit();
    }

    public  CellSignature getTopBorder2(int i, int i2) {
        CellSignature r = null;
        CellFormat p = getCellPair(i, i2);
        // Row 0 has no row above, so its own top border is used. Otherwise an explicit format wins
        // over its neighbour's, and when both or neither are explicit the two borders are merged.
        if (i2 == 0) {
            r = p.getTopBorder();
        } else {
            boolean b1 = p.isExplicit();
            CellFormat p2 = getCellPair(i, i2 - 1);
            boolean b2 = p2.isExplicit();
            if (b1 && !b2) {
                r = p.getTopBorder();
            } else if (!b1 && b2) {
                r = p2.getBottomBorder();
            } else {
                r = CellSignature.merge(p.getTopBorder(), p2.getBottomBorder());
            }
        }
        return r;
    }

    /**
     * The shared edge with the row below follows the same explicit-wins rule as getTopBorder2.
     */
    public CellSignature getBottomBorder2(int i, int i2) {
        CellSignature r = null;
        CellFormat p = getCellPair(i, i2);
        boolean b1 = p.isExplicit();
        CellFormat p2 = getCellPair(i, i2 + 1);
        boolean b2 = p2.isExplicit();
        if (b1 && !b2) {
            r = p.getBottomBorder();
        } else if (!b1 && b2) {
            r = p2.getTopBorder();
        } else {
            r = CellSignature.merge(p.getBottomBorder(), p2.getTopBorder());
        }
        return r;
    }

    public CellSignature getLeftBorder2(int i, int i2) {
        CellSignature r = null;
        CellFormat p = getCellPair(i, i2);
        // Column 0 has no column to the left; the same explicit-wins rule applies otherwise.
        if (i == 0) {
            r = p.getLeftBorder();
        } else {
            boolean b1 = p.isExplicit();
            CellFormat p2 = getCellPair(i - 1, i2);
            boolean b2 = p2.isExplicit();
            if (b1 && !b2) {
                r = p.getLeftBorder();
            } else if (!b1 && b2) {
                r = p2.getRightBorder();
            } else {
                r = CellSignature.merge(p.getLeftBorder(), p2.getRightBorder());
            }
        }
        return r;
    }

    /**
     * The shared edge with the next column follows the same explicit-wins rule.
     */
    public CellSignature getRightBorder2(int i, int i2) {
        CellSignature r = null;
        CellFormat p = getCellPair(i, i2);
        boolean b1 = p.isExplicit();
        CellFormat p2 = getCellPair(i + 1, i2);
        boolean b2 = p2.isExplicit();
        if (b1 && !b2) {
            r = p.getRightBorder();
        } else if (!b1 && b2) {
            r = p2.getLeftBorder();
        } else {
            r = CellSignature.merge(p.getRightBorder(), p2.getLeftBorder());
        }
        return r;
    }

    public boolean hasContent(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.hasContent();
    }

    public boolean isProtectedCell(int row, int column) {
        // A cell counts as protected exactly when it has content.
        return hasContent(row, column);
    }

    public boolean isColumnProtected(int i, int i2) {
        BoolHolder b = new BoolHolder(false);
        // A failed lookup counts as protected, as does a lookup that reports a lock.
        if (!checkColumnLocked(i, i2, b) || b.get()) {
            return true;
        }
        return false;
    }

    public boolean isRowProtected(int i, int i2) {
        BoolHolder b = new BoolHolder(false);
        // A failed lookup or a reported lock both count as protected.
        if (!checkRowLocked(i, i2, b) || b.get()) {
            return true;
        }
        return false;
    }

    public void updateCellsIfAllowed(int i, int i2) {
        // The previous check setting is restored even when the change is not allowed.
        boolean r = setProtectionCheck(true);
        if (isChangeAllowed(i, i2)) {
            commitChange(i, i2);
        }
        setProtectionCheck(r);
    }

    public boolean isChangeAllowed(int i, int i2) {
        return true;
    }

    public void commitChange(int i, int i2) {
        // Merged ranges are updated before the listener is told, and both happen before the
        // refreshes.
        updateRangeAfterChange(i, i2);
        notifyRangeChanged(i, i2);
        refresh();
        refreshIfNeeded();
    }

    public void updateRangeAfterChange(int i, int i2) {
        removeMergedRange(i, i2);
        compactRows();
    }

    public void notifyRangeChanged(int i, int i2) {
        if (changeListener != null) {
            changeListener.onRangeChanged(i, i2);
        }
    }

    public void removeMergedRange(int i, int i2) {
        if (mergedRanges != null) {
            for (int i3 = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i3 < cx; i3++) {
                MergedRange hhh = (MergedRange) ArchiveCodec.itemAt2(mergedRanges, i3);
                // Only the first range anchored exactly at column i and row i2 is removed.
                if (hhh.column == i && hhh.row == i2) {
                    ArchiveCodec.removeAt(mergedRanges, i3, true);
                    break;
                }
            }
        }
    }

    public  int compareRows(int row1, int row2, int[] props, int cx, boolean asc) {
        int ccomp = 0;
        // Keys are compared in props order, and the first non-zero result decides. props needs at
        // least cx entries; cx 0 gives 0.
        for (int i = 0; i < cx; i++) {
            int columnIndex = props[i];
            FormulaCell3 first = getCell2(row1, columnIndex);
            FormulaCell3 second = getCell2(row2, columnIndex);
            ccomp = compareRows(first, second, asc);
            if (ccomp != 0) {
                break;
            }
        }
        return ccomp;
    }

    public  int compareRows(FormulaCell3 first, FormulaCell3 second, boolean asc) {
        int cmp = compareCells(first, second, asc);
        // The result is negated when asc is false.
        if (!asc) {
            cmp = -cmp;
        }
        return cmp;
    }

    public Constants.DefaultDatePattern getFormattedValue(int row, int spacePosArg, boolean format) {
        Constants.DefaultDatePattern pattern = ArchiveCodec.detectDatePattern(getCellValue(row, spacePosArg), format);
        return pattern;
    }

    public DateFormatSpec getFormat() {
        return format;
    }

    public ValueTypes.ActionResult checkCanMoveRange(int row, int column, int toRow, int toColumn, int rowCount, int columnCount) {
        boolean b = setProtectionCheck(true);
        // Only the destination rectangle is checked. Example: toRow 2, toColumn 3, 4 rows by 2
        // columns gives rows 2..5, columns 3..4.
        ValueTypes.ActionResult r = this.checkFormatRange(toRow, toColumn, toRow + rowCount - 1, toColumn + columnCount - 1);
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanCopyRange(int row, int column, int toRow, int toColumn, boolean makeRoom) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        // Any sheet protection blocks a copy; the listener is asked only when unprotected.
        if (cellsProtected) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed) {
            if (changeListener != null) {
                r = changeListener.checkRange(row, column, toRow, toColumn);
            }
            if (r == ValueTypes.ActionResult._spreadsheet_action_allowed) {
                // makeRoom also asks about the band right of toColumn; otherwise it asks about the
                // band below toRow. The Integer.MAX_VALUE test keeps toColumn + 1 or toRow + 1
                // from overflowing.
                if (makeRoom && toColumn < Integer.MAX_VALUE && changeListener != null) {
                    r = changeListener.checkRange(row, toColumn + 1, toRow, Integer.MAX_VALUE);
                }
                if (!makeRoom && toRow < Integer.MAX_VALUE && changeListener != null) {
                    r = changeListener.checkRange(toRow + 1, column, Integer.MAX_VALUE, toColumn);
                }
            }
        }
        setProtectionCheck(b);
        return r;
    }
}
