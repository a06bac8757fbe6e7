/*
 * Border object built by create, which constructs it and parses it with the StyleHolder, so a:ln
 * and a:lnRef children are read by LineBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BottomBorder extends LineBase
{
    public BottomBorder(Element element)
    {
        super(element);
    }

    public static BottomBorder create(Element element, StyleHolder styles)
    {
        BottomBorder instance = new BottomBorder(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
