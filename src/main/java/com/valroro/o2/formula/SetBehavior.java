/*
 * A fixed atom for a set behaviour: a bit field carrying hasValue and hasTarget, followed by a
 * TextAnimationValueType code. readAtom unpacks bit 1 into hasValue and bit 2 into hasTarget, then
 * maps the next int through fromCode. writeAtom reverses both steps, and getRecordVersion adds 8
 * bytes to the superclass count.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.o2.formula.PptConstants.TextAnimationValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class SetBehavior
  extends GroupShape
{


  public              boolean     hasValue;

  public              boolean     hasTarget;

  public              TextAnimationValueType
                                  valueType;

  public
  SetBehavior( )
  {

    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeSetBehavior.getCode());
    hasValue = false;
    hasTarget = false;
    // valueType defaults to TL_TABVT_Number, so a freshly built behaviour writes that type's code.
    valueType = TextAnimationValueType.TL_TABVT_Number;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int value_attributes;
    size += 4;
    // TextAnimationValueType
    // valueType;
    size += 4;
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // int value_attributes;
    {
      // A field of 3 sets both flags, while 2 sets only hasTarget. Bits above 2 are dropped.
      int x = ArchiveCodec.getRowCount(ba);
      hasValue = (x & 1) != 0;
      hasTarget = (x & 2) != 0;
    }
    // TextAnimationValueType
    // valueType;
    valueType = TextAnimationValueType
      .fromCode(ArchiveCodec.countGroups(ba));
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    { /* int value_attributes; */
      // hasValue alone gives x = 1, and both flags together give x = 3.
      byte x = 0;
      x |= (hasValue) ? 1 : 0;
      x |= (hasTarget) ? 2 : 0;
      success = success && ArchiveCodec.groupSubstring(bw, x);
    }

    // TextAnimationValueType
    // valueType;
    success = success && ArchiveCodec.sliceValue(bw,
                                                 valueType
                                                   .getCode());
    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
