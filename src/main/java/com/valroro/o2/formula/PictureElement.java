package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PictureElement extends EmptyElement {
    public PictureElement(Element element0) {
        super(element0);
    }

    /**
     * Child handling is left to the inherited parse(StyleHolder). Nothing extra is read here.
     */
    public static PictureElement parse(Element element0, StyleHolder styleHolder) {
        PictureElement result = new PictureElement(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {}
}
