/*
 * Reads and writes a w:bidi child element under parent as a three-state flag. No element reads as
 * the invalid state, an empty or absent w:val reads as true, and a w:val equal to ArchiveCodec
 * constant string 1 reads as false. setBidi creates or removes the element and needs parent set
 * first. initialize runs the onInitialize hook once unless forced.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class BidiProperty extends BaseValue {
  
  public Element parent;
  public boolean initialized;
  public Element bidi;
  
  public BidiProperty() {
    this.parent = null;
    this.initialized = false;
    this.bidi = null;
  }
  
  
  public boolean hasParent() { return this.parent != null; }
  
  public TriState getBidi() {
    TriState result = TriState._invalid_bool;
    if (this.bidi != null) {
      CellHolder val = new CellHolder();
      this.bidi.readAttribute("w:val", val);
      MutableString s = (MutableString) val.takeCell();
      if (!ArchiveCodec.isEmptyString(s)) {
        // Any other non-empty value also reads as true, so only the exact value that setBidi
        // writes for false reads back as false.
        result = (!ArchiveCodec.isEqualValue(s, ArchiveCodec.getConstantString(1))) ? TriState._true : TriState._false;
      } else {
        result = TriState._true;
      }
      if (s != null) s.dispose();
    } 
    return result;
  }
  
  public MutableString getValue() { return null; }
  
  public void initialize(boolean force) {
    if (!this.initialized || force) {
      onInitialize();
      this.initialized = true;
    }

  }
  
  public void onInitialize() {}
  
  public void onBeforeSet() {}
  
  public void setBidi(TriState value) {
    onBeforeSet();
    if (value == TriState._invalid_bool) {
      if (this.bidi != null) {
        this.parent.removeChild(this.bidi);
        this.bidi = null;
      }
    } else {
      if (this.bidi == null)
        this.bidi = this.parent.addChild("w:bidi", false);
      if (value == TriState._true) {
        this.bidi.removeAttribute("w:val");
      } else {
        this.bidi.setAttribute("w:val", ArchiveCodec.getConstantString(1));
      } 
    } 
  }

  @Override
  public void release() {}
}
