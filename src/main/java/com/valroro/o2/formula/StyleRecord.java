/*
 * A GroupShape atom holding a type, a state, a name text, a level, value and formula texts, a
 * flags word and 8 raw bytes; a new record starts with type 1 and zeroed bytes. readAtom and
 * writeAtom handle these in that fixed order, getRecordVersion adds up the same layout, and
 * releaseMembers frees the three texts and drops the byte array.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteArrays;

class StyleRecord extends GroupShape {

  public char type = 0;
  public char state = 0;
  public CharTriple nameText = null;
  public char level = 0;
  public CharTriple valueText = null;
  public CharTriple formulaText = null;
  public char flags = 0;
  public byte[] padding = null;

  public StyleRecord() {
    super((byte) 0, (char) 0, (char) 1);
    this.type = 1;
    this.state = 0;
    this.nameText = new CharTriple();
    this.level = 0;
    this.valueText = new CharTriple();
    this.formulaText = new CharTriple();
    this.flags = 0;
    this.padding = new byte[8];
    ByteArrays.fill(this.padding, 0, 8);
  }

  @Override
  public int getRecordVersion() {
    // The 4 covers type and state, the first 2 the level, the last 2 the flags and the 8 the raw
    // bytes. For example, three 10-byte texts give 30 + 16 = 46.
    return this.nameText.getRecordSize() + 4 + 2 + this.valueText.getRecordSize() + this.formulaText.getRecordSize() + 2 + 8;
  }


  @Override
  public boolean readAtom(final ByteArrayReader input, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    this.type = ArchiveCodec.readChar2(input);
    this.state = ArchiveCodec.readChar2(input);
    result = this.nameText.readRecord(input, verInfo);
    this.level = ArchiveCodec.readChar2(input);
    // After a failed name read, the value and formula texts are not read, but flags and the eight
    // bytes still are.
    result = result && this.valueText.readRecord(input, verInfo);
    result = result && this.formulaText.readRecord(input, verInfo);
    this.flags = ArchiveCodec.readChar2(input);
    // Fills the array made by the constructor, so padding must not be null here; readAtom must not
    // follow releaseMembers.
    for (int i = 0; 8 > i; i++) {
      final byte _byte = ArchiveCodec.readByte(input);
      this.padding[i] = _byte;
    }
    return result;
  }

  @Override
  public boolean writeAtom(final BufferWriter output, final IdCounter counter) {
    boolean result = true;
    final ShapeContext verInfo = (ShapeContext) counter;

    result = ArchiveCodec.writeCharToStream(output, this.type);
    result = result && ArchiveCodec.writeCharToStream(output, this.state);
    result = result && this.nameText.write(output, verInfo);
    result = result && ArchiveCodec.writeCharToStream(output, this.level);
    result = result && this.valueText.write(output, verInfo);
    result = result && this.formulaText.write(output, verInfo);
    result = result && ArchiveCodec.writeCharToStream(output, this.flags);
    for (int i = 0; 8 > i; i++) {
      final byte _byte = this.padding[i];
      // Each raw byte is written only while every earlier write has succeeded.
      result = (result && ArchiveCodec.matchesByte(output, _byte)) ? true : false;
    }
    return result;
  }

  @Override
  public void releaseMembers() {
    if (this.nameText != null) {
      this.nameText.release();
      this.nameText = null;
    }
    if (this.valueText != null) {
      this.valueText.release();
      this.valueText = null;
    }
    if (this.formulaText != null) {
      this.formulaText.release();
      this.formulaText = null;
    }

    // The raw bytes need no release; clearing the reference is enough.
    this.padding = null;
  }
}
