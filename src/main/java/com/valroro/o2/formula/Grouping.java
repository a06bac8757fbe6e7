package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

/**
 * The c:grouping element of an area, bar or line chart. Its val is one of standard, stacked,
 * percentStacked or clustered; stacked, percentStacked and clustered are set from it.
 */
class Grouping extends SeriesParser {
    public boolean stacked = false;
    public boolean percentStacked = false;
    public boolean clustered = false;

    public Grouping(Element element) {
        super(element);
    }

    public static Grouping fromXml(Element element, StyleHolder holder) {
        Grouping result = new Grouping(element);
        result.parse(holder);
        result.stacked = ArchiveCodec.textEquals(result.getValAttr(), "stacked");
        result.percentStacked = ArchiveCodec.textEquals(result.getValAttr(), "percentStacked");
        result.clustered = ArchiveCodec.textEquals(result.getValAttr(), "clustered");
        return result;
    }
}
