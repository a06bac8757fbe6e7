/*
 * Holds a fixed block of 16 bytes, zeroed on construction. read fills it whole from a stream and
 * write emits it whole, the same 16 that getBlockSize reports.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteArrays;

class SixteenByteBlock extends EscherRecord {
   public byte[] bytes = null;
   public SixteenByteBlock() {
      bytes = new byte[16];
      ByteArrays.fill(bytes, 0, 16);
   }
   @Override
   public void dispose() {
      // After dispose the array is null, so read and write cannot follow.
      bytes = null;
   }
   public static int getBlockSize() {
      return 16;
   }
   @Override
   public boolean read(ByteArrayReader stream) {
      return ArchiveCodec.readBytesRange(stream, bytes, 0, 16, true);
   }
   @Override
   public boolean write(BufferWriter stream) {
      return ArchiveCodec.writeBytes(stream, bytes, 0, 16);
   }
}
