/*
 * Holds a table's properties read from one element. Seven flag attributes (bandCol, bandRow,
 * firstCol, firstRow, lastCol, lastRow, rtl) are kept as raw strings, and ten named child elements
 * are each built by their own parser. fromXml creates the object and runs the inherited parse;
 * parseAttribute and parseChildElement claim matching names and pass the rest to
 * ExtensibleElement. The has methods turn six of the flag strings into booleans on demand through
 * AttributeUtil.isTruthyValue, and releaseMembers frees every field that is set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class TableProperties extends ExtensibleElement {
    /** The table layout (w:tblLayout type): unset, autofit or fixed. */
    enum TextLayoutType {
        /**
         * Declaration order fixes the ordinals: unset is 0, autofit is 1 and fixed is 2.
         */
        _dtp_layout_unset,
        _dtp_layout_autofit,
        _dtp_layout_fixed
    }

    /**
     * Flag attributes as raw strings, null until read; they are interpreted only when a has method
     * is called.
     */
    public MutableString bandCol;
    public MutableString bandRow;
    public MutableString firstCol;
    public MutableString firstRow;
    public MutableString lastCol;
    public MutableString lastRow;
    public MutableString rtl;
    /**
     * Child fields, each typed as its builder's result and null until the matching a: child is
     * read.
     */
    public BlipFill2 blipFill;
    public TileFill effectDag;
    public EffectList effectLst;
    public GradientFillProps gradFill;
    public InnerShadow grpFill;
    public EmptyEffect noFill;
    public PatternFill2 pattFill;
    public EmptySoftEdge solidFill;
    /**
     * Filled from an a:tableStyle child via Transform.parse, while tableStyleId comes from
     * TableStyleRef.parse.
     */
    public Transform tableStyle;
    public TableStyleRef tableStyleId;
    /**
     * Starting every field at null lets the release checks skip anything the element did not
     * supply.
     */
    public TableProperties(Element owner) {
        super(owner);
        bandCol = null;
        bandRow = null;
        firstCol = null;
        firstRow = null;
        lastCol = null;
        lastRow = null;
        rtl = null;
        blipFill = null;
        effectDag = null;
        effectLst = null;
        gradFill = null;
        grpFill = null;
        noFill = null;
        pattFill = null;
        solidFill = null;
        tableStyle = null;
        tableStyleId = null;
    }
    public static TableProperties fromXml(Element owner, StyleHolder loader) {
        TableProperties child = new TableProperties(owner);
        child.parse(loader);
        return child;
    }

    /**
     * Re-reads the stored string on every call; with no bandCol attribute, the string is null and
     * the result is whatever isTruthyValue gives for null.
     */
    public boolean hasBandCol() {
        return AttributeUtil.isTruthyValue(this.bandCol);
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        boolean result = false;
        // Example: an element with firstRow and bandRow attributes sets those two strings and
        // leaves the other five null, so a later hasLastRow call passes null to isTruthyValue.
        if (owner.equalsName("bandCol")) {
            this.bandCol = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("bandRow")) {
            this.bandRow = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("firstCol")) {
            this.firstCol = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("firstRow")) {
            this.firstRow = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("lastCol")) {
            this.lastCol = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("lastRow")) {
            this.lastRow = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("rtl")) {
            this.rtl = owner.getValue(true);
            result = true;
            return result;
        }
        // Names outside the seven, and the handled flag for them, come from ExtensibleElement and
        // the classes above it.
        result = super.parseAttribute(owner, loader);
        return result;
    }

    /**
     * Same pattern as hasBandCol, applied to bandRow.
     */
    public boolean hasBandRow() {
        return AttributeUtil.isTruthyValue(this.bandRow);
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        // Each child test overwrites its field, so a repeated child keeps only the last one read.
        if (((PathPattern) owner).equalsName("a:blipFill")) {
            this.blipFill = BlipFill2.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:effectDag")) {
            this.effectDag = TileFill.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:effectLst")) {
            this.effectLst = EffectList.create(owner, loader);
            result = true;
            return result;
        }
        // Fill children are not exclusive: a:gradFill and a:solidFill under one element set both
        // gradFill and solidFill.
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
            this.solidFill = EmptySoftEdge.create(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:tableStyle")) {
            this.tableStyle = Transform.parse(owner, loader);
            result = true;
            return result;
        }
        // tableStyle and tableStyleId are separate fields, so one element may carry both.
        if (((PathPattern) owner).equalsName("a:tableStyleId")) {
            this.tableStyleId = TableStyleRef.parse(owner, loader);
            result = true;
            return result;
        }
        // Falling through lets ExtensibleElement claim extLst.
        result = super.parseChildElement(owner, loader);
        return result;
    }

    /**
     * Each of these interprets one stored flag string at call time, so after the fields are
     * released, later calls see null.
     */
    public boolean hasFirstCol() {
        return AttributeUtil.isTruthyValue(this.firstCol);
    }

    public boolean hasFirstRow() {
        return AttributeUtil.isTruthyValue(this.firstRow);
    }

    public boolean hasLastCol() {
        return AttributeUtil.isTruthyValue(this.lastCol);
    }

    public boolean hasLastRow() {
        return AttributeUtil.isTruthyValue(this.lastRow);
    }

    @Override
    public void releaseMembers() {
        // Strings are released before child objects, in declaration order, and each field is
        // nulled so a second call skips it.
        if ((this.bandCol != null)) {
            this.bandCol.release();
            this.bandCol = null;
        }
        if ((this.bandRow != null)) {
            this.bandRow.release();
            this.bandRow = null;
        }
        if ((this.firstCol != null)) {
            this.firstCol.release();
            this.firstCol = null;
        }
        if ((this.firstRow != null)) {
            this.firstRow.release();
            this.firstRow = null;
        }
        if ((this.lastCol != null)) {
            this.lastCol.release();
            this.lastCol = null;
        }
        if ((this.lastRow != null)) {
            this.lastRow.release();
            this.lastRow = null;
        }
        if ((this.rtl != null)) {
            this.rtl.release();
            this.rtl = null;
        }
        // Child releases follow the order in which the fields are declared, ending with
        // tableStyleId.
        if ((this.blipFill != null)) {
            this.blipFill.release();
            this.blipFill = null;
        }
        if ((this.effectDag != null)) {
            this.effectDag.release();
            this.effectDag = null;
        }
        if ((this.effectLst != null)) {
            this.effectLst.release();
            this.effectLst = null;
        }
        if ((this.gradFill != null)) {
            this.gradFill.release();
            this.gradFill = null;
        }
        if ((this.grpFill != null)) {
            this.grpFill.release();
            this.grpFill = null;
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
        if ((this.tableStyle != null)) {
            this.tableStyle.release();
            this.tableStyle = null;
        }
        if ((this.tableStyleId != null)) {
            this.tableStyleId.release();
            this.tableStyleId = null;
        }
    }
}
