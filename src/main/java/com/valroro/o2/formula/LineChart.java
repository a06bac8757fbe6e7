/*
 * Builds a line-chart node from an XML element by scanning its children once, in document order.
 * Axis ids and series are appended to inherited lists. Data labels, drop lines, the extension
 * list, grouping and vary-colors each replace one field, so a repeated element keeps its last
 * occurrence. Unmatched children go to parseChildElement. Its releaseMembers frees nothing of its
 * own.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class LineChart extends ChartGroupingBase {
    public LineChart(Element owner) {
        super(owner);
    }
    public static LineChart fromXml(Element owner, StyleHolder loader) {
        LineChart child = new LineChart(owner);
        NodeList spanningChildren = owner.getChildren();
        // The count is read once, before the loop, from the children list.
        int N = ArchiveCodec.countItems((ArrayValue) spanningChildren);
        for (int i = 0; (i < N); i++) {
            Element owner2 = (Element) ArchiveCodec.itemAt(spanningChildren, i);
            if (((PathPattern) owner2).equalsName("c:axId")) {
                AxisId acm = AxisId.fromXml(owner2, loader);
                ArchiveCodec.appendItem(child.axisIds, acm, false);
            } else if (((PathPattern) owner2).equalsName("c:dLbls")) {
                child.dataLabels = DataLabels.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:dropLines")) {
                child.dropLines = DropLines.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:extLst")) {
                child.extLst = ChartExtLst.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:grouping")) {
                child.grouping = Grouping.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:ser")) {
                ChartSeries brushes = ChartSeries.parse(owner2, loader);
                ArchiveCodec.appendItem(child.series, brushes, false);
            } else if (((PathPattern) owner2).equalsName("c:varyColors")) {
                child.varyColors = BooleanProperty.parse(owner2, loader);
            } else {
                // The handled flag is dropped, so children that no class in the chain knows are
                // skipped without notice.
                child.parseChildElement(owner2, loader);
            }
        }
        return child;
    }

    @Override
    public void releaseMembers() {
    }
}
