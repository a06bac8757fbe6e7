package com.valroro.o2.formula;

/**
 * The anchor rectangle of a shape record: the four edges, in EMU (914400 per inch).
 */
class AnchorBounds
{
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public AnchorBounds()
    {
    }

    public AnchorBounds(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
