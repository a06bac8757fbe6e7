package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * A chart label that holds only its text (c:tx), as the label of a trendline (c:trendlineLbl) or
 * of the display units (c:dispUnitsLbl) does. SeriesRenderer reads the run properties of that
 * text (getModel). Other children go to the base handler.
 */
class TextHolder extends EmptyElement {
    public SeriesText text = null;

    public TextHolder(Element element) {
        super(element);
    }

    public static TextHolder parse(Element element, StyleHolder parentStyle) {
        TextHolder instance = new TextHolder(element);
        instance.parseChildren(parentStyle);
        return instance;
    }

    @Override
    public boolean parseChildElement(Element childElement, StyleHolder parentStyle) {
        if (((PathPattern) childElement).equalsName("c:tx")) {
            text = SeriesText.parse(childElement, parentStyle);
            return true;
        }
        return super.parseChildElement(childElement, parentStyle);
    }

    @Override
    public void release() {
        if (text != null) {
            text.releaseRef();
            text = null;
        }
    }
}
