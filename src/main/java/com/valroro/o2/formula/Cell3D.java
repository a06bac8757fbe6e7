package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The a:cell3D element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class Cell3D extends SeriesParser {

    public Cell3D(Element element) {
        super(element);
    }

    public static Cell3D fromXml(Element element, StyleHolder holder) {
        Cell3D result = new Cell3D(element);
        result.parse(holder);
        return result;
    }
}
