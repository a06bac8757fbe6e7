/*
 * Parses a line-chart group in one pass over its children. Each c:ser becomes a ChartSeries
 * appended to the inherited seriesList, and each c:axId is appended to axIds. Single children,
 * namely data labels, drop lines, high-low lines, up-down bars and extensions, each fill one
 * field. Unknown children go to the inherited parseChildElement. release frees only the high-low
 * lines and up-down bars.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class LineChart2 extends ChartBase {
    public ChartSeries series = null;
    public HiLowLinesElement hiLowLines = null;
    public UpDownBars upDownBars = null;
    /**
     * Axis ids are appended here in document order, so a group with two c:axId children holds them
     * as items 0 and 1.
     */
    public NodeList axIds = ArchiveCodec.getDefaultState();
    public ChartExtLst extensions = null;

    public LineChart2(Element element0) {
        super(element0);
        this.hiLowLines = null;
        this.upDownBars = null;
    }

    public static LineChart2 parse(Element element0, StyleHolder styleHolder) {
        LineChart2 result = new LineChart2(element0);
        NodeList childList = element0.getChildren();

        int childCount = ArchiveCodec.countItems((ArrayValue) childList);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Element child = (Element) ArchiveCodec.itemAt2(childList, childIndex);

            if (child.equalsName("c:axId")) {
                AxisId axisId = AxisId.parse(child, styleHolder);
                ArchiveCodec.appendItem(result.axIds, axisId, false);
            } else if (child.equalsName("c:dLbls")) {
                result.dataLabels = DataLabels.parse(child, styleHolder);
            } else if (child.equalsName("c:dropLines")) {
                result.dropLines = DropLines.parse(child, styleHolder);
            } else if (child.equalsName("c:extLst")) {
                result.extensions = ChartExtLst.parse(child, styleHolder);
            } else if (child.equalsName("c:hiLowLines")) {
                result.hiLowLines = HiLowLinesElement.parse(child, styleHolder);
            } else if (child.equalsName("c:ser")) {
                ChartSeries seriesElement = ChartSeries.parse(child, styleHolder);
                // Series are added to the inherited seriesList, not to the series field, which
                // this parser leaves at null.
                ArchiveCodec.appendItem(result.seriesList, seriesElement, false);
            } else if (child.equalsName("c:upDownBars")) {
                result.upDownBars = UpDownBars.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void release() {
        // Each field is set to null after disposal, so a second call to release does not dispose
        // the same object again.
        if (this.hiLowLines != null) {
            this.hiLowLines.dispose();
            this.hiLowLines = null;
        }
        if (this.upDownBars != null) {
            this.upDownBars.dispose();
            this.upDownBars = null;
        }
    }
}
