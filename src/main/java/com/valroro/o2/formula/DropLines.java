package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:dropLines element. Its attributes and children (spPr) are kept by SeriesParser.
 */
class DropLines extends SeriesParser {

    public DropLines(Element element) {
        super(element);
    }

    public static DropLines parse(Element element, StyleHolder holder) {
        DropLines result = new DropLines(element);
        result.parse(holder);
        return result;
    }

    public static DropLines fromXml(Element element, StyleHolder holder) {
        return parse(element, holder);
    }

    /** The drop lines' line format (c:spPr); null when absent. */
    public ShapeProperties3 shapeProperties = null;

    /** c:spPr is kept in shapeProperties; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:spPr")) {
            shapeProperties = ShapeProperties3.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
