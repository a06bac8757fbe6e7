package com.valroro.o2.formula;

/**
 * Every query gives a fixed answer: nothing is hidden or empty, there is no content, the range is
 * null and the height is 0.
 */
public class DefaultSheetHandler extends SheetHandlerBase {
    public DefaultSheetHandler(SheetHandle styles)
    {
        super(styles);
    }

	public boolean isColumnHidden(int i) {
		return false;
	}

	public boolean isRowHidden(int i) {
		return false;
	}

	public boolean isCellEmpty(int r,int c) {
		return false;
	}

	public boolean hasContent() {
		return false;
	}

	public Cursor2 getCellRange(SheetModel sheet) {
		return null;
	}

	public int getRowHeight(CellFormat7 xfa) {
		return 0;
	}

	/** Told when a sheet was removed or selected; nothing to do here. */
	public void sheetRemoved(int index) {
	}

	public void sheetSelected(int index) {
	}

	public boolean isActive() {
		return false;
	}

	/** The file format kind: 6 for XLS (SheetView), 7 for XLSX (TextRunStyles); 0 here. */
	public int getType() {
		return 0;
	}

    @Override
    public void dispose() {
    }
}
