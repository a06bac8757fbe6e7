package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;

/**
 * Does the Cell Region get merged?
 * <p/>
 */
public class MergeEvent extends Event<EventAction> {

    public final boolean merge;
    /** The flag under the name the spreadsheet view reads. */
    public final boolean merged;

    /**
     * The flag is final, so merging and unmerging each need their own event.
     */
    public MergeEvent(EventAction action, boolean merge) {
        super(action);
        this.merge = merge;
        this.merged = merge;
    }


    @Override
    public String toString() {
        StringBuilder sb = beginString();
        sb.append("::doMerge=").append(merge);

        return sb.toString();
    }
}
