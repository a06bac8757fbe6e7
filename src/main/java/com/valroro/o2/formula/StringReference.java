/*
 * Parses a string reference made of an extension list, a formula (c:f) and a string cache, and
 * reads back the cached text. getValue and getText return a copy of the first cached point's text,
 * so each caller gets a string separate from the cache.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

class StringReference extends EmptyElement {
    public ChartExtLst extensions = null;
    public FormulaElement formula4 = null;
    public StringCache strCache = null;

    public StringReference(Element element0) {
        super(element0);
        this.extensions = null;
        this.formula4 = null;
        this.strCache = null;
    }

    public static StringReference parse(Element element0, StyleHolder styleHolder) {
        StringReference result = new StringReference(element0);
        result.parse(styleHolder);
        return result;
    }

    public MutableString getValue() {
        // A missing c:strCache child gives null.
        if (this.strCache == null) {
            return null;
        }
        // Only item 0 is read: a cache whose points hold "Sales" and then "Costs" gives "Sales". A
        // null point yields null.
        PointElement point = (PointElement) ArchiveCodec.itemAt((ArrayValue) this.strCache.localPoints, 0);
        if (null != point) {
            // A point with null text gives null. Otherwise copy() hands the caller its own string.
            return (point.value.text == null ? null : point.value.text.copy());
        }
        return null;
    }

    /** The referenced text (a title or series name): the first cached point's text, as getValue. */
    public MutableString getText() {
        return getValue();
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder styleHolder) {
        boolean consumed = true;

        if (child.equalsName("c:extLst")) {
            this.extensions = ChartExtLst.parse(child, styleHolder);
        } else if (child.equalsName("c:f")) {
            this.formula4 = FormulaElement.parse(child, styleHolder);
        } else if (child.equalsName("c:strCache")) {
            this.strCache = StringCache.parse(child, styleHolder);
        } else {
            consumed = super.parseChildElement(child, styleHolder);
        }
        return consumed;
    }

    @Override
    public void release() {
        // Each owned child is disposed and nulled, so repeated release calls do nothing further.
        if (this.extensions != null) {
            this.extensions.dispose();
            this.extensions = null;
        }
        if (this.formula4 != null) {
            this.formula4.dispose();
            this.formula4 = null;
        }
        if (this.strCache != null) {
            this.strCache.dispose();
            this.strCache = null;
        }
    }
}
