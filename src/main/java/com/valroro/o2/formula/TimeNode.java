/*
 * A fixed-layout atom for a timeline node. After a reserved int come frameIndex, the
 * TimelineNodeType code, repeatCount, a reserved int, one reserved byte, three more reserved
 * bytes, duration and a flag bit field. readAtom skips the reserved slots and writeAtom fills them
 * with zeros, so both follow the layout whose 32 bytes getRecordVersion adds. The flag bits are 1,
 * 2, 8 and 16, and bit 4 is used by neither method.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.o2.formula.PptConstants.TimelineNodeType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class TimeNode
  extends GroupShape
{


  public              int         frameIndex;

  public              TimelineNodeType
                                  nodeType;

  public              int         repeatCount;

  public              int         duration;

  public              boolean     loop;

  public              boolean     reverse;

  public              boolean     hold;

  public              boolean     autoReverse;

  public
  TimeNode( )
  {

    // The defaults are a Parallel nodeType, zero for every number and false for every flag.
    super((byte) 0, (char) 0,
          (char) RecordTypes.RT_TimeNode.getCode());
    frameIndex = 0;
    nodeType = TimelineNodeType.TL_TNT_Parallel;
    repeatCount = 0;
    duration = 0;
    loop = false;
    reverse = false;
    hold = false;
    autoReverse = false;
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    // int reserved;
    size += 4;
    // int frameIndex;
    size += 4;
    // TimelineNodeType
    // nodeType;
    size += 4;
    // int repeatCount;
    size += 4;
    // int reserved1;
    size += 4;
    // byte reserved2;
    size += 1;
    // byte [] reserved3;
    size += 1;
    size += 1;
    size += 1;
    // int duration;
    size += 4;
    // int loop,reverse,hold,autoReverse;
    size += 4;

    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;

    // int reserved;
    ba.skip(4);
    // int frameIndex;
    frameIndex = ArchiveCodec.getRowCount(ba);
    // TimelineNodeType
    // nodeType;
    nodeType = TimelineNodeType.fromCode(ArchiveCodec.countGroups(ba));
    // int repeatCount;
    repeatCount = ArchiveCodec.getRowCount(ba);
    // int reserved1;
    ba.skip(4);
    // byte reserved2;
    ba.skip(1);
    // byte [] reserved3;
    ba.skip(3);
    // int duration;
    duration = ArchiveCodec.countGroups(ba);
    // int loop,reverse,hold,autoReverse;
    {
      // Bit 1 is loop, 2 is reverse, 8 is hold and 16 is autoReverse. A field of 25 = 16 + 8 + 1
      // sets loop, hold and autoReverse. A field of 4 sets nothing, and that bit is not written
      // back.
      int x = ArchiveCodec.getRowCount(ba);
      loop = (x & 1) != 0;
      reverse = (x & 2) != 0;
      hold = (x & 8) != 0;
      autoReverse = (x & 16) != 0;
    }
    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    // int reserved;
    success = success && ArchiveCodec.groupSubstring(bw, 0);
    // int frameIndex;
    success = success && ArchiveCodec.groupSubstring(bw, frameIndex);
    // TimelineNodeType
    // nodeType;
    success = success && ArchiveCodec.sliceValue(bw, nodeType.getCode());
    // int repeatCount;
    success = success && ArchiveCodec.groupSubstring(bw, repeatCount);
    // int reserved1;
    success = success && ArchiveCodec.groupSubstring(bw, 0);
    // byte reserved2;
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    // byte [] reserved3;
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    // This call and the next one complete the three zero bytes of reserved3, which follow the
    // single reserved2 byte. This matches readAtom's skip(1) followed by skip(3).
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    success = success && ArchiveCodec.matchesByte(bw, (byte) 0);
    // int duration;
    success = success && ArchiveCodec.sliceValue(bw, duration);

    { /* int loop,reverse,hold,autoReverse; */
      // The bit values match readAtom. hold and autoReverse together give x = 8 | 16 = 24, which
      // fits in the byte.
      byte x = 0;
      x |= (loop) ? 1 : 0;
      x |= (reverse) ? 2 : 0;
      x |= (hold) ? 8 : 0;
      x |= (autoReverse) ? 16 : 0;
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
