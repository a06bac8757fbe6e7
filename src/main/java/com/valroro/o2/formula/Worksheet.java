package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetPolicy.ActionResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

public class Worksheet extends CellStore {

    public void selectExclusive(boolean normal) {
        NodeList sheets = ArchiveCodec.getDefaultState();
        sheet.writeSheets(sheets);
        int count = ArchiveCodec.sizeOf(sheets);
        for (int i = 0; i < count; i++) {
            Worksheet otherSheet = (Worksheet) ArchiveCodec.itemAt2(sheets, i);
            if (otherSheet != this) {
                otherSheet.closePanel();
                if (normal)
                    otherSheet.closeDetail();
            }
        }

        ArchiveCodec.releaseChildren(sheets);
        if (sheets != null)
            sheets.release();

        this.getViewSettings().setFlag('\u0400', true);
        this.getViewSettings().setFlag('\u0200', true);
    }

    public Worksheet(WorkbookBuilder sheet, XlsEnums.SheetKind type) {
        super(sheet);
        this.sheetType = type;
        // Left null so the first getViewSettings call finds the record.
        this.viewSettings = null;
    }

    public ActionResult checkEdit(int source, int target) {
        char row = (char) this.getRowHeight();
        ActionResult result = super.visitFrom(row, source, target);
        if (result == ActionResult._spreadsheet_action_allowed)
            result = sheet.getGlobals().visitFrom(row, source, target);
        return result;
    }

    public ActionResult checkEditRange(int source, int target, int left2, int top2) {
        char row = (char) this.getRowHeight();
        ActionResult result = super.visitForward(row, source, target, left2, top2);
        if (result == ActionResult._spreadsheet_action_allowed) {
            result = sheet.getGlobals().visitForward(row, source, target, left2, top2);
        }
        return result;
    }

    public ActionResult checkFormat(int source, int target) {
        char row = (char) this.getRowHeight();
        ActionResult result = super.visitRange(row, source, target);
        if (result == ActionResult._spreadsheet_action_allowed) {
            result = sheet.getGlobals().visitRange(row, source, target);
        }
        return result;
    }

    public ActionResult checkFormatRange(int source, int target, int left2, int top2) {
        char row = (char) this.getRowHeight();
        ActionResult result = super.visitBackward(row, source, target, left2, top2);
        if (result == ActionResult._spreadsheet_action_allowed) {
            result = sheet.getGlobals().visitBackward(row, source, target, left2, top2);
        }
        return result;
    }

    public CharRecordWithFlags getViewSettings() {
        if (this.viewSettings == null) {
            // If no such record exists, the field stays null and the search repeats on the next
            // call.
            RecordNode record = this.findFirst('\u023e');
            if (record != null)
                this.viewSettings = (CharRecordWithFlags) record.getBody();
        }
        return this.viewSettings;
    }

    public boolean isPanelOpen() {
        return this.getViewSettings().hasFlag('\u0400');
    }

    public void closePanel() {
        this.getViewSettings().setFlag('\u0400', false);
    }

    public boolean isDetailOpen() {
        return this.getViewSettings().hasFlag('\u0200');
    }

    public void closeDetail() {
        this.getViewSettings().setFlag('\u0200', false);
    }

    @Override
    public int getRowIndex() {
        return sheet.indexOfSheet(this);
    }

    /**
     * The sheet's state (hsState) in its BOUNDSHEET entry of the globals, 0 (visible) when the
     * entry is missing.
     */
    public int getState() {
        FormatRuleBase entry = sheet.getGlobals().getSheetEntry(getRowIndex());
        return entry == null ? CellStyles.SheetVisibility._hs_visible.getValue() : entry.getVisibility().getValue();
    }

    /** A sheet substream is written only when it starts with its BOF record. */
    public boolean isValid() {
        return size() > 0 && cellAt(0).getRecordType() == 0x809;
    }

    public XlsEnums.SheetKind sheetType = XlsEnums.SheetKind._xls_worksheet;
    public CharRecordWithFlags viewSettings = null;

    @Override
    public void flush() {
        super.flush();
        // The search starts at index 1. The record found there is removed, and so is each record
        // that slides into that index while its type is listed; the first other type ends the run.
        int index = this.indexOfFrom('\u023e', 1);
        if (index != -1) {
            do {
                RecordNode child = cellAt(index);
                char type = child.getRecordType();
                if ((type == '\u023e') || (type == '\u088b') || (type == '\u08c8')
                        || (type == '\u00a0') || (type == 'A') || (type == '\u08c8')
                        || (type == '\u001d'))
                    removeAt(index);
                else
                    break;
            } while (true);
        }
    }

    public void removeFilters() {
        int index = indexOfFirst('\u0090');
        if (index == -1) {
            index = indexOfFirst('\u0895');
            if (index != -1) {
                removeAt(index);
                removeRun('\u087f', index);
            }
        } else
            removeAt(index);
        if (index != -1) {
            removeRun('\u009b', index);
            removeRun('\u0874', index);
            if (removeRun('\u009d', index) > 0) {
                do {
                    if (removeRun('\u009e', index) <= 0) {
                        if (removeRun('\u087e', index) > 0) {
                            removeRun('\u087f', index);
                            continue;
                        }
                        if (removeRun('\u0895', index) > 0)
                            removeRun('\u087f', index);
                        break;
                    }
                } while (true);
            }
        }
    }

    @Override
    public void acceptVisitor(TextRange2 bounds) {
        super.acceptVisitor(bounds);
        // Filters are removed only for enabled bounds, after the base has handled them.
        if (bounds.getEnabled())
            removeFilters();
    }

    @Override
    public void dispose() {
    }
}
