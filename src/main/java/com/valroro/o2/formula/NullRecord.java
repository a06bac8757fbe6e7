package com.valroro.o2.formula;

/**
 * The body of a style's extended format record (the style bit of the record is set). It has the
 * same fields and layout as a cell's body; only the meaning of the attribute flags differs, which
 * the readers of the flags take into account, not this class.
 */
class NullRecord extends ExtendedFormat {
  public NullRecord() {
  }

  public Node newInstance() {
    return new NullRecord();
  }
}
