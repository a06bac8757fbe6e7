/*
 * Builds a chart label from its element by walking the children once and handing each recognised
 * name to its parser: extension list, layout, overlay flag, shape properties, text and text
 * properties. Anything else goes to the inherited parseChildElement. For c:spPr it also reads the
 * preset geometry name, which the shape parser does not keep. release drops each held reference
 * and nulls the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ChartLabelElement extends EmptyElement {
    public ChartLabelElement(Element element) {
        super(element);
        extList_ = null;
        layout_ = null;
        overlay_ = null;
        shapeProps_ = null;
        text_ = null;
        textProps_ = null;
    }

    public static ChartLabelElement parse(Element element, StyleHolder parentStyle) {
        ChartLabelElement instance = new ChartLabelElement(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        // A repeated child name overwrites the earlier field, so the last occurrence wins; for
        // example, two c:layout children leave layout_ holding the second.
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("c:extLst")) {
                instance.extList_ = ChartExtLst.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:layout")) {
                instance.layout_ = ChartLayout.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:overlay")) {
                instance.overlay_ = BoolValue.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:spPr")) {
                instance.shapeProps_ = ShapeProperties3.parse(childElement, parentStyle);
                // The preset geometry of the label's box (a:prstGeom prst), which ShapeProperties3
                // does not keep; null when the box has none.
                Element geometry = childElement.getChild("a:prstGeom", 0);
                // Example: a:prstGeom with prst="rect" under c:spPr sets style to rect; a later
                // c:spPr without a:prstGeom resets style to null.
                instance.style = geometry != null ? geometry.getAttributeValue("prst") : null;
            } else if (((PathPattern)childElement).equalsName("c:tx")) {
                instance.text_ = SeriesText.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("c:txPr")) {
                instance.textProps_ = TextBody5.parse(childElement, parentStyle);
            } else {
                // Children not claimed above go to the base parser, and its return value is
                // ignored here.
                instance.parseChildElement(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
        if (extList_ != null) {
            extList_.releaseRef();
            extList_ = null;
        }

        if (layout_ != null) {
            layout_.releaseRef();
            layout_ = null;
        }

        if (overlay_ != null) {
            overlay_.releaseRef();
            overlay_ = null;
        }

        if (shapeProps_ != null) {
            shapeProps_.releaseRef();
            shapeProps_ = null;
        }

        if (text_ != null) {
            text_.releaseRef();
            text_ = null;
        }

        if (textProps_ != null) {
            textProps_.releaseRef();
            textProps_ = null;
        }

        if (style != null) {
            style.release();
            style = null;
        }
    }

    /**
     * Each field stays null when its child element is absent from the label.
     */
    public ChartExtLst extList_ = null;
    public ChartLayout layout_ = null;
    public BoolValue overlay_ = null;
    public ShapeProperties3 shapeProps_ = null;
    public SeriesText text_ = null;
    public TextBody5 textProps_ = null;
    /** The preset name of the label box's geometry (c:spPr/a:prstGeom prst), or null. */
    public MutableString style = null;
}
