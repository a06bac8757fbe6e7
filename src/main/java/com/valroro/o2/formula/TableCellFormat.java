package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;

/** 
 * Record of two characters and four flag bytes, followed by the remaining data
 */
class TableCellFormat extends Node
{
   /** First character */
   protected char firstChar;

   /** Second character */
   protected char secondChar;

   /** First flag byte */
   protected byte firstFlag;

   /** Second flag byte */
   protected byte secondFlag;

   /** Third flag byte */
   protected byte thirdFlag;

   /** Fourth flag byte */
   protected byte fourthFlag;

   /** Remaining data after the first 8 bytes */
   protected byte[] data;

   /** Length of data */
   protected int length;

   /** Constructor */
   public TableCellFormat() {
      // All fields start at zero, with no data and a data length of 0.
      this.firstChar = 0;
      this.secondChar = 0;
      this.firstFlag = 0;
      this.secondFlag = 0;
      this.thirdFlag = 0;
      this.fourthFlag = 0;
      data = null;
      length = 0;
   }

   /**
    * @return the firstChar
    */
   public char getFirstChar() {
      return firstChar;
   }

   /*
    * Get measurement of this record
    */
   @Override
   public int measure(final CharValue parsingContext) {
      // Length chars + flags + data length
      return 2 + 2 + 4 + getDataLength();
   }

   /** @param firstFlag the firstFlag to set */
   public void setFirstFlag(byte firstFlag) {
      this.firstFlag = firstFlag;
   }

   /**
    * @param firstChar
    *            the firstChar to set
    */
   public void setFirstChar(char firstChar) {
      this.firstChar = firstChar;
   }

   /**
    * @param length
    *            the length to set
    */
   public void setLength(int length) {
      this.length = length;
   }

   /**
    * @param data
    *            the data to set
    */
   public void setData(byte[] data) {
      this.data = data;
   }
   
   /**
    * Copy size bytes of src into a new data array
    */
   public void loadData(byte[] src, int size) {
      // length is set to size after the copy, so measure and matchText use the new length.
      data = null;

      setData(new byte[size]);
      // src must hold at least size bytes.
      ByteArrays.copyInto(getData(), src, size);

      setLength(size);
   }

   /*
    * Read record from stream
    */
   @Override
   public boolean readAndMatch(final CharValue parsingContext, RecordReader inp, int available) {
      boolean rc = true;

      // Fixed part is two chars then four flag bytes, 8 bytes in all, matching the 8 subtracted
      // below.
      setFirstChar(ArchiveCodec.charOf(inp));
      setSecondChar(ArchiveCodec.charOf(inp));
      setFirstFlag(ArchiveCodec.readByte(inp));
      setSecondFlag(ArchiveCodec.readByte(inp));
      setThirdFlag(ArchiveCodec.readByte(inp));
      setFourthFlag(ArchiveCodec.readByte(inp));

      // available covers the whole record. For example, 20 available bytes leave 12 data bytes.
      int lcReserary = available - 8;

      // With 8 or fewer bytes available, the record holds no data and a data length of 0.
      if (lcReserary > 0) {
         this.setLength(lcReserary);
         this.setData(new byte[lcReserary]);

         // Read remainder
         rc = ArchiveCodec.readBytesRange(inp, this.getData(), 0, lcReserary, true);
      } else {
         this.setLength(0);
         this.setData(null);
      }

      return rc;
   }

   /*
    * Write record to stream
    */
   @Override
   public boolean matchText(CharValue parsingContext, BiffWriter output) {
      boolean rc = true;

      // Stops at the first failed write, so a failure leaves the later fixed fields unwritten.
      if ((rc && ArchiveCodec.writeCharPair(output, this.getFirstChar()) && ArchiveCodec.writeCharPair(output, this.getSecondChar())
         && ArchiveCodec.writeByte(output, this.getFirstFlag()) && ArchiveCodec.writeByte(output, this.getSecondFlag())
         && ArchiveCodec.writeByte(output, this.getThirdFlag()) && ArchiveCodec.writeByte(output, this.getFourthFlag()))) {
         rc = true;
      } else {
         rc = false;
      }

      // The stored length, not the array size, decides how many bytes are written, so it must not
      // exceed data.length.
      int len = this.getDataLength();

      byte[] cellData = this.getData();

      // With no data only the 8 fixed bytes are written, matching measure when length is 0.
      if (cellData != null) {
         if ((rc && ArchiveCodec.writeFully(output, this.getData(), 0, len))) {
            rc = true;
         } else {
            rc = false;
         }
      }

      return rc;
   }

   /*
    * Reset Property
    */
   @Override
   public void reset() {
	   //unset values
      data = null;
      length = 0;
   }

   /**
    * @return the secondChar
    */
   public char getSecondChar() {
      return secondChar;
   }

   /** @param secondFlag the secondFlag to set */
   public void setSecondFlag(byte secondFlag) {
      this.secondFlag = secondFlag;
   }

   /** @param thirdFlag the thirdFlag to set */
   public void setThirdFlag(byte thirdFlag) {
      this.thirdFlag = thirdFlag;
   }

   /**
    * @param secondChar
    *            the secondChar to set
    */
   public void setSecondChar(char secondChar) {
      this.secondChar = secondChar;
   }

   /**
    * @return the firstFlag
    */
   public byte getFirstFlag() {
      return firstFlag;
   }

   /**
    * @param fourthFlag
    *            the fourthFlag to set
    */
   public void setFourthFlag(byte fourthFlag) {
      this.fourthFlag = fourthFlag;
   }

   /**
    * @return the secondFlag
    */
   public byte getSecondFlag() {
      return secondFlag;
   }

   /**
    * @return the thirdFlag
    */
   public byte getThirdFlag() {
      return thirdFlag;
   }

   /**
    * @return the fourthFlag
    */
   public byte getFourthFlag() {
      return fourthFlag;
   }

   /**
    * @return the data
    */
   public byte[] getData() {
      return data;
   }

   /**
    * @return the length
    */
   public int getDataLength() {
      return length;
   }

}
