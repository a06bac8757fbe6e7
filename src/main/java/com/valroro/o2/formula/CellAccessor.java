package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class CellAccessor extends BaseValue {
  protected double value;

  protected boolean locked;

  protected boolean hidden;

  protected int row;

  protected int col;

  public SheetModel sheet = null;

  public NodeList handle = null;

  public double getValue() {
    return value;
  }

  public void setValue(double newValue) {
    value = newValue;
  }

  public void setRow(int idx) {
    row = idx;
  }

  /**
   * The row's cell style: col holds a style dxf index (an xf index of the file), row a plain dxf
   * index, and only one of them is set, as in FormulaCell3.setStyleIndex.
   */
  public void setStyleIndex(int index) {
    col = index;
    row = -1;
  }

  public void setCell(int idx, FormulaCell3 cell) {
    ArchiveCodec.insertAt(handle, cell, idx);
  }

  /**
   * Resets the accessor. idx 0 takes the default list state, and any other idx builds the handle
   * from idx. Row and col start at -1, which isBound reads as unbound.
   */
  public void init(SheetModel parent, int idx) {
    sheet = parent;

    if (idx == 0) {

      handle = ArchiveCodec.getDefaultState();
    } else {
      handle = new NodeList(idx);
    }

    value = 0;
    locked = false;
    hidden = false;
    row = -1;
    col = -1;
  }

  /**
   * After this, one of row and col is always -1. A matching dxf puts its index in row. Otherwise
   * col gets the style id, taken from a style dxf or else from a newly added one (as
   * ChartLinkState.resolveRef does for columns).
   */
  public void attach(SheetModel parent, int idx, CellFormat2 format) {
    SheetHandle cs = parent.printer;
    CellFormat7 dxf = cs.findDxf(format);
    if (dxf != null) {
      int dxfIdx = dxf.getResolvedIndex();
      setRow(dxfIdx);
      setCol(-1);

      // Only the dxf branch notifies the parent. In the other branch idx is not used.
      parent.notifyRowsDeleted(idx, dxfIdx);
    } else {
      int styleId = -1;

      CellFormat7 sdxf = cs.findStyleDxf(format);
      if (sdxf != null) {
        styleId = sdxf.getResolvedIndex();
      } else {
        styleId = cs.addDxf(format.buildFormat());
      }
      setRow(-1);
      setCol(styleId);
    }
  }

  public void addCell(FormulaCell3 c, int top) {
    ArchiveCodec.padWithNulls(handle, top, c);
  }

  public void setLocked(boolean val) {
    locked = val;
  }

  public void setHidden(boolean val) {
    hidden = val;
  }

  public void setCol(int val) {
    col = val;
  }

  public void insertCell(FormulaCell3 c, int idx) {
    ArchiveCodec.setOrInsertAt(handle, c, idx, true);
  }

  public boolean isLocked() {
    return locked;
  }

  public boolean isHidden() {
    return hidden;
  }

  public FormulaCell3 getCell(int idx) {
    return (FormulaCell3) ArchiveCodec.itemAt(handle, idx);
  }

  public void removeCell(int idx) {
    ArchiveCodec.clearAt(handle, idx);
  }

  public int getRow() {
    return row;
  }

  public int getCol() {
    return col;
  }

  public int getCellCount() {
    return ArchiveCodec.countItems(handle);
  }

  public int getCellIndex() {
    return ArchiveCodec.lastNonNullIndex(handle);
  }

  /**
   * True once attach or a setter has stored anything other than -1 in row or col.
   */
  public boolean isBound() {
    return getRow() != -1 || getCol() != -1;
  }

  public CellAccessor(SheetModel parent, int idx) {
    init(parent, idx);
  }

  public CellAccessor(SheetModel parent) {
    init(parent, 0);
  }

  /**
   * Releases the cells but keeps the handle, so the accessor stays usable. dispose also releases
   * the handle.
   */
  public BaseValue clear() {
    ArchiveCodec.releaseChildren(handle);
    return this;
  }

  @Override
  public void dispose() {
    ArchiveCodec.releaseChildren(handle);
    if (handle != null) {
      handle.release();
      handle = null;
    }
  }
}
