package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * A "w:tr" of a table: its cells ("w:tc") are wrapped as CellLayout containers on first use.
 * node is the table seen as a block node.
 */
class CellLink extends BaseValue {

	public Table table = null;
	public NodeAdapter node = null;
	public Element element = null;
	public NodeList cells = null;
	/** The reader of the row's w:trPr, made by prepare; null when the row has none. */
	public RowPropertiesReader cellStyle = null;
	/** The row's w:trHeight, read by prepare; null when the row sets no height. */
	public RowHeightSpec heightSpec = null;

	public CellLink(Table table) {
		this.table = table;
		this.node = table;
	}

	public void prepare() {
		if (cells == null) {
			Element trPr = element != null ? element.getChild("w:trPr", 0) : null;
			if (trPr != null && cellStyle == null) {
				cellStyle = new RowPropertiesReader(trPr);
				cellStyle.read(false);
				heightSpec = RowHeightSpec.read(trPr.getChild("w:trHeight", 0));
			}
			cells = ArchiveCodec.createList();
			NodeList tcs = new NodeList();
			if (element != null) element.extractChildren("w:tc", tcs);
			for (int i = 0, n = ArchiveCodec.countItems(tcs); i < n; i++) {
				CellLayout cell = new CellLayout(this);
				cell.element = (Element)ArchiveCodec.itemAt2(tcs, i);
				ArchiveCodec.appendItem(cells, cell, false);
			}
		}
	}

	public int getCellCount() {
		prepare();
		return ArchiveCodec.countItems(cells);
	}

	public int getCount() {
		return getCellCount();
	}

	public CellLayout cellAt(int index) {
		prepare();
		return (index >= 0 && index < ArchiveCodec.countItems(cells)) ? (CellLayout)ArchiveCodec.itemAt2(cells, index) : null;
	}

	public CellLayout getCell(int index) {
		return cellAt(index);
	}

	public CellLayout getCellLayout(int index) {
		return cellAt(index);
	}

	public CellLayout contentAt(int index) {
		return cellAt(index);
	}

	@Override
	public void release() {
		if (cellStyle != null) {
			cellStyle.release();
			cellStyle = null;
		}
		ArchiveCodec.releaseChildren(cells);
		if (cells != null) {
			cells.release();
			cells = null;
		}
	}
	/**
	 * The row's border set: a new TableBorders when the row carries table-level exceptions
	 * ("w:tblPrEx" with "w:tblBorders"), else null. The caller releases it.
	 */
	public TableBorders getBorders() {
		Element tblPrEx = element != null ? element.getChild("w:tblPrEx", 0) : null;
		return tblPrEx != null && tblPrEx.getChild("w:tblBorders", 0) != null ? new TableBorders() : null;
	}
}
