/*
 * Binary record that adds a four-byte count after its PlaceholderNode base. The count is read with
 * ArchiveCodec.getHeaderCount and written back with ArchiveCodec.charValueAt.
 */
package com.valroro.o2.formula;

class IntPrefixedRecord extends PlaceholderNode  {

   public int count = 0;

   public IntPrefixedRecord () {
      super();

      count = 0;
   }

   @Override
   public int getSize () {
      // Four extra bytes for count, matching what read and write handle.
      return super.getSize() + 4;
   }

   @Override
   public boolean read (com.valroro.datetime.ByteArrayReader io) {
      boolean status = super.read(io);
      // count is assigned whatever the base read returned; only the base status is reported.
      count = com.valroro.datetime.ArchiveCodec.getHeaderCount(io);

      return status;
   }

   @Override
   public boolean write (com.valroro.datetime.BufferWriter io) {
      boolean status = super.write(io);
      // Not attempted once the base write has failed, because of the short-circuit &&.
      status = status && com.valroro.datetime.ArchiveCodec.charValueAt(io, count);

      return status;
   }

   @Override
   public void releaseResources () {
   }
}
