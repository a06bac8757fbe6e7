/*
 * Paragraph container tied to a SectionContainerNode owner: child lookups are delegated to the
 * owner, and addElement reports success only when the base container accepts the element.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ByteBuf;

class BookmarkAwareElement extends ParagraphContainer {
    public SectionContainerNode owner = null;

    public BookmarkAwareElement(SectionContainerNode o) {
        this.owner = o;
    }

    @Override
    public Paragraph resolveChild(ByteBuf sk) {
        // Passes itself so the owner resolves the key relative to this container.
        return this.owner.resolveChildFrom(this, sk);
    }

    @Override
    public boolean addElement(Element eo) {
        boolean result = false;
        if (super.addElement(eo))
            result = true;
        else if (!((PathPattern)eo).equalsName("w:bookmarkStart")) {
            if (((PathPattern)eo).equalsName("w:bookmarkEnd"))
				;
        }
        return result;
    }

    @Override
    public void release() {
    }
}
