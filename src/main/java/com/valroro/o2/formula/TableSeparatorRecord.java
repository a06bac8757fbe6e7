package com.valroro.o2.formula;

/**
 * Parameterized string atom record with instance 1.
 */
class TableSeparatorRecord
  extends ParameterizedCStringAtom
{
  /**
   * Creates a new record.
   */
  public TableSeparatorRecord()
  {
    super((byte) 0, '\u0001');
  }
}
