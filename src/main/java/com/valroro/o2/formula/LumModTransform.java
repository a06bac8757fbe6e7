/*
 * Represents the a:lumMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LumModTransform extends ColorEffectBase {
    public LumModTransform(Element paramElement) {
        super(paramElement);
    }

    public static LumModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        LumModTransform localLumModTransform = new LumModTransform(paramElement);
        localLumModTransform.parse(paramStyleHolder);
        return localLumModTransform;
    }

    @Override
    public void release() {
    }
}
