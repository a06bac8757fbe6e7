/*
 * Pairs an integer index with a FontRecord2. dispose releases nothing, so the record is not
 * released here.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class StyleIndexRecord extends BaseValue {
  public FontRecord2 style = null;

  public int index = 0;

  public StyleIndexRecord(int val, FontRecord2 parent, boolean load) {
    index = val;
    style = parent;
  }

  @Override
  public void dispose() {
  }
}
