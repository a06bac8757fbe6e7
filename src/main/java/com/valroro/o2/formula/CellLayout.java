package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * A "w:tc": the block container of one table cell; cellLink (also row) is its row.
 */
class CellLayout extends ParagraphContainer {

	public CellLink cellLink = null;
	public CellLink row = null;
	public CellPropertiesReader propertiesReader = null;

	public CellLayout(CellLink row) {
		this.cellLink = row;
		this.row = row;
	}

	/** The reader of the cell's w:tcPr, made and read on first use; it reads nothing when the cell has none. */
	public CellPropertiesReader getPropertiesReader() {
		if (propertiesReader == null) {
			propertiesReader = new CellPropertiesReader(element != null ? element.getChild("w:tcPr", 0) : null);
			propertiesReader.initialize(false);
		}
		return propertiesReader;
	}

	/** Writes the cell width in twips ("w:tcPr/w:tcW", type dxa). */
	public void setWidth(int width) {
		Element tcPr = element.getOrAddChild("w:tcPr", false, 0);
		Element tcW = tcPr.getOrAddChild("w:tcW", false);
		tcW.setAttribute("w:w", new MutableString(String.valueOf(width)));
		tcW.setAttribute("w:type", new MutableString("dxa"));
	}
}
