/*
 * Border object built by create, which constructs it and runs parse with the StyleHolder, so its
 * a:ln and a:lnRef children are read by LineBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class InsideHorizontalBorder extends LineBase
{
    public InsideHorizontalBorder(Element element)
    {
        super(element);
    }

    public static InsideHorizontalBorder create(Element element, StyleHolder styles)
    {
        InsideHorizontalBorder instance = new InsideHorizontalBorder(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public void release()
    {

    }
}
