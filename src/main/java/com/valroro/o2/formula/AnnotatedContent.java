/*
 * Wraps one Element as a BaseValue, stored as given in a public field; release leaves it
 * untouched.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;

class AnnotatedContent extends BaseValue {
    public Element content = null;

    public AnnotatedContent(Element element) {
        this.content = element;
    }

    public Element getContent() {
        return content;
    }

    @Override
    public void release() {
    }
}
