/*
 * Border object built by create, which constructs it and parses it with the StyleHolder, so a:ln
 * and a:lnRef children are read by LineBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LeftBorder extends LineBase
{
    public LeftBorder(Element element)
    {
        super(element);
    }

    public static LeftBorder create(Element element, StyleHolder styles)
    {
        LeftBorder instance = new LeftBorder(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
