/*
 * Holds a color mapping record body as raw bytes: readAtom copies exactly the header's length into
 * data, writeAtom writes those bytes back unchanged, and getRecordVersion adds their count to the
 * base value.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class ColorMappingAtom extends GroupShape {
   public byte[] data = null;
   public int size = 0;

   public ColorMappingAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripColorMapping12Atom.getCode());
      this.data = null;
      this.size = 0;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + this.size;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // The payload size comes from the inherited record header, not from the stream. A negative
      // length fails the read before anything is allocated, while zero gives an empty array.
      int length = shapeProps.length;
      if (length < 0) {
         return false;
      }

      this.size = length;
      this.data = new byte[this.size];
      return ArchiveCodec.readBytesRange(source, this.data, 0, this.size, true);
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      return ArchiveCodec.writeFully(target, this.data, 0, this.size);
   }

   @Override
   public void dispose() {
      // Only the buffer is dropped and size is left as it was, so writeAtom must not be called
      // after dispose.
      this.data = null;
   }
}
