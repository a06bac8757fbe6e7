/*
 * Represents the a:inv child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class InvTransform extends ColorEffectBase {
    public InvTransform(Element paramElement) {
        super(paramElement);
    }

    public static InvTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        InvTransform localInvTransform = new InvTransform(paramElement);
        localInvTransform.parse(paramStyleHolder);
        return localInvTransform;
    }

    @Override
    public void release() {
    }
}
