/*
 * Represents the a:hueMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class HueModTransform extends ColorEffectBase {
    public HueModTransform(Element paramElement) {
        super(paramElement);
    }

    public static HueModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        HueModTransform localHueModTransform = new HueModTransform(paramElement);
        localHueModTransform.parse(paramStyleHolder);
        return localHueModTransform;
    }

    @Override
    public void release() {
    }
}
