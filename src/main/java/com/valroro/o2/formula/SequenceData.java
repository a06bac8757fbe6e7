/*
 * A fixed-layout atom for frame-range data: start frame, end frame, frame count, a reserved int
 * and a three-flag bit field. readAtom reads them in that order and skips the reserved four bytes.
 * writeAtom writes the same sequence with zero in the reserved slot. getRecordVersion adds 5 × 4 =
 * 20 bytes to the superclass count. Both methods rely on field position alone, so their orders
 * must match.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class SequenceData
  extends GroupShape
{


  public              int         startFrame;

  public              int         endFrame;

  public              int         frameCount;

  public              boolean     loopable;

  public              boolean     pingPong;

  public              boolean     clamped;

  public
  SequenceData( )
  {

    // Every frame number starts at zero and every flag false. The class keeps no rule tying
    // startFrame, endFrame and frameCount together, so each value is stored exactly as read.
    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeSequenceData.getCode());
    startFrame = 0;
    endFrame = 0;
    frameCount = 0;
    loopable = false;
    pingPong = false;
    clamped = false;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int startFrame;
    size += 4;
    // int endFrame;
    size += 4;
    // int frameCount;
    size += 4;
    // int reserved1;
    size += 4;
    // int loopable,pingPong,clamped;
    size += 4;

    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // int startFrame;
    startFrame = ArchiveCodec.getRowCount(ba);
    // int endFrame;
    endFrame = ArchiveCodec.getRowCount(ba);
    // int frameCount;
    frameCount = ArchiveCodec.getRowCount(ba);
    // int reserved1;
    ba.skip(4);
    // int loopable,pingPong,clamped;
    {
      // Bit 1 is loopable, 2 is pingPong and 4 is clamped, and higher bits are ignored. A field of
      // 9 sets only loopable.
      int x = ArchiveCodec.getRowCount(ba);
      loopable = (x & 1) != 0;
      pingPong = (x & 2) != 0;
      clamped = (x & 4) != 0;
    }
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    // int startFrame;
    success = success && ArchiveCodec.groupSubstring(bw,
                                                     startFrame);
    // int endFrame;
    success = success && ArchiveCodec.groupSubstring(bw,
                                                     endFrame);
    // int frameCount;
    success = success && ArchiveCodec.groupSubstring(bw,
                                                     frameCount);

    // int reserved1;
    success = success && ArchiveCodec.groupSubstring(bw, 0);

    { /* int loopable,pingPong,clamped; */
      // The flags are repacked with readAtom's bit values. loopable and clamped together give x =
      // 1 | 4 = 5.
      byte x = 0;
      x |= (loopable) ? 1 : 0;
      x |= (pingPong) ? 2 : 0;
      x |= (clamped) ? 4 : 0;
      success = success && ArchiveCodec.groupSubstring(bw, x);
    }

    return success;
  }

  @Override
  public
  void release( )
  {}
}
//@formatter:on
