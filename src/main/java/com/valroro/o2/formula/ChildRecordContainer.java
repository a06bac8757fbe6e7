/*
 * When something is appended, the cursor is registered with the owning document's cursor tracker
 * and the extra value is released rather than kept. newInstance returns a fresh container, and
 * dispose has nothing of its own to free.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ChildRecordContainer extends ShapeContainer2
{
    @Override
    public LayoutNode2 newInstance()
    {
        return new ChildRecordContainer();
    }
    
    @Override
    public void appendTo(final TextCursor cursor, final BaseValue extra)
    {
        this.getDocument().cursorTracker.track(cursor);
        if (extra != null) {
            extra.release();
        }
    }
    
    @Override
    public void dispose() {
    }
}
