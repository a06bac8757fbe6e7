/*
 * Parses a chart text body into body properties, list style and a paragraph, matching children by
 * name and skipping any other child. getText then flattens the kept paragraph's runs into one
 * string. release drops the three references and nulls the fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * &lt;c:txPr&gt;.
 */
class TextBody5 extends EmptyElement {
    public TextBody5(Element element) {
        super(element);
        bodyProps = null;
        listStyle = null;
        paragraph = null;
    }

    public static TextBody5 parse(Element element, StyleHolder parentStyle) {
        TextBody5 instance = new TextBody5(element);

        NodeList childElements = element.getChildren();
        int n = ArchiveCodec.countItems((ArrayValue)childElements);
        for (int i = 0; i < n; i++) {
            Element childElement = (Element)ArchiveCodec.itemAt2(childElements, i);
            if (((PathPattern)childElement).equalsName("a:bodyPr")) {
                instance.bodyProps = BodyProperties.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("a:lstStyle")) {
                instance.listStyle = Geometry2.parse(childElement, parentStyle);
            } else if (((PathPattern)childElement).equalsName("a:p")) {
                // Each a:p replaces the previous field, so with several paragraphs only the last
                // is kept, and getText sees only that one.
                instance.paragraph = Paragraph4.parse(childElement, parentStyle);
            }
        }

        return instance;
    }

    @Override
    public void release() {
        if (bodyProps != null) {
            bodyProps.releaseRef();
            bodyProps = null;
        }

        if (listStyle != null) {
            listStyle.releaseRef();
            listStyle = null;
        }

        if (paragraph != null) {
            paragraph.releaseRef();
            paragraph = null;
        }
    }

    /**
     * The text of the kept paragraph: its runs' a:t values joined in order. Null without a
     * paragraph. The caller owns the result.
     */
    public MutableString getText() {
        if (paragraph == null) {
            return null;
        }
        // The builder itself is returned, so a paragraph with no runs yields an empty string
        // rather than null.
        TextBuilder text = new TextBuilder();
        int n = ArchiveCodec.countItems((ArrayValue)paragraph.runs);
        for (int i = 0; i < n; i++) {
            TextRun3 run = (TextRun3)ArchiveCodec.itemAt2(paragraph.runs, i);
            // Runs without content or formula text add nothing; for example, runs holding "Sales",
            // nothing and " 2" give "Sales 2".
            if (run != null && run.content != null && run.content.formula != null) {
                ArchiveCodec.append(text, run.content.formula);
            }
        }
        return text;
    }

    public BodyProperties bodyProps = null;
    public Geometry2 listStyle = null;
    public Paragraph4 paragraph = null;
}
