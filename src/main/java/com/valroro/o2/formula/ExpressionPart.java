package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One of the six parts an ExpressionSlots holds: a border edge of a differential (dxf) or table
 * style, its line style (the numFmt-style id EnumMapper.toNumFmtId gives) and its colour.
 */
class ExpressionPart extends BaseValue
{
    protected int style = 0;
    protected StyleColor color = null;

    public void setStyle(int value)
    {
        this.style = value;
    }

    public int getStyle()
    {
        return this.style;
    }

    public void setColor(StyleColor value)
    {
        this.color = value;
    }

    public StyleColor getColor()
    {
        return this.color;
    }

    /** The copy owns its own colour, so releasing one leaves the other's colour intact. */
    @Override
    public BaseValue copy()
    {
        ExpressionPart c = (ExpressionPart) super.copy();
        c.color = color != null ? (StyleColor) color.copy() : null;
        return c;
    }

    @Override
    public void release()
    {
        if (color != null)
        {
            color.release();
            color = null;
        }
    }
}
