package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:majorGridlines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MajorGridlines extends SeriesParser {

    public MajorGridlines(Element element) {
        super(element);
    }

    public static MajorGridlines parse(Element element, StyleHolder holder) {
        MajorGridlines result = new MajorGridlines(element);
        result.parse(holder);
        return result;
    }

    /** The gridlines' line format (c:spPr); null when absent. */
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
