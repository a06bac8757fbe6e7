/*
 * A ShapeGeometry record whose length is always zero; one constructor zeroes every header field,
 * the other calls set first.
 */
package com.valroro.o2.formula;

class BlankRecord extends ShapeGeometry {
  public BlankRecord() {
    this.version = 0;
    this.instance = 0;
    this.recordType = 0;
    this.length = 0;
  }

  public BlankRecord(final byte foreColor, final char options, final char size) {
    this.set(foreColor, options, size);
    this.length = 0;
  }
}
