package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Which parts of a table its style sets apart (the w:tblLook choices): the header rows at the
 * top, the total rows at the bottom, the header columns at the left, the last column, and
 * whether rows and columns alternate in bands. The layout (DocumentLayoutManager.applyTableStyle)
 * reads the counts, the cell style parts (Schedule.applyCellBorders) read the same choices as
 * flags. firstColumnShading is the shading the header column cells of body rows get.
 */
public class TableStyleOptions extends BaseValue {
	public int headerRowCount = 1;
	public int totalRowCount = 0;
	public int headerColumnCount = 1;
	public boolean lastColumn = false;
	public boolean bandedRows = true;
	public boolean bandedColumns = false;
	/** Retained; released in dispose. */
	public CellBorders firstColumnShading = null;
	/** Row shading of the header, body, banded body and total rows (TableRow2.setStyle); retained, released in dispose. */
	public CellBorders headerRowStyle = null;
	public CellBorders rowStyle = null;
	public CellBorders bandedRowStyle = null;
	public CellBorders totalRowStyle = null;
	/** Character format of the text in header, body and total row cells. */
	public CellTextStyle headerTextStyle = new CellTextStyle();
	public CellTextStyle bodyTextStyle = new CellTextStyle();
	public CellTextStyle totalTextStyle = new CellTextStyle();

	public boolean isFirstRow() {
		return headerRowCount > 0;
	}

	public boolean isLastRow() {
		return totalRowCount > 0;
	}

	public boolean isFirstColumn() {
		return headerColumnCount > 0;
	}

	public boolean isLastColumn() {
		return lastColumn;
	}

	public boolean isBandedRows() {
		return bandedRows;
	}

	public boolean isBandedColumns() {
		return bandedColumns;
	}

	public void setFirstColumnShading(CellBorders shading) {
		if (shading != firstColumnShading) {
			if (firstColumnShading != null) {
				firstColumnShading.release();
			}
			firstColumnShading = shading != null ? (CellBorders) shading.retain() : null;
		}
	}

	@Override
	public void dispose() {
		setFirstColumnShading(null);
		if (headerRowStyle != null) {
			headerRowStyle.release();
			headerRowStyle = null;
		}
		if (rowStyle != null) {
			rowStyle.release();
			rowStyle = null;
		}
		if (bandedRowStyle != null) {
			bandedRowStyle.release();
			bandedRowStyle = null;
		}
		if (totalRowStyle != null) {
			totalRowStyle.release();
			totalRowStyle = null;
		}
	}
}
