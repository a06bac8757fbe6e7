package com.valroro.o2.formula;

/**
 * Parameterized string atom record with instance 1.
 */
class TableMarkerRecord
  extends ParameterizedCStringAtom
{
  /**
   * Creates a new record.
   */
  public TableMarkerRecord()
  {
    super((byte) 0, '\u0001');
  }
}
