/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * parsing comes from CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LastColumnStyle extends CellStyleBase
{
    public LastColumnStyle(Element element)
    {
        super(element);
    }

    public static LastColumnStyle create(Element element, StyleHolder styles)
    {
        LastColumnStyle instance = new LastColumnStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
