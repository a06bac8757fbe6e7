/*
 * Stores the single flag byte of the document flags record, of which only bit 0 is used.
 * getRecordVersion adds one byte for it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

class DocFlagsAtom extends GroupShape {
   public boolean docFlag = false;

   public DocFlagsAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripDocFlags12Atom.getCode());
      this.docFlag = false;
   }

   @Override
   public int getRecordVersion() {
      return super.getRecordVersion() + 1;
   }

   @Override
   public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
      // Bits other than bit 0 are dropped. For example, 0x03 reads as true and is written back as
      // 1, so those bits do not survive a round trip.
      this.docFlag = (ArchiveCodec.readByte(source) & 1) != 0;
      return true;
   }

   @Override
   public boolean writeAtom(BufferWriter target, IdCounter idMap) {
      return ArchiveCodec.writeByte(target, (byte)(this.docFlag ? 1 : 0));
   }

   @Override
   public void dispose() {
   }
}
