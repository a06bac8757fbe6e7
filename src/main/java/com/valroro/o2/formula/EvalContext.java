/*
 * Carries the position where a formula is evaluated: the sheet, a column and row, an optional
 * column and row span, and an optional offset. setOffset records the offset together with a flag
 * marking it set. The fields are public and mutable, so copyContext is how a position is handed on
 * without later setPosition or setOffset calls on one object affecting the other.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class EvalContext extends BaseValue 
{
  public SheetModel sheet = null;

  public int row = 0;

  public int col = 0;

  public boolean offsetSet = false;

  public int offsetCol = 0;

  public int offsetRow = 0;

  public int rowSpan = 0;

  public int colSpan = 0;

  // Constructors 
  public EvalContext(SheetModel sheet, int col, int row) 
  {
    super();
    this.sheet = sheet;
    this.row = row;
    this.col = col;
    this.offsetSet = false;
    this.offsetCol = 0;
    this.offsetRow = 0;
    // A single-cell context has zero spans, so getEndCol and getEndRow equal col and row.
    this.rowSpan = this.colSpan = 0;
  }

  public EvalContext(SheetModel sheet, int col, int row, int colSpan, int rowSpan) 
  {
    super();
    this.sheet = sheet;
    this.row = row;
    this.col = col;
    this.offsetSet = false;
    this.offsetCol = 0;
    this.offsetRow = 0;
    this.colSpan = colSpan;
    this.rowSpan = rowSpan;
  }
  
  /** A copy of this position (sheet, cell, spans and offset). */
  public EvalContext copyContext() 
  {
    // The copy shares the sheet reference but takes its own position, spans and offset values.
    EvalContext copy = new EvalContext(sheet, col, row, colSpan, rowSpan);
    copy.offsetSet = offsetSet;
    copy.offsetCol = offsetCol;
    copy.offsetRow = offsetRow;
    return copy;
  }

  // Getters/Setters
  public int getEndCol() 
  {
    // Adds the span to the start column; with col 2 and colSpan 3 this returns 5.
    return this.col + this.colSpan;
  }

  public void setPosition(int col, int row) 
  {
    this.row = row;
    this.col = col;
  }

  public int getEndRow() 
  {
    return this.row + this.rowSpan;
  }

  /**
   * No method here clears offsetSet again; only a fresh context starts without an offset.
   */
  public void setOffset(int col, int row) 
  {
    this.offsetSet = true;
    this.offsetCol = col;
    this.offsetRow = row;
  }

  public boolean getOffsetSet() 
  {
    return this.offsetSet;
  }

  public int getOffsetCol() 
  {
    return this.offsetCol;
  }

  public int getOffsetRow() 
  {
    return this.offsetRow;
  }

  @Override
  public void dispose() 
  {
  }
}
