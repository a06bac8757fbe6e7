/*
 * Reads and writes the fixed body of a placeholder atom: a 32-bit id, a type byte, a size byte and
 * two padding bytes. readAtom and writeAtom walk the same order, so a value read and written back
 * keeps its layout; the padding is skipped on read and written as zeros.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.PlaceholderType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The placeholder atom (RT_PlaceholderAtom) of a shape's client data: the shape's placement id,
 * the placeholder type and its size (0 full, 1 half, 2 quarter), then two unused bytes.
 */
class PlaceholderOption extends GroupShape {
   public int shapeId = 0;
   public PlaceholderType placeholderType = PlaceholderType.PT_None;
   public int placeholderSize = 0;

   public PlaceholderOption() {
      super((byte)0, (char)0, (char)RecordType.RT_PlaceholderAtom.getCode());
   }

   @Override
   public int getRecordVersion() {
      // Adds the body's eight bytes (4 id + 1 type + 1 size + 2 padding) to what the base gives.
      return super.getRecordVersion() + 8;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      this.shapeId = ArchiveCodec.readInt(source);
      // Masking with 0xFF keeps the code in 0 to 255, so a byte such as 0x80 gives 128 rather than
      // -128.
      this.placeholderType = PlaceholderType.fromCode(ArchiveCodec.readByte(source) & 0xFF);
      this.placeholderSize = ArchiveCodec.readByte(source) & 0xFF;
      // the two unused bytes
      ArchiveCodec.readByte(source);
      ArchiveCodec.readByte(source);
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      // The && chain stops at the first failed write and returns false, leaving the later bytes
      // unwritten.
      return ArchiveCodec.writeInt(target, this.shapeId)
            && ArchiveCodec.writeByte(target, (byte)this.placeholderType.getCode())
            && ArchiveCodec.writeByte(target, (byte)this.placeholderSize)
            && ArchiveCodec.writeByte(target, (byte)0)
            && ArchiveCodec.writeByte(target, (byte)0);
   }

   @Override
   public void dispose() {
   }
}
