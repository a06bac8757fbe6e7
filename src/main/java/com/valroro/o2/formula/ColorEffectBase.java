/*
 * Base for AlphaEffect2, ColorChoice and the other effect classes here. It is a DefaultRecord
 * subclass with no state and an empty release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorEffectBase extends DefaultRecord {

    public ColorEffectBase(Element xml) {
        super(xml);
    }

    @Override
    public void release() {
    }

}
