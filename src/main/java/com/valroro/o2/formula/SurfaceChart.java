/*
 * Parses a surface chart group into the ChartGroupBase fields while walking the children once.
 * Every c:axId and c:ser is parsed and appended to its list in the order met. Band formats,
 * extension list and wireframe each fill one field. Unmatched children go to the inherited
 * parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SurfaceChart extends ChartGroupBase {
    public SurfaceChart(Element element) {
        super(element);
    }

    public static SurfaceChart parse(Element element, StyleHolder parentStyle) {
        SurfaceChart instance = new SurfaceChart(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("c:axId")) {
                AxisId obj = AxisId.parse(childElement, parentStyle);

                // The lists grow in document order; for example, ser, axId, ser leaves seriesItems
                // with two entries and axIds with one.
                ArchiveCodec.appendItem(instance.axIds, obj, false);
            } else if (((PathPattern)childElement).equalsName("c:bandFmts")) {
                // A second c:bandFmts or c:wireframe overwrites the first, so the field holds the
                // last one parsed.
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
