/*
 * Carries a column and row pair with an action that either shows that position or moves to it;
 * toString appends both coordinates after the base text.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;

/**
 * Event to track/display current cell position
 * <p/>
 */
public class CellPositionEvent extends Event<CellPositionEvent.PositionAction> {

    public final int col;
    public final int row;

    public CellPositionEvent(PositionAction action, int col, int row) {
        super(action);
        this.col = col;
        this.row = row;
    }


    @Override
    public String toString() {
        StringBuilder sb = beginString();
        sb.append("::Col=").append(col).append("::Row=").append(row);

        return sb.toString();
    }


    public enum PositionAction {
        SHOW, GOTO
    }
}
