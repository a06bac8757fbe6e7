/*
 * Represents the a:gray child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GrayTransform extends ColorEffectBase {
    public GrayTransform(Element paramElement) {
        super(paramElement);
    }

    public static GrayTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        GrayTransform localGrayTransform = new GrayTransform(paramElement);
        localGrayTransform.parse(paramStyleHolder);
        return localGrayTransform;
    }

    @Override
    public void release() {
    }
}
