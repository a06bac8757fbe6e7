/*
 * Wraps one CharStringRecord as a BaseValue; isValid always answers true, and release leaves the
 * wrapped record alone.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Single-slot holder for a CharStringRecord.
 */
public class CharStringHolder extends BaseValue {

  public CharStringRecord charString = null;

  public CharStringHolder(CharStringRecord record) {
    charString = record;
  }

  public boolean isValid() {
    return true;
  }

  @Override
  public void release() { }
}
