/*
 * Holds a series text that is either rich text (c:rich) or a string reference (c:strRef). parse
 * hands the children to the inherited parseChildren with the parent style. This class's
 * parseChildElement override claims those two names and stores each in its own field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * &lt;c:tx&gt;.
 */
class SeriesText extends EmptyElement {
    public SeriesText(Element element) {
        super(element);
        richText_ = null;
        stringRef_ = null;
    }

    public static SeriesText parse(Element element, StyleHolder parentStyle) {
        SeriesText instance = new SeriesText(element);

        instance.parseChildren(parentStyle);

        return instance;
    }

    @Override
    public void release() {
        if (richText_ != null) {
            richText_.releaseRef();
            richText_ = null;
        }

        if (stringRef_ != null) {
            stringRef_.releaseRef();
            stringRef_ = null;
        }
    }

    @Override
    public boolean parseChildElement(Element childElement, StyleHolder parentStyle) {
        // Returning true marks the child as handled. Names other than these two go to the base
        // class, and its answer is returned unchanged.
        if (((PathPattern)childElement).equalsName("c:rich")) {
            richText_ = TextBody5.parse(childElement, parentStyle);
            return true;
        }

        if (((PathPattern)childElement).equalsName("c:strRef")) {
            stringRef_ = StringReference.parse(childElement, parentStyle);
            return true;
        }

        return super.parseChildElement(childElement, parentStyle);
    }

    public TextBody5 richText_ = null;
    public StringReference stringRef_ = null;
}
