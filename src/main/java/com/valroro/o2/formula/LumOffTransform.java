/*
 * Represents the a:lumOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LumOffTransform extends ColorEffectBase {
    public LumOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static LumOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        LumOffTransform localLumOffTransform = new LumOffTransform(paramElement);
        localLumOffTransform.parse(paramStyleHolder);
        return localLumOffTransform;
    }

    @Override
    public void release() {
    }
}
