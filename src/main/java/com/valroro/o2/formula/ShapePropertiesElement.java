/*
 * Parses an element's children with the inherited parseChildren, then scans them again for c:spPr
 * and keeps its shape properties. Only that child is stored here, and release drops it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ShapePropertiesElement extends EmptyElement {
    public ShapePropertiesElement(Element element) {
        super(element);
        shapeProps_ = null;
    }

    public static ShapePropertiesElement parse(Element element, StyleHolder parentStyle) {
        ShapePropertiesElement instance = new ShapePropertiesElement(element);

        instance.parseChildren(parentStyle);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        // This second pass runs over the same child list; when several c:spPr children appear, the
        // last one is kept.
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("c:spPr")) {
                instance.shapeProps_ = ShapeProperties3.parse(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
        if (shapeProps_ != null) {
            shapeProps_.releaseRef();
            shapeProps_ = null;
        }
    }

    public ShapeProperties3 shapeProps_ = null;
}
