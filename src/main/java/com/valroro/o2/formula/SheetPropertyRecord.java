/*
 * Holds a large set of public primitive properties and one optional SpanTableRecord. Nothing in
 * the class reads or changes the primitives, and release only disposes and clears formatEntry.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A plain holder of property values and an optional format entry.
 */
class SheetPropertyRecord extends BaseValue {

  /**
   * Every primitive field starts at 0 or false, and the constructor leaves these defaults in
   * place.
   */
  public short shortProp1 = 0;
  public short shortProp2 = 0;
  public int intProp3 = 0;
  public int intProp4 = 0;
  public boolean boolProp5 = false;
  public boolean boolProp6 = false;
  public boolean boolProp7 = false;
  public short shortProp8 = 0;
  public short shortProp9 = 0;
  public short shortProp10 = 0;
  public short shortProp11 = 0;
  public boolean boolProp12 = false;
  public boolean boolProp13 = false;
  public char charProp14 = 0;
  public char charProp15 = 0;
  public char charProp16 = 0;
  public char charProp17 = 0;
  public boolean boolProp18 = false;
  public boolean boolProp19 = false;
  public boolean boolProp20 = false;
  public char charProp21 = 0;
  public char charProp22 = 0;
  public int intProp23 = 0;
  public int intProp24 = 0;
  public int intProp25 = 0;
  public int intProp26 = 0;
  public int intProp27 = 0;
  public int intProp28 = 0;
  public boolean boolProp29 = false;
  public boolean boolProp30 = false;
  public boolean boolProp31 = false;
  public char charProp32 = 0;
  public boolean boolProp33 = false;
  public boolean boolProp34 = false;
  public boolean boolProp35 = false;
  public boolean boolProp36 = false;
  public boolean boolProp37 = false;
  public short shortProp38 = 0;
  public int intProp39 = 0;
  public int intProp40 = 0;
  public int intProp41 = 0;
  public int intProp42 = 0;
  public short shortProp43 = 0;
  public boolean boolProp44 = false;
  public boolean boolProp45 = false;
  public boolean boolProp46 = false;
  public boolean boolProp47 = false;
  public short shortProp48 = 0;
  public short shortProp49 = 0;
  public short shortProp50 = 0;
  public short shortProp51 = 0;
  public short shortProp52 = 0;
  public short shortProp53 = 0;
  public short shortProp54 = 0;
  public short shortProp55 = 0;
  public short shortProp56 = 0;
  public short shortProp57 = 0;
  public short shortProp58 = 0;
  public short shortProp59 = 0;
  public short shortProp60 = 0;
  public short shortProp61 = 0;
  public short shortProp62 = 0;
  public short shortProp63 = 0;
  public short shortProp64 = 0;
  public short shortProp65 = 0;
  public short shortProp66 = 0;
  public short shortProp67 = 0;
  public short shortProp68 = 0;
  public short shortProp69 = 0;
  public short shortProp70 = 0;
  public short shortProp71 = 0;
  public short shortProp72 = 0;
  public short shortProp73 = 0;
  public short shortProp74 = 0;
  public short shortProp75 = 0;
  public short shortProp76 = 0;
  public short shortProp77 = 0;
  public short shortProp78 = 0;
  public short shortProp79 = 0;
  public boolean boolProp80 = false;
  public boolean boolProp81 = false;
  public int intProp82 = 0;
  public int intProp83 = 0;
  public short shortProp84 = 0;
  public short shortProp85 = 0;
  /**
   * These five fields follow the same pattern as the numbered ones: public, zero or false by
   * default, and used by no method here.
   */
  public boolean flag3403 = false;
  public boolean flag560b = false;
  public boolean flag3615 = false;
  public short value9602 = 0;
  public short value9407 = 0;
  /**
   * The only field that owns a resource. It stays null until assigned from outside this class,
   * since no method here creates one.
   */
  public SpanTableRecord formatEntry = null;

  /**
   * Takes no arguments, so every instance starts in the same default state.
   */
  public SheetPropertyRecord() { }

  @Override
  public void release() {
    // The null check and the reset to null make a second release do nothing.
    if (formatEntry != null) {
      formatEntry.dispose();
      formatEntry = null;
    }
  }
}
