/*
 * Binary record that adds a fixed four-byte field after its EmptyNode base. The field is skipped
 * when reading and written as 0.
 */
package com.valroro.o2.formula;

class FourByteRecord extends EmptyNode {

   public FourByteRecord () {
      super();
   }

   @Override
   public int getSize () {
      // Must stay in step with read and write, which each handle four extra bytes after the base.
      return super.getSize() + 4;
   }

   @Override
   public boolean read (com.valroro.datetime.ByteArrayReader io) {
      boolean status = super.read(io);
      // The skip happens even when super.read failed; only the base status is returned.
      io.skip(4);  // jump 4 bytes.

      return status;
   }

   @Override
   public boolean write (com.valroro.datetime.BufferWriter io) {
      boolean status = super.write(io);
      // The && short-circuits, so the trailing value is not written once the base write has
      // failed.
      status = status && com.valroro.datetime.ArchiveCodec.charValueAt(io, 0);

      return status;
   }

   @Override
   public void releaseResources () {
   }
}
