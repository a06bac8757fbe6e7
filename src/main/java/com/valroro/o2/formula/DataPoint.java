package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * The format of one data point of a chart series (c:dPt): the index of the point it applies to,
 * whether a negative value is drawn inverted, and the point's own shape properties. Each stays null
 * when absent; other children go to the base parseChildElement.
 */
class DataPoint extends EmptyElement {
    public IndexElement index = null;
    public InvertIfNegativeElement invert = null;
    public Bubble3dElement bubble3d = null;
    public ShapeProperties3 shapeProperties = null;

    public DataPoint(Element element) {
        super(element);
    }

    public static DataPoint parse(Element element, StyleHolder styleHolder) {
        DataPoint result = new DataPoint(element);
        NodeList children = element.getChildren();
        int count = ArchiveCodec.countItems(children);
        for (int i = 0; i < count; i++) {
            Element child = (Element) ArchiveCodec.itemAt(children, i);
            if (((PathPattern) child).equalsName("c:idx")) {
                result.index = IndexElement.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:invertIfNegative")) {
                result.invert = InvertIfNegativeElement.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:bubble3D")) {
                result.bubble3d = Bubble3dElement.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:spPr")) {
                result.shapeProperties = ShapeProperties3.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }

    @Override
    public void onRelease() {
        if (this.index != null) {
            this.index.release();
            this.index = null;
        }
        if (this.invert != null) {
            this.invert.release();
            this.invert = null;
        }
        if (this.bubble3d != null) {
            this.bubble3d.release();
            this.bubble3d = null;
        }
        if (this.shapeProperties != null) {
            this.shapeProperties.release();
            this.shapeProperties = null;
        }
        super.onRelease();
    }
}
