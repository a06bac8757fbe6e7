/*
 * Represents the a:redMod child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class RedModTransform extends ColorEffectBase {
    public RedModTransform(Element paramElement) {
        super(paramElement);
    }

    public static RedModTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        RedModTransform localRedModTransform = new RedModTransform(paramElement);
        localRedModTransform.parse(paramStyleHolder);
        return localRedModTransform;
    }

    @Override
    public void release() {
    }
}
