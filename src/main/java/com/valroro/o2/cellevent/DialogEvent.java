/*
 * Asks a colour dialog to open or close: SHOW events carry the colour target and whether
 * transparency is offered, and show posts them through the shared EventBus.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.events.ColourEvent;

public class DialogEvent extends Event<DialogEvent.DialogAction> {

    /**
     * Fetched once when the class loads; show posts every event to this instance.
     */
    public static final EventBus bus = EventBus.getInstance();

    /**
     * A single reusable DISMISS event with no target and transparency off, visible only within
     * this package.
     */
    static final DialogEvent dismiss = new DialogEvent(DialogAction.DISMISS, null, false);

    /**
     * Builds a new event on each call, so every post carries its own target and flag.
     */
    public static void show(ColourEvent.ColourTarget eventType, boolean useTransparency) {
        bus.post(new DialogEvent(DialogAction.SHOW, eventType, useTransparency));
    }

    private final ColourEvent.ColourTarget eventType;
    private final boolean useTransparency;

    public DialogEvent(DialogAction action, ColourEvent.ColourTarget eventType, boolean useTransparency) {
        super(action);
        this.eventType = eventType;
        this.useTransparency = useTransparency;
    }

    public ColourEvent.ColourTarget getEventType() {
        return eventType;
    }

    public boolean isUseTransparency() {
        return useTransparency;
    }

    @Override
    public String toString() {
        final StringBuilder sb = beginString();

        // the dismiss event carries no target
        if (eventType != null) {
            sb.append("::eventType=").append(eventType.name());
        }
        sb.append("::useTransparency=").append(useTransparency);

        return sb.toString();
    }

    public enum DialogAction {SHOW, DISMISS}

}
