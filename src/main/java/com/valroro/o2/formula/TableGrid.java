package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

import java.util.ArrayList;

/**
 * Grid definition of a table: one OutlineWidth per a:gridCol child, kept in gridCols in document
 * order.
 */
class TableGrid extends ExtensibleElement {
    public NodeList gridCols;
    /** The widths (w:w, in twips) of a word grid's w:gridCol children, as load reads them. */
    public ArrayList<Integer> columnWidths = new ArrayList<Integer>();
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

    /** The number of a:gridCol children read, or of the word grid's widths once load has read them. */
    public int getColumnCount() {
        return columnWidths.isEmpty() ? ArchiveCodec.countItems(this.gridCols) : columnWidths.size();
    }

    /** Reads the w:w of every w:gridCol under source (a w:tblGrid) into columnWidths, once. */
    public void load() {
        if (!columnWidths.isEmpty() || source == null) {
            return;
        }
        NodeList cols = new NodeList();
        source.extractChildren("w:gridCol", cols);
        for (int i = 0, n = ArchiveCodec.countItems(cols); i < n; i++) {
            MutableString w = ((Element) ArchiveCodec.itemAt2(cols, i)).getAttributeValue("w:w");
            columnWidths.add(w != null ? w.toInt() : 0);
        }
    }

    /** The width of column index in twips; 0 past the grid. */
    public int getColumnWidth(int index) {
        return index >= 0 && index < columnWidths.size() ? columnWidths.get(index) : 0;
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
