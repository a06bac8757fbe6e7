package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:numLit element. Its val attribute, other attributes and children are kept by SeriesParser;
 * data reads its points the way a number cache does, as both have the same content.
 */
class NumLiteral extends SeriesParser {
    public NumericCache data = null;

    public NumLiteral(Element element) {
        super(element);
    }

    public static NumLiteral parse(Element element, StyleHolder holder) {
        NumLiteral result = new NumLiteral(element);
        result.parse(holder);
        result.data = NumericCache.parse(element, holder);
        return result;
    }

    @Override
    public void release() {
        super.release();
        if (data != null) {
            data.release();
            data = null;
        }
    }
}
