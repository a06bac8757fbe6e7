package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetPolicy.ActionResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.DateTimeValue;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SheetModel extends BaseValue {

    public MutableString selection = null;
    public FormatCondition.Visibility visibility = FormatCondition.Visibility._svs_visible;
    public double columnWidth = 0.0;
    public double defaultColWidth = 0.0;
    public DateTimeValue format = null;
    public boolean autoRecalc = true;

    public boolean showHeaders = true;
    public ConditionalFormatResolver changeTracker = null;
    public SelectionSet columnLayout = null;
    public int activeRow = 0;
    public NodeList columnInfos = null;
    public NodeList cellTable = null;
    public NodeList rows = null;
    public int frozenRows = 0;
    public int frozenColumns = 0;
    public int frozenRows2 = 0;
    public int selectionRight = 0;

    public boolean autoRecalc2 = false;
    public boolean cellsProtected = false;
    public int protectionFlags = 0;
    public NodeList columnCache = null;
    public TableBorderResolver referenceTracker = null;
    protected FormatCache formatCache = null;
    public SheetHandle printer = null;
    public int cachedRowCount = 0;
    public int dirtyColumn = 0;
    public boolean dirty2 = false;
    public boolean dirty3 = false;

    public NodeList mergedRanges = null;
    public NodeList conditionalFormats = null;
    public NodeList hyperlinks = null;
    public boolean busy = false;

    public Cursor2 changeListener = null;
    public SheetObject renderer = null;
    protected CellStyleRefs cache = null;

    public double getColumnWidth(int col) {
        ChartLinkState link;
        double result;
        // A missing entry, an index past the list, or a stored width of 0 all fall back to the
        // default width.
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)
                && (link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col)) != null) {
            result = link.getWidth();
        } else {
            result = 0.0;
        }
        return result == 0.0 ? getDefaultColumnWidth() : result;
    }

    public boolean readCellFlags(int row, int col, ByteBuf outFlags) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        // The out value is optional. A matching but null signature reports 0 and still returns
        // true. The holder is cleared and released on both paths.
        if (allCellsEqualRow(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFlags != null) {
                outFlags.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public ActionResult getCellEditState(int row, int col, int count) {
        // run the check with protection checking on, then restore the previous state
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = checkCanInsertColumns(col, count);
        setProtectionCheck(wasChecking);
        return result;
    }

    public void refreshRowLayout(int row) {
        FormatCache ps = formatCache;
        ps.clearRow(this, row);
    }

    public void insertRows2(int row, int count) {
        boolean result = shiftRowsDown(row, count);
        // changeTracker is used without a null check when the shift succeeds, so it must be set.
        // refresh() runs whether or not rows were inserted.
        if (result) {
            notifyRowsInserted2(row, count);
            refreshIfNeeded();
            changeTracker.refresh();
        }
        refresh();
    }

    public void notifyRangeChanged(int top, int left, int bottom, int right) {
        if (changeListener != null) {
            changeListener.onRangeChanged(top, left, bottom, right);
        }
    }

    public void setRangeFormat2(CellExtent range, int formatValue) {
        CellEdit edit = new ValueCellEdit(formatValue);
        boolean sizedByCells = range.sizedByCells;
        boolean wholeRows = range.wholeRows;

        // When both flags are set, no edit is applied. Each of the other three cases picks a
        // different apply path. The edit is released in every case.
        if (sizedByCells && wholeRows) {
            // no-op
        } else if (sizedByCells) {
            applyEditShifted(range.left, range.width, edit);
        } else if (wholeRows) {
            setCellPairColumn(range.top, range.height, edit);
        } else {
            applyEditRangeShifted(range.left, range.top,
                    range.getRight(), range.getBottom(), edit);
        }

        if (edit != null) {
            edit.release();
        }
    }

    public boolean readLockedFlag(int row, int col, BoolHolder outLocked) {
        boolean found = false;
        CellFormat7 csd = getFontSizeAt(row, col, FunctionEnums.FormatProp._fpt_locked);
        if (csd != null) {
            if (outLocked != null) {
                outLocked.setValue(csd.isLocked());
            }
            found = true;
        }
        return found;
    }

    public boolean readCellWidth(int row, int col, ByteBuf outValue) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (allCellsEqualColumn(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outValue != null) {
                outValue.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public ActionResult getCellEditStateB(int row, int col, int count) {
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = checkCanInsertRows(col, count);
        setProtectionCheck(wasChecking);
        return result;
    }

    // ---- Merged regions

    public void addMergedRegion(int startRow, int startCol, int endRow, int endCol) {
        mergedRanges = mergedRanges == null ? new NodeList() : mergedRanges;

        int count = ArchiveCodec.countItems((ArrayValue) mergedRanges);
        boolean updated = false;
        for (int i = 0; i < count; i++) {
            MergedRegion region = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            // A region is identified by its start row and column only. Adding a region with an
            // existing start overwrites that entry's end values and does not add a second entry.
            if (region.row == startRow && region.col == startCol) {
                region.rowSpan = endRow;
                region.colSpan = endCol;
                updated = true;
                break;
            }
        }

        if (!updated) {
            MergedRegion newRegion = new MergedRegion(startRow, startCol, endRow, endCol);
            ArchiveCodec.appendItem(mergedRanges, newRegion, false);
        }
    }

    public void removeMergedRegionsInRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        int count = ArchiveCodec.countItems((ArrayValue) mergedRanges);
        for (int i = 0; i < count; i++) {
            MergedRegion region = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int col = region.col;
            int row = region.row;
            if (firstCol <= col && col <= lastCol && firstRow <= row && row <= lastRow) {
                ArchiveCodec.removeItemAt(mergedRanges, i, true);
                count--;
                // After a removal, count and i both step back, so the next pass reads slot i again
                // rather than skipping it. The callback runs after removal and receives the
                // region's start row and column.
                i--;
                onMergedRegionRemoved(row, col);
            }
        }
    }

    public void setZoom(int zoom) {
        protectionFlags = zoom;
    }

    public boolean shiftRowsDown(int row, int count) {
        boolean result = false;

        int total = ArchiveCodec.countItems((ArrayValue) rows);
        // Nothing happens and false is returned when `row` is at or past the stored row count. On
        // success referenceTracker is used without a null check, so it must be set.
        if (row < total) {
            // Each new row is placed at the same index `row`, so the new rows end up together
            // starting at `row`. For example, row 3 and count 2 give new rows at 3 and 4.
            for (int i = 0; i < count; i++) {
                CellAccessor newRow = new CellAccessor(this);
                ArchiveCodec.setOrInsertAt(rows, newRow, row, false);
            }
            // Rows were just inserted, so the cached count is marked stale here. The
            // getUsedRowCount call below then recounts instead of returning the old value.
            cachedRowCount = Integer.MAX_VALUE;
            int rowTotal = getUsedRowCount();
            // Only the rows after the inserted block get their references shifted. With row 3 and
            // count 2 that starts at row 5.
            int endRow = row + count;
            if (endRow < rowTotal) {
                for (int r = endRow; r < rowTotal; r++) {
                    CellAccessor ca = getRow(r);
                    if (ca != null) {
                        int cellCount = ca.getCellCount();
                        for (int c = 0; c < cellCount; c++) {
                            FormulaCell3 fc = ca.getCell(c);
                            if (fc != null) {
                                fc.shiftRefs(c, r);
                            }
                        }
                    }
                }
            }
            notifyRowsShown(row, count);
            referenceTracker.insertRows(row, count);
            result = true;
        }

        return result;
    }

    public void setRangeFormatQuiet(CellExtent range, int value) {
        boolean wasChecking = setProtectionCheck(true);
        applyRangeFormat(range, value);
        setProtectionCheck(wasChecking);
    }

    public boolean readLockedFlagB(int row, int col, BoolHolder outLocked) {
        boolean found = false;
        CellFormat7 csd = getFontSize(row, col, FunctionEnums.FormatProp._fpt_locked);
        if (csd != null) {
            if (outLocked != null) {
                outLocked.setValue(csd.isLocked());
            }
            found = true;
        }
        return found;
    }

    public boolean readCellFont(int row, int col, ByteBuf outFont) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (fillItalic(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFont != null) {
                outFont.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public void notifyRowsInserted2(int row, int count) {
        if (changeListener != null) {
            changeListener.onRowsInserted(row, count);
        }
    }

    public void applyRangeFormat(CellExtent range, int formatValue) {
        RecordModifier rm = new NumericFormatModifier(formatValue);
        setRangeRule(range, rm);
        if (rm != null) {
            rm.release();
        }
    }

    public boolean readCellFill(int row, int col, ByteBuf outFill) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (fillColumn(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFill != null) {
                outFill.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    @Override
    public void dispose() {
        // Each field is set to null after release, so a repeated dispose does not release the same
        // object again through these guarded branches.
        if (selection != null) {
            selection.release();
            selection = null;
        }
        if (format != null) {
            format.release();
            format = null;
        }
        ArchiveCodec.releaseChildren(columnCache);
        if (columnCache != null) {
            columnCache.release();
            columnCache = null;
        }
        if (referenceTracker != null) {
            referenceTracker.release();
            referenceTracker = null;
        }
        if (formatCache != null) {
            formatCache.release();
            formatCache = null;
        }
        if (changeTracker != null) {
            changeTracker.release();
            changeTracker = null;
        }
        if (columnLayout != null) {
            columnLayout.release();
            columnLayout = null;
        }

        ArchiveCodec.releaseChildren(columnInfos);
        if (columnInfos != null) {
            columnInfos.release();
            columnInfos = null;
        }

        // Each row accessor is cleared before the row list's children and the list itself are
        // released.
        int count = ArchiveCodec.countItems((ArrayValue) rows);
        for (int i = 0; i < count; i++) {
            CellAccessor ca = (CellAccessor) ArchiveCodec.itemAt2(rows, i);
            if (ca != null) {
                ca.clear();
            }
        }

        ArchiveCodec.releaseChildren(rows);
        if (rows != null) {
            rows.release();
            rows = null;
        }

        ArchiveCodec.releaseChildren(mergedRanges);
        if (mergedRanges != null) {
            mergedRanges.release();
            mergedRanges = null;
        }
        ArchiveCodec.releaseChildren(conditionalFormats);
        if (conditionalFormats != null) {
            conditionalFormats.release();
            conditionalFormats = null;
        }
        ArchiveCodec.releaseChildren(hyperlinks);
        if (hyperlinks != null) {
            hyperlinks.release();
            hyperlinks = null;
        }
        if (changeListener != null) {
            changeListener.release();
            changeListener = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (cache != null) {
            cache.release();
            cache = null;
        }
    }

    public void removeRows(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        if (hasPositiveCount(row, count)) {
            updateLinks(false, row, count);
            insertColumns(row, count);
        }
        setProtectionCheck(wasChecking);
    }

    public void setRangeBorder(int left, int top, int right, int bottom) {
        // The third and fourth arguments are offsets added to left and top. The resulting last
        // column and last row are inclusive. For example, left 2 and right 3 cover columns 2 to 5.
        int bottom2 = left + right;
        int right2 = top + bottom;

        // Edge signatures are read before any cell is restyled, so they describe the range as it
        // was. Each one found is detached from the shared holder, and this method releases it at
        // the end.
        CellHolder cellHolder = new CellHolder();
        CellSignature topSig = null;
        if (getRangeBold(left, top, bottom2, top, cellHolder)) {
            topSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature bottomSig = null;
        if (hasItalic(left, right2, bottom2, right2, cellHolder)) {
            bottomSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature leftSig = null;
        if (allCellsEqualRange(left, top, left, right2, cellHolder)) {
            leftSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature rightSig = null;
        if (allCellsEqualRegion(bottom2, top, bottom2, right2, cellHolder)) {
            rightSig = (CellSignature) cellHolder.detachCell();
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        if ((topSig != null && topSig.getFlags() != 0)
                || (bottomSig != null && bottomSig.getFlags() != 0)
                || (leftSig != null && leftSig.getFlags() != 0)
                || rightSig == null || rightSig.getFlags() == 0) {
        }

        BoolHolder dirtyHolder = new BoolHolder(false);
        FormulaCell3 origin = getOrCreateCell(left, top, dirtyHolder);
        CellFormat7 originFmt = getStyleAtCell(left, top);
        // The origin cell's style is copied with protection cleared and applied to the origin.
        // Every other cell in the range then copies the origin's indices.
        CellFormat2 copy = new CellFormat2(originFmt);
        copy.setProtection((Protection) null);
        origin.applyStyle(copy);
        if (copy != null) {
            copy.release();
        }

        for (int row = top; row <= right2; row++) {
            for (int col = left; col <= bottom2; col++) {
                if (row != top || col != left) {
                    FormulaCell3 fc = getOrCreateCell(col, row, dirtyHolder);
                    fc.copyIndices(origin, true);
                    if (fc != null) {
                        fc.release();
                    }
                }
            }
        }
        if (origin != null) {
            origin.release();
        }

        // Each edge either gets its saved flags and style value back or has its attribute reset to
        // 0. The reset happens when no signature was found or its flags were 0.
        if (topSig != null && topSig.getFlags() != 0) {
            applyRangeAttribute(left, top, bottom2, top, topSig.getFlags());
            setRangeStyle(left, top, bottom2, top, topSig.getStyleValue());
        } else {
            applyRangeAttribute(left, top, bottom2, top, 0);
        }

        if (bottomSig != null && bottomSig.getFlags() != 0) {
            setFillColor(left, right2, bottom2, right2, bottomSig.getFlags());
            setCellIntRange(left, right2, bottom2, right2, bottomSig.getStyleValue());
        } else {
            setFillColor(left, right2, bottom2, right2, 0);
        }

        if (leftSig != null && leftSig.getFlags() != 0) {
            setBorderColor(left, top, left, right2, leftSig.getFlags());
            applyIntRangeFormat(left, top, left, right2, leftSig.getStyleValue());
        } else {
            setBorderColor(left, top, left, right2, 0);
        }

        if (rightSig != null && rightSig.getFlags() != 0) {
            setBorderWidth(bottom2, top, bottom2, right2, rightSig.getFlags());
            applyUnitRangeFormat(bottom2, top, bottom2, right2, rightSig.getStyleValue());
        } else {
            setBorderWidth(bottom2, top, bottom2, right2, 0);
        }

        if (topSig != null) {
            topSig.release();
        }
        if (bottomSig != null) {
            bottomSig.release();
        }
        if (leftSig != null) {
            leftSig.release();
        }
        if (rightSig != null) {
            rightSig.release();
        }
    }

    public boolean isColumnVisible(int col) {
        boolean result = true;
        // Columns without an entry count as visible. When isAbsoluteRow is set the column is
        // always visible; otherwise it is visible unless isRange.
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)) {
            ChartLinkState link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col);
            if (link != null) {
                result = link.isAbsoluteRow() ? true : !link.isRange();
            }
        }
        return result;
    }

    public boolean readDecimalPlaces(int row, int col, ByteBuf outPlaces) {
        boolean found = false;
        CellFormat7 csd = getFontSizeAt(row, col, FunctionEnums.FormatProp._fpt_decimal_places);
        if (csd != null) {
            if (outPlaces != null) {
                outPlaces.setValue(csd.getDecimalPlaces());
            }
            found = true;
        }
        return found;
    }

    public double getRowHeight(int index) {
        double result = 0.0;
        CellAccessor ca = getRow(index);
        if (ca != null) {
            result = ca.getValue();
        }
        // A missing row or a stored height of 0 falls back to the default row height.
        return result == 0.0 ? getDefaultRowHeight() : result;
    }

    public ActionResult checkEditRange(int top, int left, int bottom, int right) {
        // Protection checking is forced on for the check, and the earlier setting is restored
        // before returning.
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = FormatCondition.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected) {
            if (isWrapTrue(top, left, bottom, right)) {
                result = FormatCondition.ActionResult._spreadsheet_action_not_allowed_protected;
            }
        }
        // The listener is asked only when protection has not already refused. A listener therefore
        // cannot lift a protection refusal.
        if (result == FormatCondition.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            result = changeListener.canEdit(top, left, bottom, right);
        }
        setProtectionCheck(wasChecking);
        return result;
    }

    public boolean hasPositiveCount(int row, int count) {
        // Only count is tested, so zero or negative counts stop the caller. The row argument does
        // not affect the result.
        return count > 0;
    }

    public boolean readDecimalPlacesB(int row, int col, ByteBuf outPlaces) {
        boolean found = false;
        CellFormat7 csd = getFontSize(row, col, FunctionEnums.FormatProp._fpt_decimal_places);
        if (csd != null) {
            if (outPlaces != null) {
                outPlaces.setValue(csd.getDecimalPlaces());
            }
            found = true;
        }
        return found;
    }

    /**
     * The row count is cached, and Integer.MAX_VALUE means it must be recomputed. Recomputing
     * scans from the last row down and stops at the first row whose getCellIndex() is above zero,
     * giving that index plus one. For example, 10 stored rows with the last such row at index 6
     * give 7. No rows, or none that qualify, give 0.
     */
    public int getUsedRowCount() {
        // Integer.MAX_VALUE marks the cached count as stale
        if (cachedRowCount == Integer.MAX_VALUE) {
            cachedRowCount = 0;
            int count = ArchiveCodec.countItems((ArrayValue) rows);
            int r = count;
            while (--r >= 0) {
                CellAccessor ca = getRow(r);
                if (ca != null && ca.getCellIndex() > 0) {
                    cachedRowCount = r + 1;
                    break;
                }
            }
        }
        return cachedRowCount;
    }

    public ActionResult checkFormatRange(int top, int left, int bottom, int right) {
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = FormatCondition.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected) {
            if (isWrapTrue(top, left, bottom, right)) {
                result = FormatCondition.ActionResult._spreadsheet_action_not_allowed_protected;
            }
        }
        if (result == FormatCondition.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            result = changeListener.canFormat(top, left, bottom, right);
        }
        setProtectionCheck(wasChecking);
        return result;
    }

    public void insertColumns(int row, int count) {
        boolean result = shiftColumnsRight(row, count);
        if (result) {
            notifyColumnsInserted(row, count);
            refreshIfNeeded();
            changeTracker.refresh();
        }
        refresh();
    }

    public boolean hasRow(int row) {
        boolean result = false;
        CellAccessor ca = getRow(row);
        if (ca != null) {
            result = ca.isLocked();
        }
        return result;
    }

    public int getMaxColumn() {
        return dirtyColumn;
    }

    public boolean isColumnFixed(int col) {
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)) {
            ChartLinkState link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col);
            if (link != null) {
                return link.isAbsoluteCol();
            }
        }
        return false;
    }

    public boolean shiftColumnsRight(int row, int count) {
        boolean result = true;

        // The count is capped at getMaxColumnCount(), so 20000 becomes 16384. Nothing is shifted,
        // and false is returned, unless `row` is below getMaxColumn().
        int maxCount = MathUtil.min(count, getMaxColumnCount());
        int maxCol = getMaxColumn();
        if (row < maxCol) {
            int rowCount = getUsedRowCount();
            int totalCount = 0;
            for (int r = 0; r < rowCount; r++) {
                CellAccessor ca = getRow(r);
                // Rows with no cell at or beyond `row` are left alone. totalCount only flags that
                // at least one row changed, and the trackers are updated only in that case. The
                // method still returns true when no row changed.
                if (ca != null && row < ca.getCellCount()) {
                    for (int i = 0; i < maxCount; i++) {
                        ca.insertCell(null, row);
                    }
                    int cellCount = ca.getCellCount();
                    int offset = row + maxCount;
                    for (int c = offset; c < cellCount; c++) {
                        FormulaCell3 fc = ca.getCell(c);
                        if (fc != null) {
                            fc.shiftRefs(c, r);
                        }
                    }
                    totalCount = 1;
                }
            }
            if (totalCount != 0) {
                insertRows(row, maxCount);
                referenceTracker.insertColumns(row, maxCount);
            }
        } else {
            result = false;
        }

        return result;
    }

    public int getRowCount() {
        return ArchiveCodec.countItems2((ArrayValue) rows);
    }

    public void notifyColumnsInserted(int col, int count) {
        if (changeListener != null) {
            changeListener.onColumnsInserted(col, count);
        }
    }

    public boolean isRowLocked(int row) {
        boolean result = false;
        CellAccessor ca = getRow(row);
        if (ca != null) {
            result = ca.isHidden();
        }
        return result;
    }

    public int getColumnCount() {
        int maxCol = getMaxColumn();
        int colCount = ArchiveCodec.countItems2((ArrayValue) columnInfos);
        // The column count is the larger of getMaxColumn() and the number of column info entries.
        return MathUtil.max(maxCol, colCount);
    }

    public void truncateColumnInfo(int newCount, int removeCount) {
        int count = ArchiveCodec.countItems2((ArrayValue) columnInfos);
        if (newCount < count) {
            // Removal stops at the end of the list. For example, 10 entries with newCount 8 and
            // removeCount 5 remove 2. With newCount 4 and removeCount 3 it removes 3, all at index
            // 4.
            int toRemove = MathUtil.min(count, newCount + removeCount);
            int numRemove = toRemove - newCount;
            for (int i = 0; i < numRemove; i++) {
                ArchiveCodec.clearAt(columnInfos, newCount);
            }
        }
    }

    public int getMaxColumnCount() {
        return 16384;
    }

    public void removeRowsAndRefresh(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        if (isInRange(row, count)) {
            notifyRowsChanged(true, row, count);
            deleteRows2(row, count);
        }
        setProtectionCheck(wasChecking);
    }

    public int getFrozenRows() {
        return frozenRows;
    }

    public boolean isInRange(int row, int count) {
        // As with hasPositiveCount, only a positive count passes, whatever the row.
        return count > 0;
    }

    public int getFrozenColumns() {
        return frozenColumns;
    }

    public void deleteRows2(int row, int count) {
        deleteRowCells(row, count);
        notifyRowsDeleted2(row, count);
        refresh();
        refreshIfNeeded();
        changeTracker.refresh();
    }

    public int getSplitRow() {
        return frozenRows2;
    }

    public void deleteRowCells(int row, int count) {
        int rowCount = getRowCount();
        if (row < rowCount) {
            // `end` is clamped to the row count, so only existing rows are removed. For example,
            // 10 rows, row 8 and count 5 remove rows 8 and 9. The two trackers below still receive
            // the unclamped bound row + count.
            int end = MathUtil.min(rowCount, row + count);
            if (changeTracker != null) {
                changeTracker.removeRulesInRange(-1, -1, row, row + count);
            }
            if (referenceTracker != null && columnCache != null) {
                referenceTracker.shiftCellsInRange(-1, -1, row, row + count);
            }

            // Shared formulas are unshared in every cell of the doomed rows, last row and last
            // cell first. This happens before any row is cleared or removed.
            int r = end;
            while (--r >= row && r < end) {
                CellAccessor ca = (CellAccessor) ArchiveCodec.itemAt2(rows, r);
                if (ca != null) {
                    int cellCount;
                    int total = cellCount = ca.getCellCount();
                    while (--cellCount >= 0 && cellCount < total) {
                        unshareFormulas(cellCount, r);
                    }
                }
            }

            r = end;
            while (--r >= row && r < end) {
                CellAccessor ca = getRow(r);
                if (ca != null) {
                    ca.clear();
                }
            }

            // removeCount rows are cleared at index `row`, once for each removed row.
            int removeCount = end - row;
            for (int i = 0; i < removeCount; i++) {
                ArchiveCodec.clearAt(rows, row);
            }

            // The cached count is marked stale before the recount, so the loop below sees the row
            // total after removal.
            cachedRowCount = Integer.MAX_VALUE;
            int rowTotal = getUsedRowCount();
            int endRow = row;
            if (endRow < rowTotal) {
                for (int rr = endRow; rr < rowTotal; rr++) {
                    CellAccessor ca = getRow(rr);
                    if (ca != null) {
                        int cellCount = ca.getCellCount();
                        for (int c = 0; c < cellCount; c++) {
                            FormulaCell3 fc = ca.getCell(c);
                            if (fc != null) {
                                fc.shiftRefs(c, rr);
                            }
                        }
                    }
                }
            }

            compactRows();
            notifyRowsHidden(row, count);
        }
    }

    public int getSplitColumn() {
        return selectionRight;
    }

    public void notifyRowsDeleted2(int row, int count) {
        if (changeListener != null) {
            changeListener.onRowsDeleted(row, count);
        }
    }

    public void validatePrintArea() {
        if (printer != null && printer.silent) {
        }
    }

    public void deleteRowsChecked(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        boolean canDelete = canDeleteRows(row, count);
        if (canDelete) {
            notifyRowsChanged(false, row, count);
            applyRowDelete(row, count);
        }
        // The refreshes and the restore of the protection-check state run even when deletion is
        // refused.
        refresh();
        refreshIfNeeded();
        setProtectionCheck(wasChecking);
    }
}
