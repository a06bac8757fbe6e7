/*
 * A list of layout nodes (paragraph cells, tables, rows, cells) tied to a document editor,
 * convertible to and from two byte forms. Type 0 is UTF-16 plain text: load splits it into one
 * paragraph cell per line, and getBytes joins each node's snapshot with CR LF. Any other type is a
 * little-endian binary layout holding the document guid, a separator char, typed nodes and a
 * modified flag. The binary reader and writer must agree on field order and on type ids 0 to 3.
 * The instance owns a duplicate of the editor and its item list, both released in dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.StringEncoding;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Guid;

public class RichText
  extends BaseValue
{
  /**
   * Duplicate owned by this object; getBytes toggles its recording flag and toBinary reads its
   * guid.
   */
  public DocumentEditor2 document;
  /**
   * Stored as two little-endian bytes after the guid in the binary form; it is '\000' when built
   * from plain text or from data too short to parse.
   */
  public char separator;
  public NodeList items;
  public boolean modified;

  public static RichText load(DocumentEditor2 aModel, BytesValue aData, int aType)
  {
    // Any aType other than 0 selects the binary reader, matching the choice made in getBytes.
    return aType == 0 ? fromPlainText(aModel, aData) : fromBinary(aModel, aData);
  }

  // Splits UTF-16 text into one paragraph cell per line.
  public static RichText fromPlainText(DocumentEditor2 aModel, BytesValue aData)
  {
    // The first cell is added before scanning, so even empty input yields one empty paragraph
    // cell.
    RichText text = new RichText(aModel, '\000');
    text.plain = true;
    DataCell cell = new DataCell(true);
    com.valroro.datetime.ArchiveCodec.appendItem(text.items, cell, false);
    TextRun2 run = cell.newLineAt(2147483647);

    byte[] bytes = aData.getData();
    int byteLen = com.valroro.datetime.ArchiveCodec.countElements(aData);

    MutableString text2 = com.valroro.datetime.ArchiveCodec.decodeBytes(bytes, 0, byteLen, StringEncoding.NSUnicodeStringEncoding);

    MutableString start = com.valroro.datetime.ArchiveCodec.copyOrDefault(text2, false, Constants.TriState._invalid_bool);
    int lineBreakCr = com.valroro.datetime.ArchiveCodec.indexOfChar(start, '\r');
    int lineBreakLf = com.valroro.datetime.ArchiveCodec.indexOfChar(start, '\n');

    // The next break is whichever of CR or LF comes first, or -1 when neither occurs; for example,
    // CR at 7 and LF at 3 gives 3.
    int lineBreak = -1;

    if (lineBreakCr != -1)
    {
      if (lineBreakLf == -1)
      {
        lineBreak = lineBreakCr;
      }
      else
      {
        lineBreak = MathUtil.min(lineBreakCr, lineBreakLf);
      }
    }
    else {
      lineBreak = lineBreakLf;
    }

    while (lineBreak != -1)
    {
      MutableString line = com.valroro.datetime.ArchiveCodec.groupSubstring(start, lineBreak);

      run.setText(line);

      if (line != null) 
      {
        line.releaseRef();
        line = null;
      }

      // A CR directly followed by LF counts as one break, so both characters are stepped over.
      if (lineBreak == lineBreakCr && lineBreakLf == lineBreakCr + 1)
      {
        // Example: for "ab\r\ncd" CR is at 2 and LF at 3, so lineBreak goes from 2 to 4 and the
        // remainder is taken from index 4.
        lineBreak++;
      }
      lineBreak++;
      MutableString oldStart = start;
      start = com.valroro.datetime.ArchiveCodec.charValueAt(start, lineBreak);
      if (oldStart != null) 
      {
        oldStart.releaseRef();
        oldStart = null;
      }
      // Stopping on an empty remainder means text that ends in a line break adds no empty trailing
      // cell.
      if (com.valroro.datetime.ArchiveCodec.isEmptyString(start)) 
      {
        break;
      }
      // A further line gets a new cell only once there is text after the break.
      DataCell newCell = new DataCell(true);
      com.valroro.datetime.ArchiveCodec.appendItem(text.items, newCell, false);
      run = newCell.newLineAt(2147483647);

      // Both positions are searched again in the shortened remainder, so they are relative to its
      // start.
      lineBreakCr = com.valroro.datetime.ArchiveCodec.indexOfChar(start, '\r');
      lineBreakLf = com.valroro.datetime.ArchiveCodec.indexOfChar(start, '\n');

      lineBreak = -1;

      if (lineBreakCr != -1)
      {
        if (lineBreakLf == -1)
        {
          lineBreak = lineBreakCr;
        }
        else
        {
          lineBreak = MathUtil.min(lineBreakCr, lineBreakLf);
        }
      }
      else {
        lineBreak = lineBreakLf;
      }
    }

    // Text after the last break, or the whole text when there is no break, goes into the current
    // run.
    if (!com.valroro.datetime.ArchiveCodec.isEmptyString(start)) 
    {
      run.setText(start);
    }
    if (start != null) 
    {
      start.releaseRef();
      start = null;
    }
    if (text2 != null) 
    {
      text2.releaseRef();
      text2 = null;
    }
    return text;
  }

  // Layout: 2-byte marker, document guid, 2-byte separator, 4-byte item count,
  // then per item a type byte and its data, and a trailing modified flag.
  public static RichText fromBinary(DocumentEditor2 aModel, BytesValue aData)
  {
    // Passed to every node's readFrom; it is set below from whether the stored guid equals the
    // model's guid.
    OwnedDirtyFlag dirtyFlag = new OwnedDirtyFlag(aModel, true);

    byte[] data = aData.getData();
    ByteBuf reader = new ByteBuf(0);

    Guid guid = new Guid();
    // The fixed header must fit: 2 marker bytes, the guid, 2 separator bytes and a 4-byte count.
    // Anything shorter gives an empty text with separator '\000'.
    if (data == null || data.length < 2 + guid.size() + 2 + 4)
    {
      guid.releaseRef();
      guid = null;
      dirtyFlag.releaseRef();
      dirtyFlag = null;
      return new RichText(aModel, '\000');
    }

    int ch1 = data[reader.getPosition()] & 0xFF;
    int ch2 = data[(reader.getPosition() + 1)] & 0xFF;
    char magic = (char)(ch1 + (ch2 << 8));
    reader.setPosition(reader.getPosition() + 2);

    guid.readBytes(data, reader);
    dirtyFlag.setDirty(guid.equalsGuid(aModel.getGuid()));
    if (guid != null)
    {
      guid.releaseRef();
      guid = null;
    }

    int ch3 = data[reader.getPosition()] & 0xFF;
    int ch4 = data[(reader.getPosition() + 1)] & 0xFF;
    char separator = (char)(ch3 + (ch4 << 8));
    reader.setPosition(reader.getPosition() + 2);

    // The result starts empty and is filled as nodes are read.
    RichText result = new RichText(aModel, separator);
    int count = 0;
    int ch5 = data[reader.getPosition()] & 0xFF;
    int ch6 = data[(reader.getPosition() + 1)] & 0xFF;
    int ch7 = data[(reader.getPosition() + 2)] & 0xFF;
    int ch8 = data[(reader.getPosition() + 3)] & 0xFF;
    // Little-endian: bytes 03 01 00 00 give 3 + (1 << 8) = 259 items.
    count = (ch5 + (ch6 << 8) + (ch7 << 16) + (ch8 << 24));
    reader.setPosition(reader.getPosition() + 4);

    // Reading stops after count items or at the end of data, whichever comes first.
    for (int i = 0; i < count && reader.getPosition() < data.length; i++)
    {
      byte typeId = data[reader.getPosition()];
      reader.setPosition(reader.getPosition() + 1);

      LayoutNode2 item = null;

      switch (typeId)
      {
        case 0:
          item = new DataCell(true);
          break;
        case 1:
          item = new Schedule();
          break;
        case 2:
          item = new TableRow2();
          break;
        case 3:
          item = new CellRecord3();
          break;
        default:
          break;
      }

      // An unknown type id ends the item loop; the byte after it, if there is one, is then read as
      // the modified flag.
      if (item == null)
      {
        break;
      }

      // Each node reads its own bytes and advances the shared reader, so the next type byte
      // follows it directly.
      item.readFrom(data, reader, dirtyFlag);
      com.valroro.datetime.ArchiveCodec.appendItem(result.items, item, false);
    }

    // The modified flag is optional; when no byte is left, it stays false.
    if (reader.getPosition() < data.length)
    {
      result.modified = data[reader.getPosition()] != 0;
      reader.setPosition(reader.getPosition() + 1);
    }
    if (dirtyFlag != null) 
    {
      dirtyFlag.releaseRef();
      dirtyFlag = null;
    }

    return result;
  }

  /**
   * getBytes and toBinary use document, so they need a non-null model; items starts from
   * ArchiveCodec's default state.
   */
  public RichText(DocumentEditor2 aModel, char aSeparator)
  {
    document = ((aModel != null) ? (DocumentEditor2)aModel.duplicate() : null);

    separator = aSeparator;
    items = com.valroro.datetime.ArchiveCodec.getDefaultState();
    modified = false;
  }

  /**
   * Returns the live list rather than a copy, so changes made through it change this text.
   */
  public NodeList getContent()
  {
    return items;
  }

  public BytesValue getBytes(int aType)
  {
    // The previous recording state is saved and restored afterwards, so the flag is on only while
    // the bytes are built.
    boolean recording = document.setRecording(true);

    BytesValue bytes = aType == 0 ? toUnicodeBytes() : toBinary();

    document.setRecording(recording);
    return bytes;
  }

  public void appendItem(BaseValue aItem)
  {
    com.valroro.datetime.ArchiveCodec.appendItem(items, aItem, false);
  }

  /** The copies in content are added in order; content and its references are released. */
  public void addContent(NodeList content)
  {
    int count = com.valroro.datetime.ArchiveCodec.countItems(content);
    for (int i = 0; i < count; i++)
    {
      com.valroro.datetime.ArchiveCodec.appendItem(items, com.valroro.datetime.ArchiveCodec.itemAt2(content, i), true);
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(content);
    if (content != null)
    {
      content.release();
    }
  }

  /** Set when the copied range ends right at a paragraph start, so the text ends with a paragraph break. */
  public boolean trailingBreak = false;

  public void setTrailingBreak(boolean aTrailingBreak)
  {
    trailingBreak = aTrailingBreak;
  }

  public boolean hasTrailingBreak()
  {
    return trailingBreak;
  }

  /** Set when the text was read from plain UTF-16 text (fromPlainText), so it carries no formatting of its own. */
  public boolean plain = false;

  /** Whether the text carries its own formatting (copied content or the binary form), not plain text. */
  public boolean isRich()
  {
    return !plain;
  }

  public void setModified(boolean aModified)
  {
    modified = aModified;
  }

  public boolean isModified()
  {
    return modified;
  }

  /**
   * Each node contributes its snapshot followed by CR LF, so nodes "a" and "b" give "a\r\nb\r\n",
   * and an empty list gives an empty string.
   */
  public MutableString toText()
  {
    TextBuilder builder = com.valroro.datetime.ArchiveCodec.newStringBuilder();
    int count = com.valroro.datetime.ArchiveCodec.countItems(items);
    for (int i = 0; i < count; i++)
    {
      LayoutNode2 item = (LayoutNode2)com.valroro.datetime.ArchiveCodec.itemAt2(items, i);
      MutableString text = item.snapshot(false);

      if (builder == null)
      {
        builder = new TextBuilder();
      }
      com.valroro.datetime.ArchiveCodec.appendIfNotNull(builder, text);

      if (builder == null)
      {
        builder = new TextBuilder();
      }
      com.valroro.datetime.ArchiveCodec.appendIfNotNull(builder, new MutableString("\r\n"));
      if (text != null) 
      {
        text.releaseRef();
        text = null;
      }
    }
    return builder;
  }

  public BytesValue toUnicodeBytes()
  {
    MutableString text = toText();
    // Two bytes per UTF-16 unit: "ab\r\n" is 4 chars, so 8 bytes.
    int length = com.valroro.datetime.ArchiveCodec.lengthOf(text) * 2;

    byte[] bytes = com.valroro.datetime.ArchiveCodec.toUtf16LeBytes(text);

    if (text != null) 
    {
      text.releaseRef();
      text = null;
    }
    return com.valroro.datetime.ArchiveCodec.bytesFrom(bytes, 0, length);
  }

  public BytesValue toBinary()
  {
    // Sizing and writing both use this flag, so each node's computeByteSize must match what its
    // writeTo emits or the array is the wrong length.
    OwnedDirtyFlag dirtyFlag = new OwnedDirtyFlag(document, false);

    // Example: a 16-byte guid and two nodes of 10 and 20 bytes give 16 + 2 + 2 + 4 + (1 + 10) + (1
    // + 20) + 1 = 57 bytes.
    int length = 0;
    Guid guid = document.getGuid();
    length += guid.size();
    length += 2;
    length += 2;
    length += 4;
    int itemCount = com.valroro.datetime.ArchiveCodec.countItems(items);
    for (int i = 0; i < itemCount; i++)
    {
      LayoutNode2 item = (LayoutNode2)com.valroro.datetime.ArchiveCodec.itemAt2(items, i);
      length++;
      length += item.computeByteSize(dirtyFlag);
    }
    length++;

    byte[] bytes = new byte[length];

    ByteBuf writer = new ByteBuf(0);
    // Two-byte marker at the very start; fromBinary reads these two bytes before the guid.
    bytes[writer.getPosition()] = 1;
    bytes[(writer.getPosition() + 1)] = 0;
    writer.setPosition(writer.getPosition() + 2);

    guid.writeBytesAt(bytes, writer);

    // Low byte first, matching fromBinary's ch3 + (ch4 << 8); for example, ',' (0x2C) is written
    // as 2C 00.
    bytes[writer.getPosition()] = ((byte)(0xFF & separator));
    bytes[(writer.getPosition() + 1)] = ((byte)((0xFF00 & separator) >>> 8));
    writer.setPosition(writer.getPosition() + 2);

    // The count is written low byte first, the order in which fromBinary reassembles it.
    bytes[writer.getPosition()] = ((byte)(0xFF & com.valroro.datetime.ArchiveCodec.countItems2(this.items)));
    bytes[(writer.getPosition() + 1)] = ((byte)((0xFF00 & com.valroro.datetime.ArchiveCodec.countItems2(this.items)) >>> 8));
    bytes[(writer.getPosition() + 2)] = ((byte)((0xFF0000 & com.valroro.datetime.ArchiveCodec.countItems2(this.items)) >>> 16));
    bytes[(writer.getPosition() + 3)] = ((byte)((0xFF000000 & com.valroro.datetime.ArchiveCodec.countItems2(this.items)) >>> 24));
    writer.setPosition(writer.getPosition() + 4);

    int count = com.valroro.datetime.ArchiveCodec.countItems(items);
    for (int i = 0; i < count; i++)
    {
      LayoutNode2 item = (LayoutNode2)com.valroro.datetime.ArchiveCodec.itemAt2(items, i);
      // Type ids mirror fromBinary's switch: 0 DataCell, 1 Schedule, 2 TableRow2, 3 CellRecord3.
      byte typeId = 0;
      if ((item instanceof DataCell)) 
      {
        typeId = 0;
      }
      else if ((item instanceof Schedule)) 
      {
        typeId = 1;
      }
      else if ((item instanceof TableRow2)) 
      {
        typeId = 2;
      }
      else if ((item instanceof CellRecord3)) 
      {
        typeId = 3;
      }

      bytes[writer.getPosition()] = typeId;
      writer.setPosition(writer.getPosition() + 1);

      item.writeTo(bytes, writer, dirtyFlag);
    }

    // Trailing modified flag; fromBinary reads this byte last when it is present.
    bytes[writer.getPosition()] = ((byte)(modified ? 1 : 0));
    writer.setPosition(writer.getPosition() + 1);
    if (dirtyFlag != null)
    {
      dirtyFlag.releaseRef();
      dirtyFlag = null;
    }
    return com.valroro.datetime.ArchiveCodec.bytesFrom(bytes, 0, length);
  }

  @Override
  public void dispose()
  {
    if (document != null) 
    {
      document.releaseRef();
      document = null;
    }
    // The children are released before the list itself.
    com.valroro.datetime.ArchiveCodec.releaseChildren(items);
    if (items != null)
    {
      items.releaseRef();
      items = null;
    }
  }
}
