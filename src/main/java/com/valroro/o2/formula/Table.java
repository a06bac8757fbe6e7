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
	/** The table's grid ("w:tblGrid"), wrapped on prepare; null when the table has none. */
	public TableGrid grid = null;

	/** The reader of the table's w:tblPr, made and read by getProperties. */
	public TablePropertiesReader properties = null;

	public Table(ParagraphContainer container) {
		super(container);
	}

	public void prepare() {
		if (rows == null) {
			Element tblGrid = element != null ? element.getChild("w:tblGrid", 0) : null;
			if (tblGrid != null && grid == null) grid = new TableGrid(tblGrid);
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

	/** The reader of the table's w:tblPr, made and read on first use; null when the table has none. */
	public TablePropertiesReader getProperties() {
		if (properties == null) {
			Element tblPr = element != null ? element.getChild("w:tblPr", 0) : null;
			if (tblPr == null) return null;
			properties = new TablePropertiesReader(tblPr);
			properties.initialize(false);
		}
		return properties;
	}

	/** The reader of the table's w:tblPr (see getProperties). */
	public TablePropertiesReader getTableProperties() {
		return getProperties();
	}

	/**
	 * Merges the cells of grid columns c1 to c2 in every row (w:hMerge: restart on the cell at c1,
	 * continue on the ones after it); c2 not after c1 takes the merge away from the cell at c1.
	 */
	public void setSpan(int c1, int c2) {
		for (int r = 0, n = getRowCount(); r < n; r++) {
			CellLink row = cellLinkAt(r);
			for (int c = c1; c <= Math.max(c1, c2); c++) {
				CellLayout cell = row.cellAt(c);
				if (cell == null) break;
				Element tcPr = cell.element.getOrAddChild("w:tcPr", false, 0);
				if (c2 <= c1) {
					tcPr.removeChild("w:hMerge");
				} else {
					Element merge = tcPr.getOrAddChild("w:hMerge", false);
					merge.setAttribute("w:val", new MutableString(c == c1 ? "restart" : "continue"));
				}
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

	/**
	 * Adds a grid column ("w:gridCol" in "w:tblGrid", made right after w:tblPr when missing) at
	 * index; with cells, every row also gets an empty cell (a "w:tc" holding a "w:p") at index.
	 * An index past the end appends.
	 */
	public void addColumn(int index, boolean cells) {
		Element tblGrid = element.getChild("w:tblGrid", 0);
		if (tblGrid == null) {
			tblGrid = element.addChild("w:tblGrid", false, element.indexOfChild("w:tblPr", 0) + 1);
		}
		if (grid == null) {
			grid = new TableGrid(tblGrid);
		}
		grid.columnWidths.clear();
		int gridIndex = tblGrid.indexOfChild("w:gridCol", index);
		tblGrid.addChild("w:gridCol", false, gridIndex != -1 ? gridIndex : Integer.MAX_VALUE);
		if (cells) {
			for (int r = 0, n = getRowCount(); r < n; r++) {
				CellLink row = cellLinkAt(r);
				int cellIndex = row.element.indexOfChild("w:tc", index);
				Element tc = row.element.addChild("w:tc", false, cellIndex != -1 ? cellIndex : Integer.MAX_VALUE);
				tc.addChild("w:p", false);
				// the row wraps its cells again on next use
				row.release();
			}
		}
	}

	/**
	 * Adds count grid columns from index on (see addColumn; with cells every row gets its cells
	 * too). DocumentWriter gives a Schedule's table one column per day this way.
	 */
	public void setCellWidth(int index, int count, boolean cells) {
		for (int c = 0; c < count; c++) addColumn(index + c, cells);
	}

	/**
	 * Writes the width of grid column index in twips (its w:gridCol's w:w); with cells, the cell
	 * at index of every row gets it too (see CellLayout.setWidth).
	 */
	public void setColumnWidth(int index, int width, boolean cells) {
		Element tblGrid = element.getChild("w:tblGrid", 0);
		Element gridCol = tblGrid != null ? tblGrid.getChild("w:gridCol", index) : null;
		if (gridCol != null) {
			gridCol.setAttribute("w:w", width);
			if (grid != null) grid.columnWidths.clear();
		}
		if (cells) {
			for (int r = 0, n = getRowCount(); r < n; r++) {
				CellLayout cell = cellLinkAt(r).cellAt(index);
				if (cell != null) cell.setWidth(width);
			}
		}
	}

	/** Writes the table width in twips ("w:tblPr/w:tblW", type dxa). */
	public void setWidth(int width) {
		Element tblPr = element.getOrAddChild("w:tblPr", false, 0);
		Element tblW = tblPr.getOrAddChild("w:tblW", false);
		tblW.setAttribute("w:w", new MutableString(String.valueOf(width)));
		tblW.setAttribute("w:type", new MutableString("dxa"));
	}

	/**
	 * A body range reaching the table applies to every paragraph of its cells (nested tables
	 * too): removeContent clears their right indentation (see Paragraph.removeContent).
	 */
	public void removeContent() {
		forEachParagraph(paragraph -> paragraph.removeContent());
	}

	/** Sets the right indentation of every paragraph of the cells, as removeContent clears it. */
	public void setRowMode(short value) {
		forEachParagraph(paragraph -> paragraph.setRightIndent(value));
	}

	/** Resets every paragraph of the cells (nested tables too), as a body range clears its paragraphs (see Paragraph.reset). */
	public void reset() {
		forEachParagraph(paragraph -> paragraph.reset());
	}

	/** Applies the value to every paragraph of the cells (nested tables too), as DocumentEditor.setRangeStyle does to a body range. */
	public void applyValue(short value) {
		forEachParagraph(paragraph -> paragraph.applyValue(value));
	}

	/** Runs action on every paragraph of the cells, nested tables' cells included. */
	private void forEachParagraph(java.util.function.Consumer<Paragraph> action) {
		for (int r = 0, n = getRowCount(); r < n; r++) {
			CellLink row = cellLinkAt(r);
			for (int c = 0, m = row.getCellCount(); c < m; c++) {
				CellLayout cell = row.cellAt(c);
				for (int i = 0, k = cell.getChildCount(); i < k; i++) {
					NodeAdapter block = cell.childAt(i);
					if (block instanceof Paragraph) action.accept((Paragraph)block);
					else if (block instanceof Table) ((Table)block).forEachParagraph(action);
				}
			}
		}
	}

	/** The row at index row when it has a cell at column; with create, a row index equal to the row count appends a row (see cellLinkAt). */
	public CellLink findCellLink(int row, int column, boolean create) {
		CellLink link = create ? cellLinkAt(row, false) : cellLinkAt(row);
		return link != null && link.cellAt(column) != null ? link : null;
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
		if (properties != null) {
			properties.release();
			properties = null;
		}
		ArchiveCodec.releaseChildren(rows);
		if (rows != null) {
			rows.release();
			rows = null;
		}
	}
}
