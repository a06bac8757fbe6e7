package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:linClrLst element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class LineColorList extends SeriesParser {

    public LineColorList(Element element) {
        super(element);
    }

    public static LineColorList parse(Element element, StyleHolder holder) {
        LineColorList result = new LineColorList(element);
        result.parse(holder);
        return result;
    }
}
