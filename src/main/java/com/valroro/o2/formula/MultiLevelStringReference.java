package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The c:multiLvlStrRef element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class MultiLevelStringReference extends SeriesParser {

    public MultiLevelStringReference(Element element) {
        super(element);
    }

    public static MultiLevelStringReference parse(Element element, StyleHolder holder) {
        MultiLevelStringReference result = new MultiLevelStringReference(element);
        result.parse(holder);
        return result;
    }
}
