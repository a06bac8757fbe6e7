/*
 * Holds one int payload after the Variant type byte. readAtom and writeAtom let the superclass
 * handle that byte first and then handle value. getRecordVersion adds 4 to the superclass's 1,
 * giving 5.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class IntVariant
  extends Variant
{


  public              int         value;

  /**
   * The constructor tags the variant as TL_TVT_Int and starts value at zero, so a new instance
   * writes the type byte followed by a zero int.
   */
  public
  IntVariant( )
  {

    super(TimelineValueType.TL_TVT_Int);
    value = 0;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int value;
    size += 4;
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // The parent must run first because the type byte comes before value in the stream.
    success = success && super.readAtom(ba, p);
    // int value;
    value = ArchiveCodec.countGroups(ba);
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    success = success && super.writeAtom(bw, p);
    // int value;
    success = success && ArchiveCodec.sliceValue(bw, value);

    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
