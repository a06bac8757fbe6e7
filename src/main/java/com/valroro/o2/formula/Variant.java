/*
 * The base for timeline variant values. It owns only a one-byte type tag, which is read as an
 * unsigned byte and mapped through TimelineValueType.fromCode, and written back as the low byte of
 * getCode. Subclasses call super.readAtom and super.writeAtom first so that the tag precedes their
 * payload, and they build their size on the 1 returned here.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class Variant
  extends GroupShape
{


  public              TimelineValueType
                                  variantType;

  public
  Variant( TimelineValueType vt )
  {

    // Each subclass shown uses the RT_TimeVariant record type and is told apart by the value type
    // passed in.
    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeVariant.getCode());
    variantType = vt;
  }

  @Override
  public
  int getRecordVersion( )
  {
    // byte variantType;
    return 1;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;
    int val8;

    // TimelineValueType
    // variantType;
    val8 = ArchiveCodec.readByte(ba) & 0xFF;
    // Masking with 0xFF keeps codes 128 to 255 positive, so a raw byte of -1 becomes 255 before
    // the lookup.
    variantType = TimelineValueType.fromCode(val8);

    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    // TimelineValueType
    // variantType;
    success = success && ArchiveCodec.matchesByte(bw,
                                                  (byte) variantType
                                                    .getCode());

    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
