package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:catLst element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class CategoryList2 extends SeriesParser {

    public CategoryList2(Element element) {
        super(element);
    }

    public static CategoryList2 parse(Element element, StyleHolder holder) {
        CategoryList2 result = new CategoryList2(element);
        result.parse(holder);
        return result;
    }
}
