/*
 * Cell style built by create, which constructs it and parses it with the StyleHolder; child
 * parsing comes from CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class FirstColumnStyle extends CellStyleBase
{
    public FirstColumnStyle(Element element)
    {
        super(element);
    }

    public static FirstColumnStyle create(Element element, StyleHolder styles)
    {
        FirstColumnStyle instance = new FirstColumnStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
