/*
 * Stores one 32-bit shape id. readAtom and writeAtom move it as a single int, and getRecordVersion
 * adds 4 for it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class ShapeIdAtom extends GroupShape {
   public int shapeId = 0;

   public ShapeIdAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripShapeId12Atom.getCode());
      this.shapeId = 0;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 4;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // Returns true whatever value is read.
      this.shapeId = ArchiveCodec.readInt(source);
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      return ArchiveCodec.writeInt(target, this.shapeId);
   }

   @Override
   public void dispose() {
   }
}
