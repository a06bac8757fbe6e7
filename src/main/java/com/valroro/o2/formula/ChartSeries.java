/*
 * Builds a chart series from its XML element by walking the children once, in document order, and
 * storing each recognised child in its own field of the result. Most of these fields are inherited
 * from SeriesBase; only c:shape goes into the local shapeOverride. Children with any other name
 * are passed to the inherited parseChildElement, so the series still receives elements it does not
 * map itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ChartSeries extends SeriesBase {
    /** The series colour from the chart style (ShapeBuilder.applyChartStyle). */
    public int colorValue = 0;
    /** The bar shape of a 3-D bar series (c:shape), which wins over its group's; null when absent. */
    public Shape3dElement shapeOverride = null;

    public ChartSeries(Element element0) {
        super(element0);
    }

    public static ChartSeries parse(Element element0, StyleHolder styleHolder) {
        ChartSeries result = new ChartSeries(element0);
        NodeList childList = element0.getChildren();

        // The count is taken once before the loop, and items are then read by index from the same
        // child list.
        int childCount = ArchiveCodec.countItems((ArrayValue) childList);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Element child = (Element) ArchiveCodec.itemAt2(childList, childIndex);

            // A repeated single-valued child, such as a second c:tx, overwrites the earlier parse,
            // so the last one in the document wins.
            if (child.equalsName("c:cat")) {
                result.categories = SeriesDataRefs.parse(child, styleHolder);
            } else if (child.equalsName("c:extLst")) {
                result.extensions = ChartExtLst.parse(child, styleHolder);
            } else if (child.equalsName("c:idx")) {
                result.index = IndexElement.parse(child, styleHolder);
            } else if (child.equalsName("c:order")) {
                result.order = IntValue.parse(child, styleHolder);
            } else if (child.equalsName("c:spPr")) {
                result.shapeProperties = ShapeProperties3.parse(child, styleHolder);
            } else if (child.equalsName("c:tx")) {
                result.text = SeriesDataSource.parse(child, styleHolder);
            } else if (child.equalsName("c:val")) {
                result.values = NumericDataSource.parse(child, styleHolder);
            } else if (child.equalsName("c:yVal")) {
                result.dataRefs = NumericDataRefs.parse(child, styleHolder);
            } else if (child.equalsName("c:xVal")) {
                result.xValues = SeriesDataRefs.parse(child, styleHolder);
            } else if (child.equalsName("c:bubbleSize")) {
                result.bubbleSizes = NumericDataSource.parse(child, styleHolder);
            } else if (child.equalsName("c:dPt")) {
                // Data points are the only repeated child kept as a list. Each c:dPt is appended
                // to entries in document order, so two c:dPt children give a two-item list.
                ArchiveCodec.appendItem(result.entries, DataPoint.parse(child, styleHolder), false);
            } else if (child.equalsName("c:errBars")) {
                result.errorBars = ErrorBars.parse(child, styleHolder);
            } else if (child.equalsName("c:trendline")) {
                result.trendline = TrendlineElement.parse(child, styleHolder);
            } else if (child.equalsName("c:smooth")) {
                result.smooth = SmoothElement.parse(child, styleHolder);
            } else if (child.equalsName("c:marker")) {
                result.marker = MarkerElement2.parse(child, styleHolder);
            } else if (child.equalsName("c:dLbls")) {
                result.dataLabels = DataLabels.parse(child, styleHolder);
            } else if (child.equalsName("c:explosion")) {
                result.explosion = IntValueElement.parse(child, styleHolder);
            } else if (child.equalsName("c:shape")) {
                result.shapeOverride = Shape3dElement.parse(child, styleHolder);
            } else {
                // The return value of the base handler is ignored here, so an unrecognised child
                // does not stop the loop.
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void release() {}
}
