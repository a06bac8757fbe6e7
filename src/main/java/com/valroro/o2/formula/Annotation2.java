package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:serLines element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Annotation2 extends SeriesParser {

    public Annotation2(Element element) {
        super(element);
    }

    public static Annotation2 parse(Element element, StyleHolder holder) {
        Annotation2 result = new Annotation2(element);
        result.parse(holder);
        return result;
    }

    /** The series lines' line format (c:spPr); null when absent. */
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
