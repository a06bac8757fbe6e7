package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.o2.formula.PptConstants.TimelineValueType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * One TimeVariant entry of a time property list; the record instance names the property. The
 * value's class follows the leading type byte: bool, int, float or string.
 */
class PropertyItem extends GroupShape
{
  public Variant value;

  public PropertyItem()
  {
    super((byte) 0, (char) 0, (char) RecordTypes.RT_TimeVariant.getCode());
    value = null;
  }

  /**
   * The header plus the value's type byte and payload.
   */
  @Override
  public int getRecordVersion()
  {
    return super.getRecordVersion() + (value != null ? value.getRecordVersion() : 0);
  }

  @Override
  public boolean readAtom(ByteArrayReader ba, IdCounter p)
  {
    // The type byte is peeked and left in place; the value reads it again.
    int start = ba.getPosition();
    TimelineValueType type = TimelineValueType.fromCode(ArchiveCodec.readByte(ba) & 0xFF);
    ba.seek(start);
    switch (type) {
      case TL_TVT_Bool:
        value = new BoolVariant();
        break;
      case TL_TVT_Int:
        value = new IntVariant();
        break;
      case TL_TVT_Float:
        value = new FloatVariant();
        break;
      default:
        value = new StringVariant();
        break;
    }
    value.setContext(shapeProps);
    return value.readAtom(ba, p);
  }

  @Override
  public boolean writeAtom(BufferWriter bw, IdCounter p)
  {
    return value == null || value.writeAtom(bw, p);
  }

  @Override
  public void release()
  {
    if (value != null) {
      value.release();
      value = null;
    }
  }
}
