/*
 * Represents the a:comp child that ColorModifiers reads. create wraps the element and runs the
 * inherited parse with the style holder, and release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class CompTransform extends ColorEffectBase {
    public CompTransform(Element paramElement) {
        super(paramElement);
    }

    public static CompTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        CompTransform localCompTransform = new CompTransform(paramElement);
        localCompTransform.parse(paramStyleHolder);
        return localCompTransform;
    }

    @Override
    public void release() {
    }
}
