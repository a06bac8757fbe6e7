/*
 * Parses a 3D surface chart group into the fields of ChartGroupBase in one pass over the children.
 * Each c:axId and c:ser is parsed and appended to its list in document order. Band formats, the
 * extension list and the wireframe fill single fields. Any other child falls to the inherited
 * parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class Surface3DChart extends ChartGroupBase {
    public Surface3DChart(Element element) {
        super(element);
    }

    public static Surface3DChart parse(Element element, StyleHolder parentStyle) {
        Surface3DChart instance = new Surface3DChart(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("c:axId")) {
                AxisId obj = AxisId.parse(childElement, parentStyle);

                // Appending keeps document order; for the sequence axId, axId, ser the lists end
                // with two ids and one series.
                ArchiveCodec.appendItem(instance.axIds, obj, false);
            } else if (((PathPattern)childElement).equalsName("c:bandFmts")) {
                // A repeated c:bandFmts or c:wireframe replaces the earlier field, so the last one
                // wins.
                instance.bandFormats_ = BandFormats.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:extLst")) {
                instance.extList = ChartExtLst.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:ser")) {
                ChartSeries obj = ChartSeries.parse(childElement, parentStyle);

                ArchiveCodec.appendItem(instance.seriesItems, obj, false);
            } else if (((PathPattern)childElement).equalsName("c:wireframe")) {
                instance.wireframe_ = Wireframe.parse(childElement, parentStyle);
            } else {
                instance.parseChildElement(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
    }
}
