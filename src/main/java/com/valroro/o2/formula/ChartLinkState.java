/*
 * Holds a numeric value, three flags and a row and a column index, where -1 in both indexes means
 * no reference. resolveRef resolves a cell format into one of the two indexes and resets the other
 * to -1. A match from findDxf goes to the row index and is reported to the sheet; any other case
 * goes to the column index after finding a style entry or adding a new format. The same fields
 * also serve as a column width entry through the aliases at the end.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ChartLinkState extends BaseValue {

	protected double value = 0.0;

	protected boolean isRange = false;

	protected boolean absoluteRow = false;

	protected boolean absoluteCol = false;

	/**
	 * Stays -1 until set; hasReference treats -1 in both indexes as no reference.
	 */
	protected int rowIndex = -1;

	protected int colIndex = -1;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setRowIndex(int row) {
		this.rowIndex = row;
	}

	public void resolveRef(SheetModel sheet, int index, CellFormat2 cellFormat) {
		// sheet.printer is dereferenced at once, so it must be non-null before resolveRef is
		// called.
		SheetHandle printer = sheet.printer;
		CellFormat7 existingDxf = printer.findDxf(cellFormat);
		if (existingDxf != null) {
			int dxfIndex = existingDxf.getResolvedIndex();
			setRowIndex(dxfIndex);
			setColIndex(-1);
			// Only this branch notifies the sheet, passing the caller's index together with the
			// resolved format index.
			sheet.notifyRowsInserted(index, dxfIndex);
		} else {
			existingDxf = printer.findStyleDxf(cellFormat);
			// Falls back to adding cellFormat.buildFormat() when neither lookup finds a match, and
			// keeps the index addDxf returns.
			int dxfIndex = existingDxf != null ? existingDxf.getResolvedIndex() : printer.addDxf(cellFormat.buildFormat());
			setRowIndex(-1);
			setColIndex(dxfIndex);
		}
	}

	public void setRange(boolean isRange) {
		this.isRange = isRange;
	}

	public void setColIndex(int col) {
		this.colIndex = col;
	}

	public void setAbsoluteRow(boolean absolute) {
		this.absoluteRow = absolute;
	}

	public boolean isRange() {
		return isRange;
	}

	public void setAbsoluteCol(boolean absolute) {
		this.absoluteCol = absolute;
	}

	public boolean isAbsoluteRow() {
		return absoluteRow;
	}

	public boolean isAbsoluteCol() {
		return absoluteCol;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public boolean hasReference() {
		// True when either index differs from -1, so after resolveRef this holds whenever the
		// resolved index is not -1.
		return getRowIndex() != -1 || getColIndex() != -1;
	}

	@Override
	public void close() {}

	// As a column entry of SheetModel.columnInfos: value is the width, isRange whether a width was
	// set, absoluteRow the custom-width flag and absoluteCol the user flag (see setColumnWidth,
	// isColumnVisible and isColumnFixed there).
	public double getWidth() {
		return getValue();
	}

	public void setWidth(double width) {
		setValue(width);
	}

	public void setSizeSet(boolean sizeSet) {
		setRange(sizeSet);
	}

	public void setCustom(boolean custom) {
		setAbsoluteRow(custom);
	}

	public void setUserFlag(boolean user) {
		setAbsoluteCol(user);
	}

}
