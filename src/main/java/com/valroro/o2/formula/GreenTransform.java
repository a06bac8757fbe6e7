/*
 * ColorModifiers builds this in two ways. From an a:green child it uses create, which wraps and
 * parses the element. From its own g attribute it calls the constructor directly and sets only
 * value, so parse never runs.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class GreenTransform extends ColorEffectBase {
    public MutableString value = null;

    public GreenTransform(Element paramElement) {
        super(paramElement);
    }

    public static GreenTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        GreenTransform localGreenTransform = new GreenTransform(paramElement);
        localGreenTransform.parse(paramStyleHolder);
        return localGreenTransform;
    }

    /**
     * A g attribute's text is stored as value and reported handled. Every other attribute goes to
     * ColorEffectBase, and its answer is returned.
     */
    @Override
    public boolean parseAttribute(TextValue paramTextValue, StyleHolder paramStyleHolder) {
        boolean handled = true;
        if (paramTextValue.hasName("g")) {
            this.value = paramTextValue.getValue(true);
        } else {
            handled = super.parseAttribute(paramTextValue, paramStyleHolder);
        }
        return handled;
    }

    @Override
    public void release() {
    }
}
