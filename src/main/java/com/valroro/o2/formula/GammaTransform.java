/*
 * Represents the a:gamma child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GammaTransform extends ColorEffectBase {
    public GammaTransform(Element paramElement) {
        super(paramElement);
    }

    public static GammaTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        GammaTransform localGammaTransform = new GammaTransform(paramElement);
        localGammaTransform.parse(paramStyleHolder);
        return localGammaTransform;
    }

    @Override
    public void release() {
    }
}
