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
	/** The row again, as the cell's own row-level settings (its cellStyle, the row's w:trPr) are read through it. */
	public CellLink cell = null;

	public CellLayout(CellLink row) {
		this.cellLink = row;
		this.row = row;
		this.cell = row;
	}

	/** The block (paragraph or table) at index among the cell's children. */
	public NodeAdapter getChildAt(int index) {
		return childAt(index);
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
	/**
	 * The cell's own format set read from its w:tcPr: the vertical alignment (w:vAlign top,
	 * center or bottom; unset otherwise). Null when the cell has no w:tcPr. The caller releases it.
	 */
	public ElementBundle getBundle() {
		Element tcPr = element != null ? element.getChild("w:tcPr", 0) : null;
		if (tcPr == null) return null;
		ElementBundle bundle = new ElementBundle();
		Element vAlign = tcPr.getChild("w:vAlign", 0);
		MutableString val = vAlign != null ? vAlign.getAttributeValue("w:val") : null;
		String align = val != null ? val.toString() : "";
		if (align.equals("top")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_top);
		else if (align.equals("center")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_center);
		else if (align.equals("bottom")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_bottom);
		return bundle;
	}

	/** The w:tcBorders children by side (pos): top, left, bottom, right, insideH, insideV, tl2br, tr2bl. */
	private static final String[] BORDER_SIDES = { "w:top", "w:left", "w:bottom", "w:right", "w:insideH", "w:insideV", "w:tl2br", "w:tr2bl" };

	/**
	 * Writes one border of the cell (w:tcPr/w:tcBorders/side pos): with set a single line, without
	 * it (or with the nil pattern) none ("nil"); with set_size also its width (w:sz, eighths of a point).
	 */
	public void setBorder(int pos, int size, boolean set, boolean set_size, AnimationTypes.ValueKind value) {
		if (pos < 0 || pos >= BORDER_SIDES.length) return;
		Element tcPr = element.getOrAddChild("w:tcPr", false, 0);
		Element borders = tcPr.getOrAddChild("w:tcBorders", false);
		Element side = borders.getOrAddChild(BORDER_SIDES[pos], false);
		boolean none = !set || value == AnimationTypes.ValueKind._dspt_nil;
		side.setAttribute("w:val", new MutableString(none ? "nil" : "single"));
		if (set_size) side.setAttribute("w:sz", new MutableString(String.valueOf(size)));
		applyProperty();
	}

	/** The cell's w:tcPr changed: its reader is dropped and reads it again (see getPropertiesReader). */
	public void applyProperty() {
		if (propertiesReader != null) {
			propertiesReader.release();
			propertiesReader = null;
		}
		getPropertiesReader();
	}
}
