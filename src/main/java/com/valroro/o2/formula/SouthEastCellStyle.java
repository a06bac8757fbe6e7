/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * parsing comes from CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SouthEastCellStyle extends CellStyleBase
{
    public SouthEastCellStyle(Element element)
    {
        super(element);
    }

    public static SouthEastCellStyle create(Element element, StyleHolder styles)
    {
        SouthEastCellStyle instance = new SouthEastCellStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
