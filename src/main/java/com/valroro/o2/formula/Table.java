package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A "w:tbl" in a block container. Its rows ("w:tr") are wrapped as CellLink objects on first
 * use; each row wraps its cells ("w:tc") as CellLayout containers.
 */
class Table extends NodeAdapter {

	public NodeList rows = null;

	public Table(ParagraphContainer container) {
		super(container);
	}

	public void prepare() {
		if (rows == null) {
			rows = ArchiveCodec.createList();
			NodeList trs = new NodeList();
			if (element != null) element.extractChildren("w:tr", trs);
			for (int i = 0, n = ArchiveCodec.countItems(trs); i < n; i++) {
				CellLink row = new CellLink(this);
				row.element = (Element)ArchiveCodec.itemAt2(trs, i);
				ArchiveCodec.appendItem(rows, row, false);
			}
		}
	}

	public int getRowCount() {
		prepare();
		return ArchiveCodec.countItems(rows);
	}

	public int rowCount() {
		return getRowCount();
	}

	public CellLink cellLinkAt(int index) {
		prepare();
		return (index >= 0 && index < ArchiveCodec.countItems(rows)) ? (CellLink)ArchiveCodec.itemAt2(rows, index) : null;
	}

	public CellLink getRow(int index) {
		return cellLinkAt(index);
	}

	/**
	 * The row at index; an index equal to the row count appends a new row with one cell (holding
	 * an empty paragraph) per grid column.
	 */
	public CellLink cellLinkAt(int index, boolean copyFormat) {
		int count = getRowCount();
		if (index < count) return cellLinkAt(index);
		int columns = columnCount();
		CellLink row = new CellLink(this);
		row.element = element.addChild("w:tr", false);
		for (int c = 0; c < columns; c++) {
			Element tc = row.element.addChild("w:tc", false);
			tc.addChild("w:p", false);
		}
		ArchiveCodec.appendItem(rows, row, false);
		return row;
	}

	/** Number of "w:gridCol" in "w:tblGrid"; without a grid, the cell count of the first row. */
	public int columnCount() {
		Element grid = element != null ? element.getChild("w:tblGrid", 0) : null;
		if (grid != null) {
			NodeList cols = new NodeList();
			grid.extractChildren("w:gridCol", cols);
			return ArchiveCodec.countItems(cols);
		}
		CellLink first = cellLinkAt(0);
		return first != null ? first.getCellCount() : 0;
	}

	public CellLayout getLayout(int row, int column) {
		CellLink r = cellLinkAt(row);
		return r != null ? r.cellAt(column) : null;
	}

	/** Writes the table width in twips ("w:tblPr/w:tblW", type dxa). */
	public void setWidth(int width) {
		Element tblPr = element.getOrAddChild("w:tblPr", false, 0);
		Element tblW = tblPr.getOrAddChild("w:tblW", false);
		tblW.setAttribute("w:w", new MutableString(String.valueOf(width)));
		tblW.setAttribute("w:type", new MutableString("dxa"));
	}

	public Section getSection() {
		return getParent();
	}

	/** The last paragraph of the last cell, or null. */
	public Paragraph getLastParagraph() {
		for (int r = getRowCount() - 1; r >= 0; r--) {
			CellLink row = cellLinkAt(r);
			for (int c = row.getCellCount() - 1; c >= 0; c--) {
				Paragraph p = row.cellAt(c).getLastParagraph();
				if (p != null) return p;
			}
		}
		return null;
	}

	public Paragraph getParagraph() {
		return getLastParagraph();
	}

	public void removeBookmarkById(int id) {
		for (int r = 0, n = getRowCount(); r < n; r++) {
			CellLink row = cellLinkAt(r);
			for (int c = 0, m = row.getCellCount(); c < m; c++) {
				row.cellAt(c).removeBookmarkById(id);
			}
		}
	}

	/** Text positions of the table: each cell's content, plus one per row end. */
	@Override
	public int getDepth() {
		int depth = 0;
		for (int r = 0, n = getRowCount(); r < n; r++) {
			CellLink row = cellLinkAt(r);
			for (int c = 0, m = row.getCellCount(); c < m; c++) {
				depth += row.cellAt(c).getCharCount();
			}
			depth++;
		}
		return depth;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(rows);
		if (rows != null) {
			rows.release();
			rows = null;
		}
	}
}
