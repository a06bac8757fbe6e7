package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The dgm:orgChart element. Its val attribute, other attributes and children are kept by SeriesParser.
 */
class OrgChartNode extends SeriesParser {

    public OrgChartNode(Element element) {
        super(element);
    }

    public static OrgChartNode parse(Element element, StyleHolder holder) {
        OrgChartNode result = new OrgChartNode(element);
        result.parse(holder);
        return result;
    }
}
