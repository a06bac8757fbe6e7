package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

/**
 * The c:numFmt element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class NumFormat extends SeriesParser {
    /** The formatCode attribute: the number format the axis or labels show values with. */
    public MutableString formatCode = null;

    public NumFormat(Element element) {
        super(element);
    }

    public static NumFormat parse(Element element, StyleHolder holder) {
        NumFormat result = new NumFormat(element);
        result.parse(holder);
        return result;
    }

    /** Keeps formatCode; every other attribute goes to SeriesParser. */
    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder holder) {
        if (attribute.hasName("formatCode")) {
            formatCode = attribute.getValue(true);
            return true;
        }
        return super.parseAttribute(attribute, holder);
    }
}
