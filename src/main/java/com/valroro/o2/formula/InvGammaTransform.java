/*
 * Represents the a:invGamma child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class InvGammaTransform extends ColorEffectBase {
    public InvGammaTransform(Element paramElement) {
        super(paramElement);
    }

    public static InvGammaTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        InvGammaTransform localInvGammaTransform = new InvGammaTransform(paramElement);
        localInvGammaTransform.parse(paramStyleHolder);
        return localInvGammaTransform;
    }

    @Override
    public void release() {
    }
}
