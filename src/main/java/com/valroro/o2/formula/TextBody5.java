package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * &lt;c:txPr&gt;.
 */
class TextBody5 extends EmptyElement {
    public TextBody5(Element element) {
        super(element);
        bodyProps_ = null;
        listStyle_ = null;
        paragraph_ = null;
    }

    /**
     * Reads body properties, list style and paragraph from "a:" names. Other children are skipped
     * without reaching the generic handler. With several "a:p" children, only the last paragraph
     * is kept.
     */
    public static TextBody5 parse(Element element, StyleHolder parentStyle) {
        TextBody5 instance = new TextBody5(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)(Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("a:bodyPr")) {
                instance.bodyProps_ = BodyProperties.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("a:lstStyle")) {
                instance.listStyle_ = Geometry2.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("a:p")) {
                instance.paragraph_ = Paragraph4.parse(childElement, parentStyle);
            }
        }

        return instance;
    }

    /**
     * Each of the three parts is released and nulled, so repeated calls do nothing.
     */
    @Override
    public void release() {
        if (bodyProps_ != null) {
            bodyProps_.releaseRef();
            bodyProps_ = null;
        }

        if (listStyle_ != null) {
            listStyle_.releaseRef();
            listStyle_ = null;
        }

        if (paragraph_ != null) {
            paragraph_.releaseRef();
            paragraph_ = null;
        }
    }

    public BodyProperties bodyProps_ = null;
    public Geometry2 listStyle_ = null;
    public Paragraph4 paragraph_ = null;
}
