/*
 * A FontDescriptor subclass that adds nothing. parse builds it around the element and runs the
 * inherited parse(holder), which DefaultRunProperties calls for a:latin.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class LatinFont extends FontDescriptor {

    public LatinFont(Element xml) {
        super(xml);
    }

    public static LatinFont parse(Element xml, StyleHolder holder) {
        final LatinFont results = new LatinFont(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public void release() {
    }
}
