package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Base of the chart elements that describe an axis or a setting of one (c:catAx, c:valAx,
 * c:view3D, the boolean and numeric value elements).
 */
class AxisSpec extends EmptyElement {
    public AxisSpec(Element element) {
        super(element);
    }
}
