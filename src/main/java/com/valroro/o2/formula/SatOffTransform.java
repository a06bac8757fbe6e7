/*
 * Represents the a:satOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SatOffTransform extends ColorEffectBase {
    public SatOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static SatOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        SatOffTransform localSatOffTransform = new SatOffTransform(paramElement);
        localSatOffTransform.parse(paramStyleHolder);
        return localSatOffTransform;
    }

    @Override
    public void release() {
    }
}
