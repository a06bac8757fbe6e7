/*
 * Border object built by create, which constructs it and parses it with the StyleHolder, so a:ln
 * and a:lnRef children are read by LineBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class RightBorder extends LineBase
{
    public RightBorder(Element element)
    {
        super(element);
    }

    public static RightBorder create(Element element, StyleHolder styles)
    {
        RightBorder instance = new RightBorder(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
