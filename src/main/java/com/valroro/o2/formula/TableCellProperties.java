/*
 * Gathers a table cell's formatting from one element. Eight attributes (anchor, anchorCtr,
 * horzOverflow, marB, marL, marR, marT, vert) are stored as raw strings, and fourteen named child
 * elements are each handed to their own builder and stored in a matching field. fromXml creates
 * the object and runs the inherited parse with the loader, and the two overrides here claim
 * attribute and child names. Each override tests names one after another and returns true on the
 * first match, passing anything else to ExtensibleElement. releaseMembers later frees every field
 * that is set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class TableCellProperties extends ExtensibleElement {
    /**
     * Attribute strings, each null until its attribute is read; none is parsed into a number or
     * enum.
     */
    public MutableString anchor;
    public MutableString anchorCtr;
    public MutableString horzOverflow;
    public MutableString marB;
    public MutableString marL;
    public MutableString marR;
    public MutableString marT;
    public MutableString vert;
    /**
     * Child-element fields, each null until the matching a: child is read; several can be set at
     * once, since nothing makes the fill children exclusive.
     */
    public DefaultRecord blipFill;
    /**
     * Built from an a:cell3D child by Cell3D.fromXml.
     */
    public Cell3D cell3D;
    public DefaultRecord gradFill;
    public DefaultRecord grpFill;
    /**
     * Filled from an a:headers child through Scene3D3.parse.
     */
    public Scene3D3 headers;
    public ShapeLineA lnB;
    public ShapeLineB lnBlToTr;
    public ShapeLineC lnL;
    public ShapeLineD lnR;
    public CellLine lnT;
    public CellDiagonal lnTlToBr;
    public DefaultRecord noFill;
    public DefaultRecord pattFill;
    public EmptySoftEdge solidFill;
    /**
     * Every field starts null so that releaseMembers can tell set fields from unset ones.
     */
    public TableCellProperties(Element owner) {
        super(owner);
        anchor = null;
        anchorCtr = null;
        horzOverflow = null;
        marB = null;
        marL = null;
        marR = null;
        marT = null;
        vert = null;
        blipFill = null;
        cell3D = null;
        gradFill = null;
        grpFill = null;
        headers = null;
        lnB = null;
        lnBlToTr = null;
        lnL = null;
        lnR = null;
        lnT = null;
        lnTlToBr = null;
        noFill = null;
        pattFill = null;
        solidFill = null;
    }
    /**
     * Creates a fresh object for each element, so nothing from an earlier cell carries over.
     */
    public static TableCellProperties fromXml(Element owner, StyleHolder loader) {
        TableCellProperties child = new TableCellProperties(owner);
        child.parse(loader);
        return child;
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        boolean result = false;
        // Example: an element with anchor and marL attributes sets only those two strings, and
        // parseAttribute returns true for each; the other six stay null.
        if (owner.equalsName("anchor")) {
            this.anchor = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("anchorCtr")) {
            this.anchorCtr = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("horzOverflow")) {
            this.horzOverflow = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("marB")) {
            this.marB = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("marL")) {
            this.marL = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("marR")) {
            this.marR = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("marT")) {
            this.marT = owner.getValue(true);
            result = true;
            return result;
        }
        // This is the last attribute tested; a name that matches none of the eight has failed
        // every test before the superclass call.
        if (owner.equalsName("vert")) {
            this.vert = owner.getValue(true);
            result = true;
            return result;
        }
        // Unmatched names, and the flag saying whether they were handled, come from
        // ExtensibleElement and the classes above it.
        result = super.parseAttribute(owner, loader);
        return result;
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        // The child tests use a: prefixed names; a matching element is built and its field is
        // overwritten, so if the same child repeats, only the last one is kept.
        if (((PathPattern) owner).equalsName("a:blipFill")) {
            this.blipFill = BlipFill2.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:cell3D")) {
            this.cell3D = Cell3D.fromXml(owner, loader);
            result = true;
            return result;
        }
        // gradFill and grpFill are declared as DefaultRecord and hold whatever
        // GradientFillProps.create and InnerShadow.create return.
        if (((PathPattern) owner).equalsName("a:gradFill")) {
            this.gradFill = GradientFillProps.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:grpFill")) {
            this.grpFill = InnerShadow.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:headers")) {
            this.headers = Scene3D3.parse(owner, loader);
            result = true;
            return result;
        }
        // Each of the six line children uses its own builder type, so each field keeps its own
        // declared type.
        if (((PathPattern) owner).equalsName("a:lnB")) {
            this.lnB = ShapeLineA.parse(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:lnBlToTr")) {
            this.lnBlToTr = ShapeLineB.parse(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:lnL")) {
            this.lnL = ShapeLineC.parse(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:lnR")) {
            this.lnR = ShapeLineD.parse(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:lnT")) {
            this.lnT = CellLine.parse(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:lnTlToBr")) {
            this.lnTlToBr = CellDiagonal.parse(owner, loader);
            result = true;
            return result;
        }
        // Example: an a:noFill child and an a:solidFill child under one element set both noFill
        // and solidFill.
        if (((PathPattern) owner).equalsName("a:noFill")) {
            this.noFill = EmptyEffect.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:pattFill")) {
            this.pattFill = PatternFill2.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:solidFill")) {
            // solidFill is the only fill field declared with a concrete type, EmptySoftEdge.
            this.solidFill = EmptySoftEdge.create(owner, loader);
            result = true;
            return result;
        }
        // Falling through lets ExtensibleElement claim extLst and pass any remaining name further
        // up.
        result = super.parseChildElement(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        // Strings are released first, then child objects, in declaration order; each field is
        // nulled so a repeated call skips it.
        if ((this.anchor != null)) {
            this.anchor.release();
            this.anchor = null;
        }
        if ((this.anchorCtr != null)) {
            this.anchorCtr.release();
            this.anchorCtr = null;
        }
        if ((this.horzOverflow != null)) {
            this.horzOverflow.release();
            this.horzOverflow = null;
        }
        if ((this.marB != null)) {
            this.marB.release();
            this.marB = null;
        }
        if ((this.marL != null)) {
            this.marL.release();
            this.marL = null;
        }
        if ((this.marR != null)) {
            this.marR.release();
            this.marR = null;
        }
        if ((this.marT != null)) {
            this.marT.release();
            this.marT = null;
        }
        if ((this.vert != null)) {
            this.vert.release();
            this.vert = null;
        }
        if ((this.blipFill != null)) {
            this.blipFill.release();
            this.blipFill = null;
        }
        if ((this.cell3D != null)) {
            this.cell3D.release();
            this.cell3D = null;
        }
        if ((this.gradFill != null)) {
            this.gradFill.release();
            this.gradFill = null;
        }
        if ((this.grpFill != null)) {
            this.grpFill.release();
            this.grpFill = null;
        }
        if ((this.headers != null)) {
            this.headers.release();
            this.headers = null;
        }
        if ((this.lnB != null)) {
            this.lnB.release();
            this.lnB = null;
        }
        if ((this.lnBlToTr != null)) {
            this.lnBlToTr.release();
            this.lnBlToTr = null;
        }
        if ((this.lnL != null)) {
            this.lnL.release();
            this.lnL = null;
        }
        if ((this.lnR != null)) {
            this.lnR.release();
            this.lnR = null;
        }
        if ((this.lnT != null)) {
            this.lnT.release();
            this.lnT = null;
        }
        if ((this.lnTlToBr != null)) {
            this.lnTlToBr.release();
            this.lnTlToBr = null;
        }
        if ((this.noFill != null)) {
            this.noFill.release();
            this.noFill = null;
        }
        if ((this.pattFill != null)) {
            this.pattFill.release();
            this.pattFill = null;
        }
        if ((this.solidFill != null)) {
            this.solidFill.release();
            this.solidFill = null;
        }
    }
}
