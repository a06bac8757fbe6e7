/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; children
 * are handled by CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class NorthWestCellStyle extends CellStyleBase
{
    public NorthWestCellStyle(Element element)
    {
        super(element);
    }

    public static NorthWestCellStyle create(Element element, StyleHolder styles)
    {
        NorthWestCellStyle instance = new NorthWestCellStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
