package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class MarkerElement2 extends EmptyElement {
    public MarkerElement2(Element element0) {
        super(element0);
    }

    /**
     * Child handling is left to the inherited parse(StyleHolder). Nothing extra is read here.
     */
    public static MarkerElement2 parse(Element element0, StyleHolder styleHolder) {
        MarkerElement2 result = new MarkerElement2(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {}

    /** The marker's symbol (c:symbol); null when absent. */
    public MarkerSymbolElement symbol = null;
    /** The marker's fill and outline (c:spPr); null when absent. */
    public ShapeProperties3 shapeProperties = null;

    /** c:symbol and c:spPr are kept in their fields; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:symbol")) {
            symbol = MarkerSymbolElement.parse(child, holder);
        } else if (child.equalsName("c:spPr")) {
            shapeProperties = ShapeProperties3.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
