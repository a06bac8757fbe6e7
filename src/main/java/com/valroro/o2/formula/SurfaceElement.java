/*
 * Parses a surface element by storing up to four known children in the generic slots inherited
 * from CompositeRecord. Other children go to the inherited parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SurfaceElement extends CompositeRecord {
    public SurfaceElement(Element element0) {
        super(element0);
    }

    public static SurfaceElement parse(Element element0, StyleHolder styleHolder) {
        SurfaceElement result = new SurfaceElement(element0);
        NodeList childList = element0.getChildren();

        int childCount = ArchiveCodec.countItems((ArrayValue) childList);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Element child = (Element) ArchiveCodec.itemAt2(childList, childIndex);

            // The slots are assigned by name: c:extLst to primary, c:pictureOptions to secondary,
            // c:spPr to tertiary and c:thickness to quaternary. A repeated child overwrites its
            // slot, so the last one wins.
            if (child.equalsName("c:extLst")) {
                result.primary = ChartExtLst.parse(child, styleHolder);
            } else if (child.equalsName("c:pictureOptions")) {
                result.secondary = PlainElement2.parse(child, styleHolder);
            } else if (child.equalsName("c:spPr")) {
                result.tertiary = ShapeProperties3.parse(child, styleHolder);
            } else if (child.equalsName("c:thickness")) {
                result.quaternary = IndexValueElement.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void release() {}
}
