/*
 * Chooses between two readings of a data source by looking only at its first child. A c:strRef
 * child is parsed as a string reference; any other first child is parsed as a value literal. parse
 * sets exactly one of the two fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * Data source that is either a string reference or a literal value.
 */
class SeriesDataSource extends EmptyElement {
    public SeriesDataSource(Element element) {
        super(element);
        stringRef_ = null;
        literal_ = null;
    }

    public static SeriesDataSource parse(Element element, StyleHolder parentStyle) {
        SeriesDataSource instance = new SeriesDataSource(element);

        /* Read the firstchild to determine the type of the reference */
        Element childElement = element.getChild(0);
        // Example: a first child named c:numRef is not c:strRef, so it ends up in literal_ through
        // ValueLiteral, which keeps only its text value.
        boolean isString = ((PathPattern)childElement).equalsName("c:strRef");
        if (isString) {
            instance.stringRef_ = StringReference.parse(childElement, parentStyle);
        } else {
            instance.literal_ = ValueLiteral.parse(childElement, parentStyle);
        }

        return instance;
    }

    @Override
    public void release() {
        if (stringRef_ != null) {
            stringRef_.releaseRef();
            stringRef_ = null;
        }

        if (literal_ != null) {
            literal_.releaseRef();
            literal_ = null;
        }
    }

    public StringReference stringRef_ = null;
    public ValueLiteral literal_ = null;
}
