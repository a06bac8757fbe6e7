/*
 * Cell style built by create, which constructs it and runs parse with the StyleHolder; children
 * are handled by CellStyleBase, release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LastRowStyle extends CellStyleBase
{
    public LastRowStyle(Element element)
    {
        super(element);
    }

    public static LastRowStyle create(Element element, StyleHolder styles)
    {
        LastRowStyle instance = new LastRowStyle(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
