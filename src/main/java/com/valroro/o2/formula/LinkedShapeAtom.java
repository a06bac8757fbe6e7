/*
 * Record atom linking two ids, sourceId then targetId, each read and written as an int in that
 * order, so both methods must keep the same order. writeAtom stops at the first failed write and
 * returns false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class LinkedShapeAtom extends GroupShape {
   public int sourceId = 0;
   public int targetId = 0;
   public LinkedShapeAtom() {
      super((byte) 0, (char) 0,
         ((char) RecordDefs.RecordType.RT_LinkedShape10Atom.getCode()));
      this.sourceId = 0;
      this.targetId = 0;
   }
   public void release() {
      ;
   }
   public boolean readAtom(ByteArrayReader rec, IdCounter idCounter) {
      this.sourceId = ArchiveCodec.readIntFrom(rec);
      this.targetId = ArchiveCodec.readIntFrom(rec);
      return true;
   }
   public boolean writeAtom(BufferWriter rec, IdCounter idCounter) {
      boolean result = true;
      result = (result) && (ArchiveCodec.groupSubstring(rec, this.sourceId));
      result = (result) && (ArchiveCodec.groupSubstring(rec, this.targetId));
      return result;
   }
}
