package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:layout element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class ChartLayout extends SeriesParser {

    public ChartLayout(Element element) {
        super(element);
    }

    public static ChartLayout parse(Element element, StyleHolder holder) {
        ChartLayout result = new ChartLayout(element);
        result.parse(holder);
        return result;
    }

    /** The element's manual place and size (c:manualLayout); null when it is laid out automatically. */
    public ManualLayout manualLayout = null;

    /** c:manualLayout is kept in manualLayout; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:manualLayout")) {
            manualLayout = ManualLayout.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
