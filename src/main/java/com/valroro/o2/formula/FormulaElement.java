package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:f element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class FormulaElement extends SeriesParser {

    public FormulaElement(Element element) {
        super(element);
    }

    public static FormulaElement parse(Element element, StyleHolder holder) {
        FormulaElement result = new FormulaElement(element);
        result.parse(holder);
        return result;
    }
}
