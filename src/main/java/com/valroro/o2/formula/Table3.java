/*
 * Gathers a table's children as they reach parseChildElement: one grid from a:tblGrid, one
 * properties object from a:tblPr, and a NodeList of TableRow3 rows from a:tr in arrival order.
 * Each is built by its type's fromXml factory with the same holder. release frees the grid and
 * properties, then every row, then the row list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

class Table3 extends ExtensibleElement {

    public TableGrid grid = null;
    public TableProperties tableProperties = null;
    public NodeList rows = null; // TableRow3 items

    public Table3(Element xml) {
        super(xml);
        this.grid = null;
        this.tableProperties = null;
        // rows begins as ArchiveCodec.getDefaultState(), not null, unlike the two single-child
        // fields.
        this.rows = ArchiveCodec.getDefaultState();
    }

    public static Table3 parse(Element xml, StyleHolder holder) {
        final Table3 results = new Table3(xml);
        results.parse(holder);
        return results;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        if (child.equalsName("a:tblGrid")) {
            this.grid = TableGrid.fromXml(child, holder);
        } else if (child.equalsName("a:tblPr")) {
            this.tableProperties = TableProperties.fromXml(child, holder);
        } else if (child.equalsName("a:tr")) {
            final TableRow3 element = TableRow3.fromXml(child, holder);
            ArchiveCodec.appendItem(this.rows, element, false);
        } else {
            // Unmatched names return the ExtensibleElement result.
            handled = super.parseChildElement(child, holder);
        }
        return handled;
    }
    @Override
    public void release() {
        if (this.grid != null) {
            this.grid.dispose();
            this.grid = null;
        }
        if (this.tableProperties != null) {
            this.tableProperties.dispose();
            this.tableProperties = null;
        }

        // Row items go through releaseChildren before the list is disposed and nulled.
        ArchiveCodec.releaseChildren(this.rows);
        if (this.rows != null) {
            this.rows.dispose();
            this.rows = null;
        }
    }

}
