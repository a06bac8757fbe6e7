/*
 * ColorModifiers builds this in two ways. From an a:blue child it uses create, which wraps and
 * parses the element. From its own b attribute it calls the constructor directly and sets only
 * value, so parse never runs.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

class BlueTransform extends ColorEffectBase {
    public MutableString value = null;

    public BlueTransform(Element paramElement) {
        super(paramElement);
    }

    public static BlueTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        BlueTransform localBlueTransform = new BlueTransform(paramElement);
        localBlueTransform.parse(paramStyleHolder);
        return localBlueTransform;
    }

    /**
     * A b attribute's text is stored as value and reported handled. Every other attribute goes to
     * ColorEffectBase, and its answer is returned.
     */
    @Override
    public boolean parseAttribute(TextValue paramTextValue, StyleHolder paramStyleHolder) {
        boolean handled = true;
        if (paramTextValue.hasName("b")) {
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
