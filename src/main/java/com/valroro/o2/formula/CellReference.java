/*
 * Holds one cell reference as a row, a column and an absolute flag, and moves it to and from a
 * stream as two char values through ArchiveCodec. readFrom and write use the same packing, so a
 * round trip takes the four bytes getSerializedSize reports.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CellReference extends BaseValue {
   public char row = 0;
   public char column = 0;
   public boolean absoluteFlag = false;
   public CellReference() {
      row = 0;
      column = 0;
      absoluteFlag = false;
   }
   @Override
   public void dispose() {
   }
   public static int getSerializedSize() {
      return 4;
   }
   // the second word keeps the column in its low 12 bits and the flag in bit 12
   public boolean readFrom(ByteArrayReader stream) {
      row = ArchiveCodec.readChar2(stream);
      char value = ArchiveCodec.readChar2(stream);
      column = (char)(value & 4095);
      absoluteFlag = (value & 4096) != 0;
      return true;
   }
   public boolean write(BufferWriter stream) {
      boolean ok = ArchiveCodec.matchesChar(stream, row);
      // Example: column 5 with the flag set packs as 4096 | 5 = 4101. A column above 4095 loses
      // its high bits before it is written.
      char v = (char)((absoluteFlag ? 4096 : 0) | (column & 4095));
      ok = ok && ArchiveCodec.matchesChar(stream, v);
      return ok;
   }
}
