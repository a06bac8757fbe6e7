/*
 * Accepts appends without recording anything: the cursor is ignored and the extra value is
 * released. The container field starts null and none of the methods shown read or change it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class StubContainer extends ShapeContainer2
{
    public StubContainer()
    {
        this.container = null;
    }
    
    @Override
    public LayoutNode2 newInstance()
    {
        return new StubContainer();
    }
    
    @Override
    public void appendTo(final TextCursor cursor, final BaseValue extra)
    {
        if (extra != null) {
            extra.release();
        }
    }
    
    @Override
    public void dispose() {
    }
    
    public Comment2 container;
}
