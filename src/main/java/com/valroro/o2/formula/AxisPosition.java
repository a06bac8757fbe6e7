package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

/**
 * The c:axPos element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class AxisPosition extends SeriesParser {
    /** The side of the plot area the axis sits on, from val (l, r, t or b). */
    public boolean left = false;
    public boolean right = false;
    public boolean top = false;
    public boolean bottom = false;

    public AxisPosition(Element element) {
        super(element);
    }

    public static AxisPosition parse(Element element, StyleHolder holder) {
        AxisPosition result = new AxisPosition(element);
        result.parse(holder);
        result.left = ArchiveCodec.textEquals(result.getValAttr(), "l");
        result.right = ArchiveCodec.textEquals(result.getValAttr(), "r");
        result.top = ArchiveCodec.textEquals(result.getValAttr(), "t");
        result.bottom = ArchiveCodec.textEquals(result.getValAttr(), "b");
        return result;
    }
}
