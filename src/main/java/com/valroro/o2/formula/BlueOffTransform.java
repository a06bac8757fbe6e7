/*
 * Represents the a:blueOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BlueOffTransform extends ColorEffectBase {
    public BlueOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static BlueOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        BlueOffTransform localBlueOffTransform = new BlueOffTransform(paramElement);
        localBlueOffTransform.parse(paramStyleHolder);
        return localBlueOffTransform;
    }

    @Override
    public void release() {
    }
}
