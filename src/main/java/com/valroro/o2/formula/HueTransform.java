/*
 * Represents the a:hue child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class HueTransform extends ColorEffectBase {
    public HueTransform(Element paramElement) {
        super(paramElement);
    }

    public static HueTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        HueTransform localHueTransform = new HueTransform(paramElement);
        localHueTransform.parse(paramStyleHolder);
        return localHueTransform;
    }

    @Override
    public void release() {
    }
}
