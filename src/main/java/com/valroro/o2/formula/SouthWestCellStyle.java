/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; children
 * are handled by CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SouthWestCellStyle extends CellStyleBase
{
    public SouthWestCellStyle(Element element)
    {
        super(element);
    }

    public static SouthWestCellStyle create(Element element, StyleHolder styles)
    {
        SouthWestCellStyle instance = new SouthWestCellStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
