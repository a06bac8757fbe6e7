/*
 * Binary record that adds a four-byte index after its SpacerNode base. On read the index is taken
 * through ArchiveCodec.getRowCount, and on write it goes out through ArchiveCodec.groupSubstring.
 */
package com.valroro.o2.formula;

class IndexedRecord extends SpacerNode {

   public int index = 0;

   public IndexedRecord () {
      super();

      index = 0;
   }

   @Override
   public int getSize () {
      // Counts the four bytes of index on top of the base size.
      return super.getSize() + 4;
   }

   @Override
   public boolean read (com.valroro.datetime.ByteArrayReader io) {
      boolean status = super.read(io);
      // Reads the index even if super.read reported failure; the returned status covers only the
      // base part.
      index = com.valroro.datetime.ArchiveCodec.getRowCount(io);

      return status;
   }

   @Override
   public boolean write (com.valroro.datetime.BufferWriter io) {
      boolean status = super.write(io);
      // Skipped when the base write failed, because of the short-circuit &&.
      status = status && com.valroro.datetime.ArchiveCodec.groupSubstring(io, index);

      return status;
   }

   @Override
   public void releaseResources () {
   }
}
