/*
 * ColorModifiers object built by create, which constructs it and runs parse with the StyleHolder.
 * parseAttribute and parseChildElement only forward to ColorModifiers, so it holds no state of its
 * own and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class ScrgbColor extends ColorModifiers
{
    public ScrgbColor(Element element)
    {
        super(element);
    }

    public static ScrgbColor create(Element element, StyleHolder styles)
    {
        ScrgbColor ScrgbColor = new ScrgbColor(element);
        ScrgbColor.parse(styles);
        return ScrgbColor;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        return super.parseAttribute(textValue, styles);
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        return super.parseChildElement(element, styles);
    }

    @Override
    public void release()
    {
    }
}
