package com.valroro.o2.formula;

class BlankRecord extends ShapeGeometry {
  public BlankRecord() {
    this.flags = 0;
    this.kind = 0;
    this.level = 0;
    this.size = 0;
  }

  /**
   * size is forced to 0 after set, whatever size was passed.
   */
  public BlankRecord(final byte foreColor, final char options, final char size) {
    this.set(foreColor, options, size);
    this.size = 0;
  }
}
