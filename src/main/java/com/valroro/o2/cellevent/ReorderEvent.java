/*
 * Carries sheet actions such as select, rename, delete, create and reorder, holding either a sheet
 * search result or, for reorders, a source index, a target index and an all flag.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.formula.SheetModel;
import com.valroro.spreadsheet.SearchResult;

/**
 * Events that manage sheet interaction
 * <p/>
 */
public class ReorderEvent extends Event<ReorderEvent.ReorderAction> {
    /**
     * Shared CREATE instance with a null sheet.
     */
    public static final ReorderEvent create = new ReorderEvent(ReorderAction.CREATE, null);

    private final SearchResult sheet;
    private final int fromIndex;
    private final int toIndex;
    private final boolean all;

    public ReorderEvent(ReorderAction action, SearchResult sheet) {
        super(action);
        this.sheet = sheet;
        fromIndex = 0;
        toIndex = 0;
        all = false;
    }

    /**
     * Private, so index values arrive only through reorder, which always leaves the sheet null.
     */
    private ReorderEvent(ReorderAction action, SearchResult sheet, int fromIndex, int toIndex, boolean all) {
        super(action);
        this.sheet = sheet;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.all = all;
    }

    public static ReorderEvent reorder(int fromIndex, int toIndex, boolean all) {
        return new ReorderEvent(ReorderAction.REORDER, null, fromIndex, toIndex, all);
    }

    /**
     * Dereferences sheet directly, so it throws NullPointerException for any event built with a
     * null sheet, including create and every result of reorder.
     */
    public SheetModel getSheetSpan() {
        return sheet.getSheet();
    }

    public SearchResult getSheet() {
        return sheet;
    }

    public int getToIndex() {
        return toIndex;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public boolean isAll() {
        return all;
    }

    public enum ReorderAction {
        SELECT, SELECTED, DELETE, RENAME, REORDER, CREATE
    }

}
