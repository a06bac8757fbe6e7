/*
 * Represents the a:hueOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class HueOffTransform extends ColorEffectBase {
    public HueOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static HueOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        HueOffTransform localHueOffTransform = new HueOffTransform(paramElement);
        localHueOffTransform.parse(paramStyleHolder);
        return localHueOffTransform;
    }

    @Override
    public void release() {
    }
}
