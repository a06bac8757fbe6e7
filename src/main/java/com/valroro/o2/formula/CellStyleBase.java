package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * Shared base for the table part styles; it keeps the tcStyle and tcTxStyle children and hands any
 * other child to the base parser. The a:tcStyle is also read as the cell's outline (CellOutline).
 */
class CellStyleBase extends ColorEffectBase
{
    public CellStyle3 tcStyle;
    public TextRunProperties tcTxStyle;
    public CellOutline outline;

    public CellStyleBase(Element element)
    {
        super(element);
        this.tcStyle = null;
        this.tcTxStyle = null;
        this.outline = null;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        boolean handled = true;
        if (((PathPattern) element).equalsName("a:tcStyle"))
        {
            tcStyle = CellStyle3.parse(element, styles);
            outline = CellOutline.parse(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:tcTxStyle"))
        {
            tcTxStyle = TextRunProperties.parse(element, styles);
        }
        else
        {
            handled = super.parseChildElement(element, styles);
        }
        return handled;
    }

    @Override
    public void release()
    {
        // The children are nulled after dispose, so running release twice is harmless.
        if (tcStyle != null)
        {
            tcStyle.dispose();
            tcStyle = null;
        }
        if (tcTxStyle != null)
        {
            tcTxStyle.dispose();
            tcTxStyle = null;
        }
        if (outline != null)
        {
            outline.release();
            outline = null;
        }
    }
}
