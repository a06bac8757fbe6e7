package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * One data label of a series (c:dLbl): the index of the point it applies to, whether that label is
 * deleted, and its position. Text, layout and text properties are read as for other chart labels;
 * other children go to the base parseChildElement.
 */
class DataLabel extends ChartLabelElement {
    public IndexElement index = null;
    public DeleteElement delete = null;
    public LabelFormat labelFormat = null;

    public DataLabel(Element element) {
        super(element);
    }

    public static DataLabel parse(Element element, StyleHolder styleHolder) {
        DataLabel result = new DataLabel(element);
        NodeList children = element.getChildren();
        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if (((PathPattern) child).equalsName("c:idx")) {
                result.index = IndexElement.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:delete")) {
                result.delete = DeleteElement.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:dLblPos")) {
                result.labelFormat = LabelFormat.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:layout")) {
                result.layout_ = ChartLayout.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:spPr")) {
                result.shapeProps_ = ShapeProperties3.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:tx")) {
                result.text_ = SeriesText.parse(child, styleHolder);
            } else if (((PathPattern) child).equalsName("c:txPr")) {
                result.textProps_ = TextBody5.parse(child, styleHolder);
            } else {
                result.parseChildElement(child, styleHolder);
            }
        }
        return result;
    }
}
