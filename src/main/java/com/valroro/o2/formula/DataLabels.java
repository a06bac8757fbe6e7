package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * The c:dLbls element of a chart group or series. Its attributes and children are kept by
 * SeriesParser.
 */
class DataLabels extends SeriesParser {
    /** The labels' text properties (c:txPr); null when absent. */
    public TextBody5 txPr = null;
    /** Whether leader lines are drawn to moved labels (c:showLeaderLines); null when absent. */
    public LeaderLinesElement leaderLines = null;
    /** The labels of single points (c:dLbl), in document order. */
    public NodeList labelItems = ArchiveCodec.getDefaultState();
    /** Where the labels sit against their points (c:dLblPos); null when absent. */
    public LabelFormat labelFormat = null;
    /** The number format of the label values (c:numFmt); null when absent. */
    public NumFormat numFmt = null;
    /** Whether the labels show the category name (c:showCatName); null when absent. */
    public ShowFlagElement showCatName = null;
    /** Whether the labels show the point's share as a percentage (c:showPercent); null when absent. */
    public ShowFlagElement showPercent = null;
    /** The labels' box fill and outline (c:spPr); null when absent. */
    public ShapeProperties3 shapeProperties = null;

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

    /** c:txPr, c:showLeaderLines and the children above are kept in their fields; every child also goes to the list. */
    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        if (((PathPattern) child).equalsName("c:txPr")) {
            txPr = TextBody5.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:showLeaderLines")) {
            leaderLines = LeaderLinesElement.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:dLbl")) {
            ArchiveCodec.appendItem(labelItems, DataLabel.parse(child, holder), false);
        } else if (((PathPattern) child).equalsName("c:dLblPos")) {
            labelFormat = LabelFormat.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:numFmt")) {
            numFmt = NumFormat.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:showCatName")) {
            showCatName = ShowFlagElement.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:showPercent")) {
            showPercent = ShowFlagElement.parse(child, holder);
        } else if (((PathPattern) child).equalsName("c:spPr")) {
            shapeProperties = ShapeProperties3.parse(child, holder);
        }
        return super.parseChildElement(child, holder);
    }
}
