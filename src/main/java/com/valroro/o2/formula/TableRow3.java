/*
 * Represents one table row: the h attribute is kept as a raw string in height, and each a:tc child
 * is built by TableCell.fromXml and appended to the rows list in document order. The constructor
 * fills rows from ArchiveCodec.getDefaultState2 before any parsing. releaseMembers releases
 * height, then the cells through releaseChildren, then the list itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TableRow3 extends ExtensibleElement {
    public MutableString height;
    /**
     * Holds the row's TableCell objects, one per a:tc child, in the order they were read.
     */
    public NodeList rows;
    public TableRow3(Element owner) {
        super(owner);
        height = null;
        rows = null;
        rows = ArchiveCodec.getDefaultState2();
    }
    public static TableRow3 fromXml(Element owner, StyleHolder loader) {
        TableRow3 child = new TableRow3(owner);
        child.parse(loader);
        return child;
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        boolean result = false;
        if (owner.equalsName("h")) {
            this.height = owner.getValue(true);
            result = true;
            return result;
        }
        result = super.parseAttribute(owner, loader);
        return result;
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        if (((PathPattern) owner).equalsName("a:tc")) {
            TableCell child = TableCell.fromXml(owner, loader);
            ArchiveCodec.appendItem(this.rows, child, false);
            result = true;
            return result;
        }
        result = super.parseChildElement(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        if ((this.height != null)) {
            this.height.release();
            this.height = null;
        }
        // The cells are released through the list before the list itself, because afterwards the
        // field is null.
        ArchiveCodec.releaseChildren(this.rows);
        if ((this.rows != null)) {
            this.rows.release();
            this.rows = null;
        }
    }
}
