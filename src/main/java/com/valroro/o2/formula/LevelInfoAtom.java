/*
 * Record atom carrying one int level: readAtom takes it from the record, and writeAtom writes it
 * back and reports whether the write succeeded. getRecordVersion reports the base version plus 4.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class LevelInfoAtom extends GroupShape {
   /**
    * Stays 0 until readAtom fills it.
    */
   public int level = 0;
   public LevelInfoAtom() {
      super((byte) 0, (char) 0,
         ((char) RecordDefs.RecordType.RT_LevelInfoAtom.getCode()));
      this.level = 0;
   }
   public int getRecordVersion() {
      return super.getRecordVersion() + 4;
   }
   public boolean readAtom(ByteArrayReader rec, IdCounter idCounter) {
      this.level = ArchiveCodec.readIntFrom(rec);
      return true;
   }
   public boolean writeAtom(BufferWriter rec, IdCounter idCounter) {
      boolean result = true;
      result = ArchiveCodec.groupSubstring(rec, this.level);
      return result;
   }
   public void release() {
      ;
   }
}
