/*
 * Represents the a:blueMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BlueModTransform extends ColorEffectBase {
    public BlueModTransform(Element paramElement) {
        super(paramElement);
    }

    public static BlueModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        BlueModTransform localBlueModTransform = new BlueModTransform(paramElement);
        localBlueModTransform.parse(paramStyleHolder);
        return localBlueModTransform;
    }

    @Override
    public void release() {
    }
}
