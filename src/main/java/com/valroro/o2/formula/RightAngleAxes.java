package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

/**
 * The c:rAngAx element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class RightAngleAxes extends SeriesParser {
    /** Whether the axes are drawn at right angles (val, true when absent). */
    public boolean enabled = true;

    public RightAngleAxes(Element element) {
        super(element);
    }

    public static RightAngleAxes parse(Element element, StyleHolder holder) {
        RightAngleAxes result = new RightAngleAxes(element);
        result.parse(holder);
        result.enabled = result.getValAttr() == null || ArchiveCodec.textEquals(result.getValAttr(), "1")
                || ArchiveCodec.textEquals(result.getValAttr(), "true");
        return result;
    }
}
