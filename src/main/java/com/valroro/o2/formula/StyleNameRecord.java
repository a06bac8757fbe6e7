/*
 * Reads and writes a fixed-size style entry made of a 16-bit packed flag char, first and last
 * chars, a 101-char name and a 51-char description. The constructor allocates the arrays at those
 * lengths and fills them with ByteArrays.fillChars. read and write move exactly those lengths, so
 * the sizes must stay in step.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class StyleNameRecord extends BaseValue
{
  public boolean italic;
  public byte underline;
  public byte alignmentMode;
  public boolean shadow;
  public byte fontScript;
  public boolean rotated;
  public char firstChar;
  public char lastChar;
  public char[] name;
  public char[] description;

  public StyleNameRecord()
  {
    this.italic = false;
    this.underline = 0;
    this.alignmentMode = 0;
    this.shadow = false;
    this.fontScript = 0;
    this.rotated = false;
    this.firstChar = '\000';
    this.lastChar = '\000';
    this.name = null;
    this.description = null;

    this.name = new char[101];
    this.description = new char[51];
    ByteArrays.fillChars(this.name, 101);
    ByteArrays.fillChars(this.description, 51);
  }

  public boolean read(ByteArrayReader paramByteArrayReader)
  {
    // Bit 0 is italic, 1-2 underline, 3-4 alignment mode, 5 shadow (the char ' ' is 0x20), 7-9
    // font script and 10 rotated; bit 6 is not read. For example, 0x0425 gives italic, underline
    // 2, shadow and rotated.
    char c = ArchiveCodec.readChar2(paramByteArrayReader);
    this.italic = ((c & 0x1) != 0);
    this.underline = (byte)((c & 0x6) >>> 1);
    this.alignmentMode = (byte)((c & 0x18) >>> 3);

    this.shadow = ((c & ' ') != 0);
    this.fontScript = (byte)((c & 0x380) >>> 7);
    this.rotated = ((c & 0x400) != 0);

    this.firstChar = ArchiveCodec.readChar2(paramByteArrayReader);
    this.lastChar = ArchiveCodec.readChar2(paramByteArrayReader);

    ArchiveCodec.readCharsLoop(paramByteArrayReader, this.name, 101, true);
    ArchiveCodec.readCharsLoop(paramByteArrayReader, this.description, 51, true);
    return true;
  }

  public boolean write(BufferWriter paramBufferWriter) {
    // Fields are masked to their bit widths, so write sets only the bits that read decodes.
    char c = (char)((this.italic ? 1 : 0) | (this.underline & 0x3) << 1 | (
      this.alignmentMode & 0x3) << 3 | (
      this.shadow ? 32 : 0) | (
      this.fontScript & 0x7) << 7 | (
      this.rotated ? 1024 : 0));

    return (ArchiveCodec.writeCharValue(paramBufferWriter, c)) && (ArchiveCodec.writeCharValue(paramBufferWriter, this.firstChar)) && (ArchiveCodec.writeCharValue(paramBufferWriter, this.lastChar))
      && (ArchiveCodec.writeCharsRange(paramBufferWriter, this.name, 0, 101))
      && (ArchiveCodec.writeCharsRange(paramBufferWriter, this.description, 0, 51));
  }

  @Override
  public void release()
  {
    this.name = null;
    this.description = null;
  }
}
