/*
 * ColorModifiers builds this in two ways. From an a:red child it uses create, which wraps and
 * parses the element. From its own r attribute it calls the constructor directly and sets only
 * value, so parse never runs.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class RedTransform extends ColorEffectBase {
    public MutableString value = null;

    public RedTransform(Element paramElement) {
        super(paramElement);
    }

    public static RedTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        RedTransform localRedTransform = new RedTransform(paramElement);
        localRedTransform.parse(paramStyleHolder);
        return localRedTransform;
    }

    /**
     * An r attribute's text is stored as value and reported handled. Every other attribute goes to
     * ColorEffectBase, and its answer is returned.
     */
    @Override
    public boolean parseAttribute(TextValue paramTextValue, StyleHolder paramStyleHolder) {
        boolean handled = true;
        if (paramTextValue.hasName("r")) {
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
