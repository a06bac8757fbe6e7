/*
 * Represents the a:greenOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GreenOffTransform extends ColorEffectBase {
    public GreenOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static GreenOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        GreenOffTransform localGreenOffTransform = new GreenOffTransform(paramElement);
        localGreenOffTransform.parse(paramStyleHolder);
        return localGreenOffTransform;
    }

    @Override
    public void release() {
    }
}
