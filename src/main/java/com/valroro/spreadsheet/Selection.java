package com.valroro.spreadsheet;

import com.valroro.o2.formula.CellExtent;
import com.valroro.o2.formula.FunctionEnums;
import com.valroro.o2.formula.SheetModel;

/**
 * Provides the current cell cursor position/dimension.
 * 
 */
public class Selection {
	public int col;
	public int row;
	public int colExtent;
	public int rowExtent;
	// flags for whole-row or whole-column selections
	public boolean rowSelected;
	public boolean colSelected;
	public SheetModel sheet;
	
	/**
	 * Parameters take row before col, unlike the field order.
	 */
	private Selection( int row, int col, int rowExtent, int colExtent, boolean rowSelected, boolean colSelected ) {
		this.col = col;
		this.row = row;
		this.colExtent = colExtent;
		this.rowExtent = rowExtent;
		this.colSelected = colSelected;
		this.rowSelected = rowSelected;
		this.sheet = null;
	}
	
  /**
   * Create a new Selection Object.
   * @param row vertical starting position
   * @param col horizontal starting position
   * @param rowExtent selection range vertically
   * @param colExtent selection range horizontally
   * @param rowSelected full row selection
   * @param colSelected full column selection
   * @return The Selection object
   */
	public static Selection of( int row, int col, int rowExtent, 
	    int colExtent, boolean rowSelected, boolean colSelected ) {
		return new Selection(row, col, rowExtent, colExtent, rowSelected, colSelected);
	}
	
	/**
	 * Inclusive end, e.g. col 2 with colExtent 3 ends at 4; an extent of 0 gives col - 1.
	 */
	public int getEndCol() {
	  return col + colExtent - 1;
	}
	
	public int getEndRow() {
	  return row + rowExtent - 1;
	}
	
	/**
	 * Interface to core function that operates on selections.
	 * @return This selection, converted into a range.
	 */
	public CellExtent toRange() {
		// A whole-column selection wins over a whole-row one; otherwise the rectangle is used.
		return colSelected ? new CellExtent(col, colExtent, FunctionEnums.AxisKind._wr_cols) : ( rowSelected ? new CellExtent(row, rowExtent, FunctionEnums.AxisKind._wr_rows) : new CellExtent(col, row, colExtent, rowExtent, FunctionEnums.ExtentMode._wr_extents));
	}
	
	/**
	 * String representation for debug purposes.
	 * @return The object data as "::key=value" pairs.
	 */
	@Override
	public String toString() {
	  StringBuilder builder = new StringBuilder(getClass().getSimpleName());
	  builder.append("::col=").append(col);
	  builder.append("::row=").append(row);
	  builder.append("::colExtent=").append(colExtent);
	  builder.append("::rowExtent=").append(rowExtent);
	  builder.append("::colSelected=").append(colSelected);
	  builder.append("::rowSelected=").append(rowSelected);
	  return builder.toString();
	}
	
	/**
	 * The sheet is not compared. A null argument always counts as different.
	 */
	public boolean differsFrom( Selection s ) {
	  return s == null || s.col != col || s.row != row || s.colExtent != colExtent || s.rowExtent != rowExtent || s.colSelected != colSelected || s.rowSelected != rowSelected;
	}
}
