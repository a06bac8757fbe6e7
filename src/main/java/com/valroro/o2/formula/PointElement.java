package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

/**
 * The c:pt element of a chart cache: value is its c:v child, null when absent. Other children and
 * attributes are kept by SeriesParser; index is the idx attribute.
 */
class PointElement extends SeriesParser {
    public PointValue value = null;
    public int index = 0;

    public PointElement(Element element) {
        super(element);
    }

    public static PointElement parse(Element element, StyleHolder holder) {
        PointElement result = new PointElement(element);
        result.parse(holder);
        return result;
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder holder) {
        if (attribute.hasName("idx")) {
            index = AttributeUtil.toIntValue(attribute.getValue(true));
            return true;
        }
        return super.parseAttribute(attribute, holder);
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (child.equalsName("c:v")) {
            value = PointValue.parse(child, holder);
            return true;
        }
        return super.parseChildElement(child, holder);
    }

    @Override
    public void release() {
        super.release();
        if (value != null) {
            value.release();
            value = null;
        }
    }
}
