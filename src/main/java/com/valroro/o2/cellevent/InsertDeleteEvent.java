/*
 * Requests inserting or deleting rows or columns; the constructor sets only the action, so the
 * axis stays ROW unless a caller assigns COLUMN afterwards.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;

/**
 * Row/Col Insert/Delete
 * <p/>
 */
public class InsertDeleteEvent extends Event<InsertDeleteEvent.InsertDeleteAction> {
    public InsertDeleteAxis axis = InsertDeleteAxis.ROW;
    /**
     * Holds the same value that was passed to the base Event constructor.
     */
    public InsertDeleteAction action;


    public InsertDeleteEvent(InsertDeleteAction action) {
        super(action);
        this.action = action;
    }


    @Override
    public String toString() {
        StringBuilder sb = beginString();
        sb.append("::Type=").append(axis.toString());

        return sb.toString();
    }


    public enum InsertDeleteAxis {
        ROW, COLUMN
    }

    public enum InsertDeleteAction {
        DELETE, INSERT
    }
}
