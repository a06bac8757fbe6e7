package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Fills the tint slot of ColorModifiers. All parsing comes from the base class.
 */
class TintTransform extends ColorEffectBase {
    public TintTransform(Element paramElement) {
        super(paramElement);
    }

    /**
     * Constructs and parses in one step, so the returned node is already parsed.
     */
    public static TintTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        TintTransform localTintTransform = new TintTransform(paramElement);
        localTintTransform.parse(paramStyleHolder);
        return localTintTransform;
    }

    @Override
    public void release() {
    }
}
