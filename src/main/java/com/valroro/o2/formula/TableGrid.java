package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * Grid definition of a table: one OutlineWidth per a:gridCol child, kept in gridCols in document
 * order.
 */
class TableGrid extends ExtensibleElement {
    public NodeList gridCols;
    public TableGrid(Element owner) {
        super(owner);
        gridCols = null;
        // The list exists before parsing starts, so appendItem in parseChildElement always has a
        // list to add to.
        gridCols = ArchiveCodec.getDefaultState2();
    }
    public static TableGrid fromXml(Element owner, StyleHolder loader) {
        TableGrid child = new TableGrid(owner);
        child.parse(loader);
        return child;
    }

    /** The number of a:gridCol children read. */
    public int getColumnCount() {
        return ArchiveCodec.countItems(this.gridCols);
    }

    @Override
    public boolean parseChildElement(Element owner, StyleHolder loader) {
        boolean result = false;
        if (((PathPattern) owner).equalsName("a:gridCol")) {
            OutlineWidth child = OutlineWidth.parse(owner, loader);
            ArchiveCodec.appendItem(this.gridCols, child, false);
            result = true;
            return result;
        }
        result = super.parseChildElement(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        // The children are released first, while the list that reaches them still exists.
        ArchiveCodec.releaseChildren(this.gridCols);
        if ((this.gridCols != null)) {
            this.gridCols.release();
            this.gridCols = null;
        }
    }
}
