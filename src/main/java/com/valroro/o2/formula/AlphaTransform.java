/*
 * Represents the a:alpha child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the given style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class AlphaTransform extends ColorEffectBase {
    public AlphaTransform(Element paramElement) {
        super(paramElement);
    }

    public static AlphaTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        AlphaTransform localAlphaTransform = new AlphaTransform(paramElement);
        localAlphaTransform.parse(paramStyleHolder);
        return localAlphaTransform;
    }

    @Override
    public void release() {
    }
}
