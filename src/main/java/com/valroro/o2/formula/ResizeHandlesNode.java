package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:resizeHandles element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class ResizeHandlesNode extends SeriesParser {

    public ResizeHandlesNode(Element element) {
        super(element);
    }

    public static ResizeHandlesNode parse(Element element, StyleHolder holder) {
        ResizeHandlesNode result = new ResizeHandlesNode(element);
        result.parse(holder);
        return result;
    }
}
