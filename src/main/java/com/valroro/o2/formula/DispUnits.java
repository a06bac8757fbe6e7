package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:dispUnits element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class DispUnits extends SeriesParser {

    public DispUnits(Element element) {
        super(element);
    }

    public static DispUnits parse(Element element, StyleHolder holder) {
        DispUnits result = new DispUnits(element);
        result.parse(holder);
        return result;
    }

    /** The built-in unit (c:builtInUnit, val hundreds .. trillions); null when absent. */
    public PlainElement builtInUnit = null;

    /** c:builtInUnit is kept in builtInUnit; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:builtInUnit")) {
            builtInUnit = PlainElement.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
