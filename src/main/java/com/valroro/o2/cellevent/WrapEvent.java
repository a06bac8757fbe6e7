/*
 * Carries a flag for turning text wrapping on or off in the cell region, keyed by an EventAction;
 * toString appends it as doWrap.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;

/**
 * Does the cell region get wrapped?
 * <p/>
 */
public class WrapEvent extends Event<EventAction> {
    public final boolean wrap;

    public WrapEvent(EventAction action, boolean wrap) {
        super(action);
        this.wrap = wrap;
    }


    @Override
    public String toString() {
        StringBuilder sb = beginString();
        sb.append("::doWrap=").append(wrap);

        return sb.toString();
    }


}
