/*
 * Collects a text body from child elements. "a:bodyPr" and "a:lstStyle" each fill one field, and
 * every "a:p" becomes a Paragraph4 appended to paragraphs in document order. rejects returns true
 * for these three names and false for any other. onRelease frees the two parts, each paragraph and
 * then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class TextBody extends NullHandler {
    public BodyProperties bodyProperties = null;
    public Geometry2 listStyles = null;
    public NodeList paragraphs = null;

    public TextBody() {
        this.bodyProperties = null;
        this.listStyles = null;
        // The paragraph list exists from construction, so appends need no null check.
        this.paragraphs = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean rejects(Element element, StyleHolder styleHolder) {
        boolean handled = true;
        if (((PathPattern) element).equalsName("a:bodyPr")) {
            this.bodyProperties = BodyProperties.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("a:lstStyle")) {
            this.listStyles = Geometry2.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("a:p")) {
            Paragraph4 paragraph = Paragraph4.parse(element, styleHolder);
            ArchiveCodec.appendItem(this.paragraphs, paragraph, false);
        } else {
            // Unrecognized names are not passed on; false is the only signal to the caller.
            handled = false;
        }
        return handled;
    }

    @Override
    public void onRelease() {
        if (this.bodyProperties != null) {
            this.bodyProperties.release();
            this.bodyProperties = null;
        }
        if (this.listStyles != null) {
            this.listStyles.release();
            this.listStyles = null;
        }
        ArchiveCodec.releaseChildren(this.paragraphs);
        if (this.paragraphs != null) {
            this.paragraphs.release();
            this.paragraphs = null;
        }
    }
}
