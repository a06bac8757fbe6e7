package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

/**
 * The c:majorTickMark element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MajorTickMark extends SeriesParser {
    /** False only for val="none"; a missing val is the default cross mark. */
    public boolean visible = true;

    public MajorTickMark(Element element) {
        super(element);
    }

    public static MajorTickMark parse(Element element, StyleHolder holder) {
        MajorTickMark result = new MajorTickMark(element);
        result.parse(holder);
        result.visible = !ArchiveCodec.textEquals(result.getValAttr(), "none");
        return result;
    }
}
