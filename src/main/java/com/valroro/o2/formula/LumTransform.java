/*
 * Represents the a:lum child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LumTransform extends ColorEffectBase {
    public LumTransform(Element paramElement) {
        super(paramElement);
    }

    public static LumTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        LumTransform localLumTransform = new LumTransform(paramElement);
        localLumTransform.parse(paramStyleHolder);
        return localLumTransform;
    }

    @Override
    public void release() {
    }
}
