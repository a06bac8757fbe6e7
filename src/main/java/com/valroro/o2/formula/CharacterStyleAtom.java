/*
 * Reads and writes a fixed-size style record: six 16-bit values (indent, margins, spacing before
 * and after, line spacing) followed by one packed word that holds tab size, shadow flag and font
 * index. readAndMatch fills the separate fields from the stream and keeps the whole word in flags.
 * matchText rebuilds the word from flags by clearing the unpacked bit ranges and OR-ing the
 * current field values back in. Setters called between a read and a write therefore take effect,
 * while bits of flags outside those ranges are kept. Both methods must use the same field order,
 * since readAndMatch ignores its length argument.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharacterStyleAtom extends Node {
   /**
    * Whole packed word as last read. setFlag and hasFlag edit and test it directly, and its bits
    * outside the tab, shadow and font ranges pass through unchanged to the written word.
    */
   public int flags = 0;
   protected char indent = 0;
   protected char leftMargin = 0;
   protected char rightMargin = 0;
   protected char spaceBefore = 0;
   protected char spaceAfter = 0;
   protected char lineSpacing = 0;
   protected char tabSize = 0;
   protected char fontIndex = 0;
   protected boolean hasShadow = false;

   public CharacterStyleAtom() {
      this.flags = 0;
   }

   public char getIndent() {
      return this.indent;
   }

   /**
    * Constant 16 whatever the field values, which matches six 2-byte values plus one 4-byte word.
    */
   @Override
   public int measure(CharValue offset) {
      return 16;
   }

   public void setIndent(char value) {
      this.indent = value;
   }

   /**
    * Sets or clears every bit of the mask at once; e.g. setFlag(0x41, false) on 0x45 leaves 0x04.
    */
   public void setFlag(int flag, boolean value) {
      if (value) {
         this.flags |= flag;
      } else {
         this.flags &= ~flag;
      }
   }

   public void setHasShadow(boolean value) {
      this.hasShadow = value;
   }

   /**
    * True only when all bits of the mask are set, so hasFlag(0x41) is true on 0x45 but false on
    * 0x05.
    */
   public boolean hasFlag(int flag) {
      return (this.flags & flag) == flag;
   }

   /**
    * Always returns true, and offset and length are not used, so the caller must position the
    * reader at the start of the record.
    */
   @Override
   public boolean readAndMatch(CharValue offset, RecordReader source, int length) {
      this.setIndent(ArchiveCodec.charOf(source));
      this.setLeftMargin(ArchiveCodec.charOf(source));
      this.setRightMargin(ArchiveCodec.charOf(source));
      this.setSpaceBefore(ArchiveCodec.charOf(source));
      this.setSpaceAfter(ArchiveCodec.charOf(source));
      this.setLineSpacing(ArchiveCodec.charOf(source));
      // packed word: bits 0-2 tab size, bit 6 shadow, bits 16-27 font index
      this.flags = ArchiveCodec.getRowCount(source);
      // Example word 0x00050045: tab size is 0x45 & 7 = 5, font index is (0x00050045 & 0xFFF0000)
      // >> 16 = 5, and shadow is true because 0x45 has bit 6 (64) set.
      this.setTabSize((char)(this.flags & 7));
      this.setFontIndex((char)((this.flags & 0xFFF0000) >> 16));
      this.setHasShadow((this.flags & 64) != 0);
      return true;
   }

   @Override
   public boolean matchText(CharValue offset, BiffWriter source) {
      // The && chain stops at the first failed write, leaving later values unwritten and result
      // false.
      boolean result = ArchiveCodec.writeCharPair(source, this.getIndent())
         && ArchiveCodec.writeCharPair(source, this.getLeftMargin())
         && ArchiveCodec.writeCharPair(source, this.getRightMargin())
         && ArchiveCodec.writeCharPair(source, this.getSpaceBefore())
         && ArchiveCodec.writeCharPair(source, this.getSpaceAfter())
         && ArchiveCodec.writeCharPair(source, this.getLineSpacing());
      // The mask clears bits 0-2, bit 6 and bits 16-27 so old values cannot mix with the new ones.
      // Tab size must fit in 3 bits and font index in 12, or they run into neighbouring bits. For
      // the word 0x00050045 the mask gives 0, shadow and tab give 0x45, and the font gives
      // 0x50045.
      int temp = this.flags & 0xF000FFB8;
      temp |= (this.hasShadow() ? 64 : 0) | this.getTabSize();
      temp |= this.getFontIndex() << 16;
      // Bit 8 is set on every write whatever was read, so the example word is written as 0x50145.
      temp |= 256;
      result = result && ArchiveCodec.matchesAt(source, temp);
      return result;
   }

   public char getLeftMargin() {
      return this.leftMargin;
   }

   public void setLeftMargin(char value) {
      this.leftMargin = value;
   }

   public char getRightMargin() {
      return this.rightMargin;
   }

   public void setRightMargin(char value) {
      this.rightMargin = value;
   }

   public char getSpaceBefore() {
      return this.spaceBefore;
   }

   public void setSpaceBefore(char value) {
      this.spaceBefore = value;
   }

   public void setSpaceAfter(char value) {
      this.spaceAfter = value;
   }

   public void setLineSpacing(char value) {
      this.lineSpacing = value;
   }

   public char getSpaceAfter() {
      return this.spaceAfter;
   }

   public void setTabSize(char value) {
      this.tabSize = value;
   }

   public char getLineSpacing() {
      return this.lineSpacing;
   }

   public void setFontIndex(char value) {
      this.fontIndex = value;
   }

   public char getTabSize() {
      return this.tabSize;
   }

   public char getFontIndex() {
      return this.fontIndex;
   }

   @Override
   public void release() {
   }

   public boolean hasShadow() {
      return this.hasShadow;
   }
}
