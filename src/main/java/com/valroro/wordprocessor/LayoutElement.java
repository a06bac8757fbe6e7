package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.o2.formula.TextCursor;

/**
 * An item placed on a layout line. It reads from start and keeps its own cursor in end.
 */
public class LayoutElement {
    // The start position of this element in the document.
    protected TextCursor start;

    // Internal copy of the end position (owned by this object).
    protected TextCursor end;

    // The bounds which the element occupies.
    protected BoundedRect bounds;

    // When true this object has been flagged
    protected boolean flagged;

    // This object has been marked complete
    public boolean complete;

    boolean dirty = false;
    private LayoutLine owner;

    public LayoutElement(LayoutLine owner) {

        this.owner = owner;
    }

    public void setDirty(boolean dirty) {

        this.dirty = dirty;
    }

    public boolean isLocked() {

        return false;
    }

    public void setLength(int length) {

        // The end is allocated once and reused on later calls, so callers holding getEnd() see
        // it move. It is then shifted from start by the given count.
        if (end == null) {
            this.end = start.copy();
        } else {
            end.copyFrom(start);
        }

        end.moveBy(length);
    }

    public BoundedRect getDefaultBounds() {

        // This always returns the default empty rectangle; getBounds() returns the same and does
        // not read the bounds field.
        return BoundedRect.empty3();
    }

    public BoundedRect getBounds() {

        return getDefaultBounds();
    }

    public boolean isFlagged() {

        return flagged;
    }

    /** The line the element is placed on. */
    public LayoutLine getOwner() {
        return owner;
    }

    public TextCursor getStart() {

        return start;
    }

    public TextCursor getEnd() {

        return end;
    }

    public boolean isDirty() {

        return dirty;
    }
}
