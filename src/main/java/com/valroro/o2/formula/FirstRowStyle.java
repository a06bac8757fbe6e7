/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; children
 * are handled by CellStyleBase and release frees nothing here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class FirstRowStyle extends CellStyleBase
{
    public FirstRowStyle(Element element)
    {
        super(element);
    }

    public static FirstRowStyle create(Element element, StyleHolder styles)
    {
        FirstRowStyle instance = new FirstRowStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
