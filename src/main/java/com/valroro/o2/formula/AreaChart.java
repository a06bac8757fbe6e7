/*
 * Builds an area-chart node from an XML element in one pass over its children, in document order,
 * dispatching on each child's qualified name. Axis ids and series are appended to lists on the
 * inherited object. Data labels, drop lines, the extension list, gap depth, grouping and
 * vary-colors each overwrite a single field, so when one of these repeats, the last occurrence
 * wins. Any other name is passed to parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class AreaChart extends ChartGroupingBase {
    /**
     * Null unless fromXml read a c:gapDepth child.
     */
    public GapDepth gapDepth;
    public AreaChart(Element owner) {
        super(owner);
        gapDepth = null;
    }
    public static AreaChart fromXml(Element owner, StyleHolder loader) {
        AreaChart child = new AreaChart(owner);
        NodeList spanningChildren = owner.getChildren();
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
            } else if (((PathPattern) owner2).equalsName("c:gapDepth")) {
                child.gapDepth = GapDepth.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:grouping")) {
                child.grouping = Grouping.fromXml(owner2, loader);
            } else if (((PathPattern) owner2).equalsName("c:ser")) {
                ChartSeries brushes = ChartSeries.parse(owner2, loader);
                ArchiveCodec.appendItem(child.series, brushes, false);
            } else if (((PathPattern) owner2).equalsName("c:varyColors")) {
                child.varyColors = BooleanProperty.parse(owner2, loader);
            } else {
                // The boolean result is not checked, so a name that no class in the chain handles
                // is skipped without notice.
                child.parseChildElement(owner2, loader);
            }
        }
        return child;
    }

    @Override
    public void releaseMembers() {
        // Nulling after release means a second call finds null and does nothing.
        if ((this.gapDepth != null)) {
            this.gapDepth.release();
            this.gapDepth = null;
        }
    }
}
