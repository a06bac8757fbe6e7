/*
 * Border object built by create, which constructs it and parses it with the StyleHolder, so its
 * a:ln and a:lnRef children are read by LineBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class InsideVerticalBorder extends LineBase
{
    public InsideVerticalBorder(Element element)
    {
        super(element);
    }

    public static InsideVerticalBorder create(Element element, StyleHolder styles)
    {
        InsideVerticalBorder instance = new InsideVerticalBorder(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
