package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class TrendlineElement extends EmptyElement {
    public TrendlineElement(Element element0) {
        super(element0);
    }

    /**
     * Child handling is left entirely to the inherited parse(StyleHolder). This class reads
     * nothing of its own.
     */
    public static TrendlineElement parse(Element element0, StyleHolder styleHolder) {
        TrendlineElement result = new TrendlineElement(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public void release() {
        if (shapeProperties != null) {
            shapeProperties.release();
            shapeProperties = null;
        }
        super.release();
    }

    /** The trendline's line format (c:spPr); null when absent. */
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
