/*
 * A Variant whose payload is a run of UTF-16 characters filling the rest of the record. readAtom
 * reads the type byte through the superclass, derives the character count from the record length
 * and fills chars. writeAtom writes the type byte followed by length characters. getRecordVersion
 * returns 1 + 2 × length, so a 5-character string sizes to 11.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class StringVariant
  extends Variant
{


  public              char[]      chars;

  public              int         length;

  public
  StringVariant( )
  {

    super(TimelineValueType.TL_TVT_String);
    chars = null;
    length = 0;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    size += length * 2;
    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    success = success && super.readAtom(ba, p);
    // record length minus the type byte, in UTF-16 units
    length = ((shapeProps.length - 1) / 2);
    // A record length of 11 gives (11 - 1) / 2 = 5 characters. A length of 0 gives (0 - 1) / 2 = 0
    // under Java's truncating division, so this branch is reached only for lengths of -2 or less.
    if (length < 0) {
      length = 0;
      // A negative count is clamped to an empty array and marks the read as failed, so
      // readCharsLoop is then skipped by the &&.
      success = false;
    }
    chars = new char[length];
    success = success && ArchiveCodec.readCharsLoop(ba, chars,
                                                    length, true);
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    success = success && super.writeAtom(bw, p);
    // var length char [];
    success = success && ArchiveCodec.matchesChars(bw, chars, 0,
                                                   length);
    return success;
  }

  @Override
  public
  void release( )
  {
    chars = null;
  }
}
//@formatter:on
