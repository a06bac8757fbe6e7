/*
 * Carries a sort request over a region: the axis, the direction and the index of the key column or
 * row, with SHOW and SORT actions. The duplicate fields repeat the same values under other names.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.spreadsheet.Selection;

/**
 * Event to display the sort range and execute the sort
 * <p/>
 */
public class SortEvent extends Event<SortEvent.SortAction> {

    public final SortEvent.SortAxis axis;
    public final SortEvent.SortDirection direction;
    public final Selection region;
    /**
     * Index of the sort key, stored unchanged with no range check against the region.
     */
    public final int selection;
    /** The sort key column or row (selection), direction and axis under the names the view reads. */
    public final int keyIndex;
    public final SortEvent.SortDirection order;
    public final SortEvent.SortAxis orientation;

    public SortEvent(SortEvent.SortAction action, SortEvent.SortAxis axis, boolean direction, Selection region, int selection) {
        super(action);
        this.axis = axis;
        // true becomes ASCENDING and false DESCENDING, so direction is never null and the null
        // check in toString always passes.
        this.direction = direction ? SortDirection.ASCENDING : SortDirection.DESCENDING;
        this.region = region;
        this.selection = selection;
        this.keyIndex = selection;
        this.order = this.direction;
        this.orientation = axis;
    }


    @Override
    public String toString() {
        StringBuilder sb = beginString();

        if (axis != null) {
            sb.append("::type=").append(axis);
        }

        if (direction != null) {
            sb.append("::direction=").append(direction);
        }

        if (region != null) {
            sb.append("::region={").append(region).append("}");
        }
        // Always printed, since an int cannot be null; a key index of 2 gives "::selection=2".
        sb.append("::selection=").append(selection);

        return sb.toString();
    }


    public enum SortDirection {
        ASCENDING, DESCENDING
    }


    public enum SortAxis {
        COLUMN, ROW
    }

    public enum SortAction {
        SHOW, SORT
    }
}
