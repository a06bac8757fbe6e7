package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

/*
 * the child record is assigned by the owning tag container before reading
 */
class ProgBinaryTagDispatcher extends SelectableRecord {

  /**
   * Always succeeds, because ProgBinaryTagContainer2 sets child before reading rather than having
   * it chosen here.
   */
  @Override
  public boolean selectChild(ByteArrayReader chartAnalysis, ShapeContext ctx) {
    return true;
  }

}
