package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * A "w:tc": the block container of one table cell; cellLink (also row) is its row.
 */
class CellLayout extends ParagraphContainer {

	public CellLink cellLink = null;
	public CellLink row = null;

	public CellLayout(CellLink row) {
		this.cellLink = row;
		this.row = row;
	}

	/** Writes the cell width in twips ("w:tcPr/w:tcW", type dxa). */
	public void setWidth(int width) {
		Element tcPr = element.getOrAddChild("w:tcPr", false, 0);
		Element tcW = tcPr.getOrAddChild("w:tcW", false);
		tcW.setAttribute("w:w", new MutableString(String.valueOf(width)));
		tcW.setAttribute("w:type", new MutableString("dxa"));
	}
}
