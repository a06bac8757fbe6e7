/*
 * Parses an element as a ColorChoice and also keeps its idx attribute text: parseAttribute takes
 * idx itself and passes every other attribute to ColorChoice, while parseChildElement forwards
 * every child to the base unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class FillReference extends ColorChoice
{
    public MutableString index;

    public FillReference(Element element)
    {
        super(element);
        this.index = null;
    }

    public static FillReference create(Element element, StyleHolder styles)
    {
        FillReference fillReference = new FillReference(element);
        fillReference.parse(styles);
        return fillReference;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        boolean handled = true;
        if (textValue.hasName("idx"))
        {
            // The string from getValue(true) is held in index and disposed by release; a second
            // idx attribute replaces the earlier one.
            this.index = textValue.getValue(true);
        }
        else
        {
            handled = super.parseAttribute(textValue, styles);
        }
        return handled;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        return super.parseChildElement(element, styles);
    }

    @Override
    public void release()
    {
        if (index != null)
        {
            index.dispose();
            index = null;
        }
    }
}
