/*
 * Represents the a:alphaMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class AlphaModTransform extends ColorEffectBase {
    public AlphaModTransform(Element paramElement) {
        super(paramElement);
    }

    public static AlphaModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        AlphaModTransform localAlphaModTransform = new AlphaModTransform(paramElement);
        localAlphaModTransform.parse(paramStyleHolder);
        return localAlphaModTransform;
    }

    @Override
    public void release() {
    }
}
