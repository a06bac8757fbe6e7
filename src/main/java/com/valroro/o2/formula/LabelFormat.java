package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

/**
 * The c:dLblPos element of data labels: where a label sits against its point ("ctr", "outEnd",
 * "t" ...). Other attributes and children are kept by SeriesParser.
 */
class LabelFormat extends SeriesParser {
    /** The val attribute: the label position. */
    public MutableString position = null;

    public LabelFormat(Element element) {
        super(element);
    }

    public static LabelFormat parse(Element element, StyleHolder holder) {
        LabelFormat result = new LabelFormat(element);
        result.parse(holder);
        return result;
    }

    /** Keeps val as the position; every other attribute goes to SeriesParser. */
    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder holder) {
        if (attribute.hasName("val")) {
            position = attribute.getValue(true);
            return true;
        }
        return super.parseAttribute(attribute, holder);
    }
}
