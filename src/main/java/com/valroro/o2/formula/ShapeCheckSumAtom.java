/*
 * Reads two 32-bit shape ids and keeps the rest of the record as a raw block, writing all of it
 * back in the same order. dataSize links the three methods: readAtom derives it from the header
 * length, getRecordVersion adds 8 plus dataSize, and writeAtom writes the block only when dataSize
 * is positive.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class ShapeCheckSumAtom extends GroupShape {
   public int firstShapeId = 0;
   public int secondShapeId = 0;
   public int dataSize = 0;
   public byte[] data = null;

   public ShapeCheckSumAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripShapeCheckSumForCL12Atom.getCode());
      this.firstShapeId = this.secondShapeId = 0;
      this.dataSize = 0;
      this.data = null;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 4 + 4 + this.dataSize;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      this.firstShapeId = ArchiveCodec.readInt(source);
      this.secondShapeId = ArchiveCodec.readInt(source);
      // whatever follows the two ints is kept as raw bytes
      this.dataSize = shapeProps.length - 4 - 4;
      // Example: a header length of 20 gives dataSize 12. A length of 8 or less leaves data null,
      // and nothing more is read.
      if (this.dataSize > 0) {
         this.data = new byte[this.dataSize];
         source.readBytes(this.data, 0, this.dataSize);
      }

      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      boolean result = ArchiveCodec.writeInt(target, this.firstShapeId)
         && ArchiveCodec.writeInt(target, this.secondShapeId);
      if (this.dataSize > 0) {
         target.writeBytes(this.data, 0, this.dataSize);
      }

      return result;
   }

   @Override
   public void dispose() {
      // dataSize is kept, so when it was positive writeAtom must not run after dispose.
      this.data = null;
   }
}
