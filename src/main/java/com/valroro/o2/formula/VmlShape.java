/*
 * Tracks the cell anchor of one VML shape through the x:Row and x:Column children of its
 * x:ClientData. load parses both into a RangeRef. contains shifts that anchor for a sheet edit and
 * writes the new position back into the two elements. A shape is valid only when both children
 * exist and the anchor is valid.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;

class VmlShape extends BaseValue {
  public Element element = null;
  public RangeRef anchor = null;
  public Element column = null;
  public Element row = null;
  public VmlShape(Element element) {
    this.element=element;
    this.anchor=null;
    this.column=null;
    this.row=null;
    this.load();
  }
  public void load() {
    Element clientData;
    MutableString text;
    int left, top;
    clientData = element.getChild("x:ClientData", 0);
    if ((clientData) != null) {
      row = clientData.getChild("x:Row", 0);
      column = clientData.getChild("x:Column", 0);
      if ((column) != null && (row) != null) {
        // A child with no text leaves its coordinate at -1.
        left = -1;
        text = column.getValue(false);
        if ((text) != null) {
          left = text.toInt();
          if ((text) != null) text.release();
        }
        top = -1;
        text = row.getValue(false);
        if ((text) != null) {
          top = text.toInt();
          if ((text) != null) text.release();
        }
        // The anchor is built only when both children exist, so otherwise it stays null and
        // isValid is false.
        anchor = new RangeRef(0);
        anchor.setRowRange(left, top);
      }
    }
  }
  public boolean contains(int rows, int columns, int oldRows, int oldColumns, int new_rows, int new_columns) {
    boolean changed;
    MutableString text;
    // There are three outcomes. A shift that leaves a valid anchor rewrites both children and
    // returns true. One that leaves an invalid anchor returns false, so the caller drops the
    // shape. When shift reports false, the shape is kept untouched.
    if ((anchor.shift(rows, columns, oldRows, oldColumns, new_rows, new_columns))) {
      if ((anchor.isValid())) {
        changed = true;
        text = ArchiveCodec.fromRange(anchor.getLeft(), 0);
        column.setValue(text);
        if ((text) != null) text.release();
        text = ArchiveCodec.fromRange(anchor.getTop(), 0);
        row.setValue(text);
        if ((text) != null) text.release();
      } else {
        changed = false;
      }
    } else {
      changed = true;
    }
    return changed;
  }
  public boolean isValid() { return (column) != null && (row) != null && (anchor) != null && (anchor.isValid()); }
  @Override
  public void dispose() {
    // Only the anchor is released; the element fields are left alone.
    if ((anchor) != null) { anchor.release(); anchor=null; }
  }
}
