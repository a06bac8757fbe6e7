package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Fills the shade slot of ColorModifiers. All parsing comes from the base class.
 */
class ShadeTransform extends ColorEffectBase {
    public ShadeTransform(Element paramElement) {
        super(paramElement);
    }

    /**
     * Constructs and parses in one step, so the returned node is already parsed.
     */
    public static ShadeTransform create(Element paramElement, StyleHolder paramStyleHolder) {
        ShadeTransform localShadeTransform = new ShadeTransform(paramElement);
        localShadeTransform.parse(paramStyleHolder);
        return localShadeTransform;
    }

    @Override
    public void release() {
    }
}
