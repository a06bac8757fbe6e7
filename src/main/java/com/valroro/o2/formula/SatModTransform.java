/*
 * Represents the a:satMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SatModTransform extends ColorEffectBase {
    public SatModTransform(Element paramElement) {
        super(paramElement);
    }

    public static SatModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        SatModTransform localSatModTransform = new SatModTransform(paramElement);
        localSatModTransform.parse(paramStyleHolder);
        return localSatModTransform;
    }

    @Override
    public void release() {
    }
}
