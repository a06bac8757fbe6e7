/*
 * Base for line-style elements. Attribute values are kept as MutableString fields, and three child
 * kinds are built by their own create factories. Subclasses such as CellLine and ShapeLineA reuse
 * this handling through the inherited parse(holder). release disposes every field and nulls it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class LineProperties extends ExtensibleElement {

    // Attributes a[algn, cap, cmpd, w]
    // Children: a:solidFill, a:prstDash, a:noFill

    public MutableString alignment = null;
    public MutableString cap = null;
    public MutableString compoundType = null;
    public MutableString width = null;
    /**
     * fill and noFill are separate fields, so an element carrying both a:solidFill and a:noFill
     * keeps both.
     */
    public EmptySoftEdge fill = null;
    public NoneFill dash = null;

    // -- a:noFill
    public EmptyEffect noFill = null;

    /**
     * Fields start null and stay that way unless parsing meets the matching attribute or child.
     */
    public LineProperties(Element xml) {
        super(xml);
        this.alignment = null;
        this.cap = null;
        this.compoundType = null;
        this.width = null;

        this.fill = null;
        this.dash = null;

        // -- a:noFill
        this.noFill = null;
    }

    @Override
    public boolean parseAttribute(TextValue attrib, StyleHolder holder) {
        boolean handled = true;
        // Values are stored as strings via getValue(true), and width is not converted to a number
        // here. A repeated attribute overwrites the earlier string.
        if (attrib.matchesName("algn")) {
            this.alignment = attrib.getValue(true);
        } else if (attrib.matchesName("cap")) {
            this.cap = attrib.getValue(true);
        } else if (attrib.matchesName("cmpd")) {
            this.compoundType = attrib.getValue(true);
        } else if (attrib.matchesName("w")) {
            this.width = attrib.getValue(true);
        } else {
            handled = super.parseAttribute(attrib, holder);
        }

        return handled;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        // Each recognised child is created with the holder passed in. Unknown children fall
        // through to ExtensibleElement, and its boolean becomes the result.
        if (child.equalsName("a:solidFill")) {
            this.fill = EmptySoftEdge.create(child, holder);
        } else if (child.equalsName("a:prstDash")) {
            this.dash = NoneFill.create(child, holder);

        } else if (child.equalsName("a:noFill")) {
            this.noFill = EmptyEffect.create(child, holder);
        } else {
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }

    /**
     * Disposes the four attribute strings, then the three child objects, nulling each so a
     * repeated call skips it.
     */
    @Override
    public void release() {
        // Attributes
        if (this.alignment != null) {
            this.alignment.dispose();
            this.alignment = null;
        }
        if (this.cap != null) {
            this.cap.dispose();
            this.cap = null;
        }
        if (this.compoundType != null) {
            this.compoundType.dispose();
            this.compoundType = null;
        }
        if (this.width != null) {
            this.width.dispose();
            this.width = null;
        }

        // Children
        if (this.fill != null) {
            this.fill.dispose();
            this.fill = null;
        }
        if (this.dash != null) {
            this.dash.dispose();
            this.dash = null;
        }
        
        // -- a:noFill
        if (this.noFill != null) {
            this.noFill.dispose();
            this.noFill = null;
        }

    }

}
