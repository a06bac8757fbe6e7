/*
 * Represents the a:greenMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GreenModTransform extends ColorEffectBase {
    public GreenModTransform(Element paramElement) {
        super(paramElement);
    }

    public static GreenModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        GreenModTransform localGreenModTransform = new GreenModTransform(paramElement);
        localGreenModTransform.parse(paramStyleHolder);
        return localGreenModTransform;
    }

    @Override
    public void release() {
    }
}
