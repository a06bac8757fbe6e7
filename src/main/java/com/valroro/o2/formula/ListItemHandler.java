/*
 * Container shape whose append attaches the cursor to its document's owner instead of inserting
 * m1. It takes ownership of m1 and releases it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ListItemHandler extends ShapeContainer2
{
    @Override
    public LayoutNode2 newInstance()
    {
        return new ListItemHandler();
    }

    @Override
    public void appendTo(TextCursor cursor, BaseValue m1)
    {
        getDocument().owner.attach(cursor);
        if (m1 != null)
            m1.release();
    }

    @Override
    public void dispose()
    {
        // empty
    }
}
