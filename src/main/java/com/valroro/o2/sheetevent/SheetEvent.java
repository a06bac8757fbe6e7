/*
 * Carries slide or sheet actions such as select, duplicate, hide and reorder, with an index, a
 * count, an enabled flag or a ShapeGroup4 payload, depending on which constructor was used.
 */
package com.valroro.o2.sheetevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.formula.ShapeGroup4;

/**
 * Events that manage sheet interaction
 * <p/>
 */
public class SheetEvent extends Event<SheetEvent.SheetAction> {
    public static final SheetEvent create = new SheetEvent(SheetAction.CREATE);
    public static final SheetEvent backgroundChange = new SheetEvent(SheetAction.BACKGROUND_CHANGE);
    /** The shared instances under the names the presentation view posts. */
    public static final SheetEvent NEW_SLIDE = create;
    public static final SheetEvent BACKGROUND = backgroundChange;
    private final ShapeGroup4 payload;
    public int index = 0;
    public int count = 0;
    public boolean enabled;
    /** For REORDER: the destination index (count) and whether to select the slide there (enabled). */
    public int toIndex = 0;
    public boolean selectAfterReorder;

    /**
     * The first three constructors leave the payload null; only the ShapeGroup4 constructor sets
     * it, and that one leaves index and count at 0.
     */
    public SheetEvent(SheetAction action) {
        super(action);
        payload = null;
    }

    public SheetEvent(SheetAction action, int index) {
        super(action);
        payload = null;
        this.index = index;
    }

    public SheetEvent(SheetAction action, int index, int count, boolean enabled) {
        super(action);
        this.index = index;
        this.count = count;
        this.enabled = enabled;
        // Both pairs start equal, but all four fields are public and can diverge if one of them is
        // changed later.
        this.toIndex = count;
        this.selectAfterReorder = enabled;
        payload = null;
    }

    public SheetEvent(SheetAction action, ShapeGroup4 payload) {
        super(action);
        this.payload = payload;
    }

    public ShapeGroup4 getPayload() {
        return payload;
    }

    public enum SheetAction {
        SELECT, SELECTED, DELETE, RENAME, REORDER, CREATE, CREATED, DUPLICATE, DUPLICATED, HIDE, UNHIDE, BACKGROUND_CHANGE
    }

}
