/*
 * Reads a bar format element: a c:spPr child becomes its shape properties, and any other child
 * goes to the inherited parseChildElement. release drops the shape properties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * &lt;c:upBars&gt;.
 */
class UpBarsElement extends EmptyElement {
    public UpBarsElement(Element element) {
        super(element);
        shapeProps_ = null;
    }

    public static UpBarsElement parse(Element element, StyleHolder parentStyle) {
        UpBarsElement instance = new UpBarsElement(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("c:spPr")) {
                // With several c:spPr children, each one replaces the earlier field, so the last
                // is kept.
                instance.shapeProps_ = ShapeProperties3.parse(childElement, parentStyle);
            } else {
                instance.parseChildElement(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
        // The field is nulled after the drop, so a repeated release skips it.
        if (shapeProps_ != null) {
            shapeProps_.releaseRef();
            shapeProps_ = null;
        }
    }

    public ShapeProperties3 shapeProps_ = null;
}
