/*
 * Models one table cell: fromXml creates it and runs the inherited parse with the loader, and the
 * overrides here claim the cell's attributes and child elements. gridSpan, hMerge, id, rowSpan and
 * vMerge are kept as raw strings, with no numeric or boolean conversion. An a:tcPr child becomes a
 * TableCellProperties, and an a:txBody child becomes a record from ColorChange.create. Names that
 * neither override matches go up to ExtensibleElement. releaseMembers releases every field that
 * was set and nulls it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

public class TableCell extends ExtensibleElement {
    public MutableString gridSpan;
    public MutableString hMerge;
    /**
     * Holds the value of the attribute named id.
     */
    public MutableString cellId;
    public MutableString rowSpan;
    public MutableString vMerge;
    public TableCellProperties tcPr;
    public DefaultRecord txBody;
    public TableCell(Element owner) {
        super(owner);
        gridSpan = null;
        hMerge = null;
        cellId = null;
        rowSpan = null;
        vMerge = null;
        tcPr = null;
        txBody = null;
    }
    /**
     * Each call creates a fresh cell, so all fields start null and only what parse reads sets
     * them.
     */
    public static TableCell fromXml(Element owner, StyleHolder loader) {
        TableCell child = new TableCell(owner);
        child.parse(loader);
        return child;
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        boolean result = false;
        // Example: for an element with gridSpan="2" and no hMerge, gridSpan holds the string 2 and
        // hMerge stays null.
        if (owner.equalsName("gridSpan")) {
            this.gridSpan = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("hMerge")) {
            this.hMerge = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("id")) {
            this.cellId = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("rowSpan")) {
            this.rowSpan = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("vMerge")) {
            this.vMerge = owner.getValue(true);
            result = true;
            return result;
        }
        result = super.parseAttribute(owner, loader);
        return result;
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        if (((PathPattern) owner).equalsName("a:tcPr")) {
            this.tcPr = TableCellProperties.fromXml(owner, loader);
            result = true;
            return result;
        }
        if (((PathPattern) owner).equalsName("a:txBody")) {
            this.txBody = ColorChange.create(owner, loader);
            result = true;
            return result;
        }
        // Returning the base result lets the caller see whether extLst, or a name further up the
        // chain, was claimed.
        result = super.parseChildElement(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        if ((this.gridSpan != null)) {
            this.gridSpan.release();
            this.gridSpan = null;
        }
        if ((this.hMerge != null)) {
            this.hMerge.release();
            this.hMerge = null;
        }
        if ((this.cellId != null)) {
            this.cellId.release();
            this.cellId = null;
        }
        if ((this.rowSpan != null)) {
            this.rowSpan.release();
            this.rowSpan = null;
        }
        if ((this.vMerge != null)) {
            this.vMerge.release();
            this.vMerge = null;
        }
        if ((this.tcPr != null)) {
            this.tcPr.release();
            this.tcPr = null;
        }
        if ((this.txBody != null)) {
            this.txBody.release();
            this.txBody = null;
        }
    }
}
