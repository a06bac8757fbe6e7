/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * parsing comes from CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class NorthEastCellStyle extends CellStyleBase
{
    public NorthEastCellStyle(Element element)
    {
        super(element);
    }

    public static NorthEastCellStyle create(Element element, StyleHolder styles)
    {
        NorthEastCellStyle instance = new NorthEastCellStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
