/*
 * Parses a string cache in one pass. The extension list and point count go into inherited fields,
 * each c:pt point is appended to localPoints, and other children go to the inherited
 * parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class StringCache extends CacheBase {
    // Declared here but never filled; parse() stores into the inherited fields.
    public ChartExtLst localExtensions = null;
    public PointCountElement localPointCount = null;
    /**
     * StringReference.getValue reads the first item of this list, so the order of the c:pt
     * children decides which text is returned.
     */
    public NodeList localPoints = ArchiveCodec.getDefaultState();

    public StringCache(Element element0) {
        super(element0);
    }

    public static StringCache parse(Element element0, StyleHolder styleHolder) {
        StringCache result = new StringCache(element0);
        NodeList childList = element0.getChildren();

        int childCount = ArchiveCodec.countItems((ArrayValue) childList);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Element child = (Element) ArchiveCodec.itemAt2(childList, childIndex);

            if (child.equalsName("c:extLst")) {
                result.extensions = ChartExtLst.parse(child, styleHolder);
            } else if (child.equalsName("c:pt")) {
                PointElement point = PointElement.parse(child, styleHolder);
                // Points are appended in document order, so a cache with three c:pt children holds
                // them as items 0 to 2.
                ArchiveCodec.appendItem(result.localPoints, point, false);
            } else if (child.equalsName("c:ptCount")) {
                result.pointCount = PointCountElement.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void release() {}
}
