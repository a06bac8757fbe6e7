package com.valroro.o2.formula;

/**
 * String atom record with default header values.
 */
class TableSpacerRecord
  extends CStringAtom
{
  /**
   * Creates a new record.
   */
  public TableSpacerRecord()
  {
    // Both header values are zero.
    super((byte) 0, '\0');
  }
}
