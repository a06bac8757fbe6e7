package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * The c:dLbls element of a chart group or series. Its attributes and children are kept by
 * SeriesParser.
 */
class DataLabels extends SeriesParser {
    /** The labels' text properties (c:txPr); null when absent. */
    public TextBody5 txPr = null;
    /** Whether leader lines are drawn to moved labels (c:showLeaderLines); null when absent. */
    public LeaderLinesElement leaderLines = null;

    public DataLabels(Element element) {
        super(element);
    }

    public static DataLabels parse(Element element, StyleHolder holder) {
        DataLabels result = new DataLabels(element);
        result.parse(holder);
        return result;
    }

    public static DataLabels fromXml(Element element, StyleHolder holder) {
        return parse(element, holder);
    }

    /** c:txPr and c:showLeaderLines are kept in their fields; every child also goes to the list. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (((PathPattern) child).equalsName("c:txPr")) {
            txPr = TextBody5.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:showLeaderLines")) {
            leaderLines = LeaderLinesElement.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
