package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The note number mark (w:footnoteRef, w:endnoteRef) at the start of a footnote's or endnote's
 * own text. It holds no text of its own: the number comes from the note, so appending it to a
 * cursor adds nothing, and the plain-text export skips it.
 */
public class MarkerNode extends ShapeContainer2
{
    @Override
    public LayoutNode2 newInstance()
    {
        return new MarkerNode();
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
}
