/*
 * Represents the a:alphaOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class AlphaOffTransform extends ColorEffectBase {
    public AlphaOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static AlphaOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        AlphaOffTransform localAlphaOffTransform = new AlphaOffTransform(paramElement);
        localAlphaOffTransform.parse(paramStyleHolder);
        return localAlphaOffTransform;
    }

    @Override
    public void release() {
    }
}
