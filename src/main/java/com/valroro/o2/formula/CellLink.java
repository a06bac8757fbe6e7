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

	public CellLink(Table table) {
		this.table = table;
		this.node = table;
	}

	public void prepare() {
		if (cells == null) {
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
		ArchiveCodec.releaseChildren(cells);
		if (cells != null) {
			cells.release();
			cells = null;
		}
	}
}
