package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:manualLayout element of a chart layout. x and y place the element and w and h size it,
 * each as a fraction of the chart (its val, read with getValAttr). A child that is absent stays
 * null. layoutTarget (inner or outer plot area) and the modes of x, y, w and h (edge or factor) are
 * kept the same way; every child is also kept by SeriesParser.
 */
class ManualLayout extends SeriesParser {
    public PlainElement x = null;
    public PlainElement y = null;
    public PlainElement w = null;
    public PlainElement h = null;
    public PlainElement layoutTarget = null;
    public PlainElement xMode = null;
    public PlainElement yMode = null;
    public PlainElement wMode = null;
    public PlainElement hMode = null;

    public ManualLayout(Element element) {
        super(element);
    }

    public static ManualLayout parse(Element element, StyleHolder holder) {
        ManualLayout result = new ManualLayout(element);
        result.parse(holder);
        return result;
    }

    /** c:x, c:y, c:w, c:h, c:layoutTarget and the modes are kept in their fields; every child also goes to the base handler. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:x")) {
            x = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:y")) {
            y = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:w")) {
            w = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:h")) {
            h = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:layoutTarget")) {
            layoutTarget = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:xMode")) {
            xMode = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:yMode")) {
            yMode = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:wMode")) {
            wMode = PlainElement.parse(child, holder);
        } else if (child.equalsName("c:hMode")) {
            hMode = PlainElement.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
