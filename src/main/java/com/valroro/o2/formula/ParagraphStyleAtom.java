/*
 * Reads and writes a paragraph style record: two single bytes (alignment, vertical anchor), two
 * 16-bit character positions, and then a nested property block held in paragraphProps. measure
 * counts 6 bytes for the fixed part plus the block's own size. readAndMatch and matchText use the
 * same field order and hand the tail to FormulaCell2. release destroys the block, after which
 * measure, canAccept and the read and write methods cannot be used.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ParagraphStyleAtom extends Node {
   /**
    * Created in the constructor and owned by this object until release destroys it and sets it to
    * null.
    */
   public FormulaCell2 paragraphProps = null;
   protected byte alignment = 0;
   protected byte verticalAnchor = 0;
   protected char startChar = 0;
   protected char endChar = 0;

   public ParagraphStyleAtom() {
      this.paragraphProps = new FormulaCell2();
   }

   public byte getAlignment() {
      return this.alignment;
   }

   @Override
   public int measure(CharValue offset) {
      return 6 + this.paragraphProps.getSize();
   }

   public void setAlignment(byte value) {
      this.alignment = value;
   }

   public void setStartChar(char value) {
      this.startChar = value;
   }

   /**
    * Passes the range to the property block with two zero arguments and always accepts, whatever
    * that call does.
    */
   @Override
   public boolean canAccept(TextRange2 range) {
      this.paragraphProps.accept(range, (char)0, (char)0);
      return true;
   }

   /**
    * The result comes from the nested block read, and the fixed fields are stored even when that
    * read fails. offset and length are not used.
    */
   @Override
   public boolean readAndMatch(CharValue offset, RecordReader source, int length) {
      this.setAlignment(ArchiveCodec.readByte(source));
      this.setVerticalAnchor(ArchiveCodec.readByte(source));
      this.setStartChar(ArchiveCodec.charOf(source));
      this.setEndChar(ArchiveCodec.charOf(source));
      return this.paragraphProps.readFormula(source);
   }

   @Override
   public boolean matchText(CharValue offset, BiffWriter source) {
      return ArchiveCodec.writeByte(source, this.getAlignment())
         && ArchiveCodec.writeByte(source, this.getVerticalAnchor())
         && ArchiveCodec.writeCharPair(source, this.getStartChar())
         && ArchiveCodec.writeCharPair(source, this.getEndChar())
         && this.paragraphProps.matchesType(source);
   }

   public byte getVerticalAnchor() {
      return this.verticalAnchor;
   }

   public void setVerticalAnchor(byte value) {
      this.verticalAnchor = value;
   }

   public void setEndChar(char value) {
      this.endChar = value;
   }

   public char getStartChar() {
      return this.startChar;
   }

   public char getEndChar() {
      return this.endChar;
   }

   /**
    * The null check makes a second call do nothing.
    */
   @Override
   public void release() {
      if (this.paragraphProps != null) {
         this.paragraphProps.destroy();
         this.paragraphProps = null;
      }
   }
}
