/*
 * Represents the a:sat child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SatTransform extends ColorEffectBase {
    public SatTransform(Element paramElement) {
        super(paramElement);
    }

    public static SatTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        SatTransform localSatTransform = new SatTransform(paramElement);
        localSatTransform.parse(paramStyleHolder);
        return localSatTransform;
    }

    @Override
    public void release() {
    }
}
