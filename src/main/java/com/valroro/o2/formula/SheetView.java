/*
 * Maps sheet-handler callbacks onto a WorkbookBuilder: the int arguments go through
 * findSheetIndex, and the overrides move, select, remove and append sheets. Both fields start
 * null; hasContent, getRowHeight, isCellEmpty, isColumnHidden and getCellRange read them without a
 * check.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

public class SheetView extends DefaultSheetHandler {
    public SheetFormat viewState = null;
    public WorkbookBuilder sheet = null;

    public SheetView(SheetHandle sideHandle) {
        super(sideHandle);
        this.viewState = null;
        this.sheet = null;
    }

    @Override
    public void dispose() {
        if (this.viewState != null) {
            this.viewState.release();
            this.viewState = null;
        }
        if (this.sheet != null) {
            this.sheet.release();
            this.sheet = null;
        }
    }

    @Override
    public boolean hasContent() {
        return this.viewState.dirty;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int getRowHeight(CellFormat7 builder) {
        return this.sheet.importCell(builder);
    }

    @Override
    public boolean isCellEmpty(int dx, int dy) {
        // Moves the sheet found for dx to the position found for dy; the result is moveSheet's.
        int sourceIndex = this.sheet.findSheetIndex(dx);
        int targetIndex = this.sheet.findSheetIndex(dy);
        return this.sheet.moveSheet(sourceIndex, targetIndex);
    }

    @Override
    public boolean isColumnHidden(int srcColumn) {
        // Makes that sheet the only one with the panel flag, leaving the other sheets' detail
        // flags as they are, and always returns true.
        int index = this.sheet.findSheetIndex(srcColumn);
        Worksheet added = this.sheet.getSheet(index);
        added.selectExclusive(false);
        return true;
    }

    @Override
    public boolean isRowHidden(int srcRow) {
        boolean removed = false;
        if (this.sheet != null) {
            int index = this.sheet.findSheetIndex(srcRow);
            removed = this.sheet.removeSheet(index);
        }
        return removed;
    }

    @Override
    public Cursor2 getCellRange(SheetModel delegate) {
        // Appends a sheet named after the delegate at the end, selects it alone and wraps it; the
        // name is released after addSheet has used it.
        MutableString name = delegate.getName();
        int count = this.sheet.getSheetCount();
        Worksheet2 added = this.sheet.addSheet(name, count);
        added.selectExclusive(true);
        DelegatingSheetView sibling = new DelegatingSheetView(this, delegate, added);
        if (name != null)
            name.release();
        return sibling;
    }
}
