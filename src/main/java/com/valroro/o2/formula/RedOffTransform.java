/*
 * Represents the a:redOff child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class RedOffTransform extends ColorEffectBase {
    public RedOffTransform(Element paramElement) {
        super(paramElement);
    }

    public static RedOffTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        RedOffTransform localRedOffTransform = new RedOffTransform(paramElement);
        localRedOffTransform.parse(paramStyleHolder);
        return localRedOffTransform;
    }

    @Override
    public void release() {
    }
}
