/*
 * Holds two public flags, hidden and visible, both false by default.
 */
package com.valroro.o2.formula;

public class SlideOptions extends CursorState
{
    public boolean hidden = false;

    public boolean visible = false;

    public SlideOptions()
    {
        hidden = false;
        visible = false;
    }
}
