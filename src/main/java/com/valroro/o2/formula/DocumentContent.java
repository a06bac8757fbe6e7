package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The content of a binary Word document (Word 97-2003, .doc) as ActSerializer.readDocument reads
 * it from the WordDocument and table streams, and as DocumentBuilder.buildDocumentModel makes it
 * for saving. It is the TextModel that CharRunMapper maps character positions with: the text
 * comes from the piece table, the two run tables are the character runs (the CHPX entries of the
 * FKPs, ConditionalRecord items) and the paragraph runs (the PAPX entries, PackedValue items),
 * both keyed by stream offsets, and the shape anchors (FSPA, OptionsAtom) of the main document.
 */
class DocumentContent extends BaseValue implements TextModel
{
  /** The story lengths of the FIB; rowCount is the length of the main document text (ccpText). */
  public static class TextCounts
  {
    public int rowCount = 0;
  }

  /**
   * A story of the document that shapes are anchored in (chartList is the main document): the
   * character positions of its anchors, relative to the story's start, and the anchors (FSPA).
   */
  public static class Story extends BaseValue implements RunOwner
  {
    public int[] anchorPositions = new int[0];
    public NodeList anchors = ArchiveCodec.getDefaultState();

    /** The anchor at charPos, or null when no shape is anchored there. */
    public OptionsAtom anchorAt(int charPos)
    {
      for (int i = 0; i < anchorPositions.length; i++)
      {
        if (anchorPositions[i] == charPos)
          return (OptionsAtom)ArchiveCodec.itemAt2(anchors, i);
      }
      return null;
    }

    @Override
    public void releaseChildren()
    {
      ArchiveCodec.releaseChildren(anchors);
      anchors.release();
    }
  }

  /** The list templates of the document (the PlfLst: LSTF records, each with its LVL levels). */
  public static class ListTable extends BaseValue
  {
    public NodeList records = ArchiveCodec.getDefaultState();

    /** The template whose id (lsid) is id, or null when there is none. */
    public ValueSetRecord findRecord(int id)
    {
      int count = ArchiveCodec.countItems((ArrayValue)records);
      for (int i = 0; i < count; i++)
      {
        ValueSetRecord record = (ValueSetRecord)ArchiveCodec.itemAt2(records, i);
        if (record.firstIndex == id)
          return record;
      }
      return null;
    }

    @Override
    public void releaseChildren()
    {
      ArchiveCodec.releaseChildren(records);
      records.release();
    }
  }

  /** The cell formats of the document; the content holds its own reference. */
  public CellFormatVisitor layout = null;
  /** The table stream built on save; buildDocumentModel sets it. */
  public ByteBuilder runTable = null;
  /** The main document story. */
  public Story chartList = new Story();
  public TextCounts sheetState = new TextCounts();
  /** The document properties (DOP). */
  public VersionedProperties cursorSet = null;
  /** The list overrides (PlfLfo). */
  public ListDefinitions chartObjects = new ListDefinitions();
  /** The list templates (PlfLst). */
  public ListTable characterRuns = new ListTable();
  /**
   * The names of the list templates (SttbListNames), one entry per template in characterRuns'
   * order; a ValueHolder without a value is an unnamed list. BulletNumbering adds them.
   */
  public EntryTable listNames = new EntryTable();
  /** The list entry groups (ListEntryGroup) BulletNumbering keeps, one cell reference per list. */
  public NodeList listGroups = ArchiveCodec.getDefaultState();
  /** The styles of the style sheet (STSH) by style index; an empty slot holds null. */
  public NodeList lineList = ArchiveCodec.getDefaultState();
  /** The kind (stk) of each style of lineList: 1 paragraph, 2 character, 3 table, 4 list; 0 for an empty slot. */
  public int[] styleKinds = new int[0];

  /** The kind (stk) of the style at istd, 0 when there is none. */
  public int styleKindAt(int istd)
  {
    return istd >= 0 && istd < styleKinds.length ? styleKinds[istd] : 0;
  }

  /** The text of all stories in character-position order, as the piece table gives it. */
  public char[] text = new char[0];
  /** The piece table: pieceCount + 1 character positions and the stream offset of each piece. */
  public int[] pieceStarts = new int[] { 0 };
  public int[] pieceOffsets = new int[0];
  public boolean[] pieceCompressed = new boolean[0];
  /** The character runs (ConditionalRecord) and the paragraph runs (PackedValue). */
  public NodeList charRuns = ArchiveCodec.getDefaultState();
  public NodeList paraRuns = ArchiveCodec.getDefaultState();
  /** The sections (CharRunList items over their character positions, with their SEPX records). */
  public NodeList sections = ArchiveCodec.getDefaultState();
  /**
   * On save: the length of the style sheet (STSH) at the start of runTable, which hasStyle wrote
   * there; applyBookmarks notes it before it writes on.
   */
  public int styleSheetLength = 0;
  /**
   * On save: the offsets and lengths in runTable of the bookmark names (SttbfBkmk), starts
   * (PlcfBkf) and ends (PlcfBkl) that applyBookmarks wrote; zero lengths without bookmarks.
   */
  public int[] bookmarkTables = new int[6];
  /** On save: the table stream is 1Table (fWhichTblStm), as Word writes it; false gives 0Table. */
  public boolean useTable1 = true;
  /** The field table of the main story (PlcfFldMom) on save, or null without fields. */
  public VariableHeaderPage fieldTable = null;
  /** The font table (SttbfFfn): the fonts' names (MutableString) by index. */
  public NodeList fontNames = ArchiveCodec.getDefaultState();

  /** The index of the font named name in the font table, which gets it when it is new. */
  public int fontIndex(MutableString name)
  {
    int count = ArchiveCodec.countItems((ArrayValue)fontNames);
    for (int i = 0; i < count; i++)
    {
      if (ArchiveCodec.textEquals((MutableString)ArchiveCodec.itemAt2(fontNames, i), name))
        return i;
    }
    ArchiveCodec.appendItem(fontNames, (MutableString)name.copy(), false);
    return count;
  }

  /**
   * The character position of the stream offset, or -1 when no piece holds it (the inverse of
   * getCharWidth).
   */
  public int charPosAt(int streamOffset)
  {
    for (int i = 0; i < pieceOffsets.length; i++)
    {
      int width = pieceCompressed[i] ? 1 : 2;
      int length = (pieceStarts[i + 1] - pieceStarts[i]) * width;
      if (streamOffset >= pieceOffsets[i] && streamOffset < pieceOffsets[i] + length)
        return pieceStarts[i] + (streamOffset - pieceOffsets[i]) / width;
    }
    return -1;
  }

  public DocumentContent()
  {
  }

  // TextModel

  /** A new list of the character runs; the runs stay owned by the content. */
  public ArrayValue collectShapeIds()
  {
    NodeList table = ArchiveCodec.newList();
    table.addAll(charRuns);
    return table;
  }

  /** A new list of the paragraph runs; the runs stay owned by the content. */
  public ArrayValue cloneTable()
  {
    NodeList table = ArchiveCodec.newList();
    table.addAll(paraRuns);
    return table;
  }

  public OptionsAtom elementAt(RunOwner owner, int charPos)
  {
    return owner instanceof Story ? ((Story)owner).anchorAt(charPos) : null;
  }

  /**
   * The stream offset of the character at offset: the piece that holds it gives its start, one
   * byte per character in compressed (8-bit) pieces and two otherwise. A position past the last
   * piece gives the offset just after it.
   */
  public int getCharWidth(int offset)
  {
    int count = pieceOffsets.length;
    for (int i = 0; i < count; i++)
    {
      if (offset < pieceStarts[i + 1] || i == count - 1)
        return pieceOffsets[i] + (offset - pieceStarts[i]) * (pieceCompressed[i] ? 1 : 2);
    }
    return 0;
  }

  // Paragraphs and tables

  /** The paragraph run that holds the stream offset, or null when none does. */
  public PackedValue paragraphRunAt(int streamOffset)
  {
    int low = 0;
    int high = ArchiveCodec.countItems((ArrayValue)paraRuns) - 1;
    while (low <= high)
    {
      int mid = (low + high) >>> 1;
      PackedValue run = (PackedValue)ArchiveCodec.itemAt2(paraRuns, mid);
      if (streamOffset < run.startOffset)
        high = mid - 1;
      else if (streamOffset >= run.endOffset)
        low = mid + 1;
      else
        return run;
    }
    return null;
  }

  /**
   * The paragraph properties of the paragraph that holds charPos: those of its paragraph mark.
   * paragraphStart and paragraphEnd get the paragraph's first position and the position after its
   * mark. The result is null when charPos is outside the text; an empty value when the paragraph
   * has no properties of its own.
   */
  public PackedValue findShapeAt(int charPos, ByteBuf paragraphStart, ByteBuf paragraphEnd)
  {
    if (charPos < 0 || charPos >= text.length)
      return null;
    int start = charPos;
    while (start > 0 && !isParagraphMark(text[start - 1]))
      start--;
    int end = charPos;
    while (end < text.length - 1 && !isParagraphMark(text[end]))
      end++;
    paragraphStart.set(start);
    paragraphEnd.set(end + 1);
    PackedValue run = paragraphRunAt(getCharWidth(end));
    return run != null ? run : new PackedValue(start, end + 1);
  }

  /** Paragraph marks: the paragraph end (0x0D) and the cell and row end (0x07). */
  public static boolean isParagraphMark(char c)
  {
    return c == '\r' || c == '\u0007';
  }

  /**
   * The table depth of the paragraph whose mark is at charPos: sprmPItap, or 1 when only
   * sprmPFInTable is set, 0 outside tables.
   */
  public int tableDepthAt(int charPos)
  {
    PackedValue run = paragraphRunAt(getCharWidth(charPos));
    if (run == null)
      return 0;
    TagValue itap = run.findTag('\u6649');
    if (itap != null)
      return itap.intValue;
    TagValue inTable = run.findTag('\u2416');
    return inTable != null && inTable.byteValue != 0 ? 1 : 0;
  }

  /**
   * 1 when the mark at charPos ends a cell of a table of the depth, 2 when it ends a row, 0
   * otherwise. At depth 1 both are 0x07 marks and the row end carries sprmPFTtp; in nested tables
   * both are paragraph ends, marked by sprmPFInnerTableCell and sprmPFInnerTtp.
   */
  public int markKindAt(int charPos, int depth)
  {
    char c = text[charPos];
    if (!isParagraphMark(c) || tableDepthAt(charPos) != depth)
      return 0;
    PackedValue run = paragraphRunAt(getCharWidth(charPos));
    if (depth == 1)
    {
      if (c != '\u0007')
        return 0;
      TagValue ttp = run.findTag('\u2417');
      return ttp != null && ttp.byteValue != 0 ? 2 : 1;
    }
    TagValue innerTtp = run.findTag('\u244c');
    if (innerTtp != null && innerTtp.byteValue != 0)
      return 2;
    TagValue innerCell = run.findTag('\u244b');
    return innerCell != null && innerCell.byteValue != 0 ? 1 : 0;
  }

  /**
   * The first position of row rowIndex of the table of the depth that starts at tableStart: each
   * row before it is passed up to the position after its row end mark.
   */
  public int cellIndexAt(int tableStart, int depth, int rowIndex)
  {
    int pos = tableStart;
    for (int row = 0; row < rowIndex && pos < text.length; row++)
    {
      while (pos < text.length && markKindAt(pos, depth) != 2)
        pos++;
      pos++;
    }
    return pos;
  }

  /** The number of cell end marks of the depth in the row that starts at rowStart. */
  public int countBreaksBefore(int rowStart, int depth)
  {
    int count = 0;
    for (int pos = rowStart; pos < text.length; pos++)
    {
      int kind = markKindAt(pos, depth);
      if (kind == 2)
        break;
      if (kind == 1)
        count++;
    }
    return count;
  }

  /**
   * The position of the n-th (from 0) end mark of the depth from rowStart, cell and row ends both
   * counted; after the row's countBreaksBefore cell ends this is the row end, whose paragraph
   * holds the row's table properties. -1 when the text ends first.
   */
  public int findNthBreak(int rowStart, int depth, int n)
  {
    for (int pos = rowStart; pos < text.length; pos++)
    {
      if (markKindAt(pos, depth) != 0)
      {
        if (n == 0)
          return pos;
        n--;
      }
    }
    return -1;
  }

  // Reading

  /**
   * Reads the content from the WordDocument stream, its table stream (0Table or 1Table, as the
   * FIB chooses) and the Data stream (which may be null): the FIB, the piece table and the text,
   * the character and paragraph runs of the FKPs, the document properties, the style sheet, the
   * list templates and overrides, the shape anchors of the main document and the sections. False
   * when the stream is not a Word 97-2003 document, is encrypted, has no readable piece table or
   * text, or a read runs past the end of a stream; a table that lies outside its stream is passed
   * over.
   */
  public boolean read(byte[] doc, int docLength, byte[] table, int tableLength, BytesValue data)
  {
    try
    {
      ByteArrayReader fib = new ByteArrayReader(doc, docLength);
      if (ArchiveCodec.readWord(fib) != 0xA5EC)
        return false;
      // nFib below 0xC0 is Word 95 or older, whose FIB has another layout
      if (ArchiveCodec.readWord(fib) < 0xC0)
        return false;
      fib.seek(0x0A);
      int flags = ArchiveCodec.readWord(fib);
      if ((flags & 0x0100) != 0)
        return false;
      fib.seek(0x4C);
      sheetState.rowCount = ArchiveCodec.readInt(fib);
      // The FC/LCB pairs start at 0x9A; entry n is at 0x9A + 8 * n.
      if (!readPieceTable(doc, docLength, table, tableLength, pair(fib, 33)))
        return false;
      readRuns(doc, docLength, table, tableLength, pair(fib, 12), false, data);
      readRuns(doc, docLength, table, tableLength, pair(fib, 13), true, data);
      int[] dop = pair(fib, 31);
      if (dop[1] > 0 && dop[0] + dop[1] <= tableLength)
      {
        cursorSet = new VersionedProperties();
        if (!cursorSet.read(new ByteArrayReader(table, dop[0], dop[1]), dop[1]))
        {
          cursorSet.release();
          cursorSet = null;
        }
      }
      readStyles(table, tableLength, pair(fib, 1));
      readFonts(table, tableLength, pair(fib, 15));
      readListTemplates(table, tableLength, pair(fib, 73));
      readListOverrides(table, tableLength, pair(fib, 74));
      readAnchors(table, tableLength, pair(fib, 40), chartList);
      readSections(doc, docLength, table, tableLength, pair(fib, 6));
      return true;
    }
    catch (RuntimeException ex)
    {
      return false;
    }
  }

  /** The offset and length of FC/LCB pair n of the FIB (FibRgFcLcb97). */
  private static int[] pair(ByteArrayReader fib, int n)
  {
    fib.seek(0x9A + 8 * n);
    int fc = ArchiveCodec.readInt(fib);
    int lcb = ArchiveCodec.readInt(fib);
    return new int[] { fc, lcb };
  }

  /**
   * Reads the piece table of the Clx (the property groups before it are passed over) and the text
   * of every piece: 8-bit Windows-1252 text in compressed pieces, UTF-16 otherwise.
   */
  private boolean readPieceTable(byte[] doc, int docLength, byte[] table, int tableLength, int[] clx)
  {
    if (clx[1] <= 0 || clx[0] + clx[1] > tableLength)
      return false;
    ByteArrayReader reader = new ByteArrayReader(table, clx[0], clx[1]);
    while (reader.remaining() > 0)
    {
      byte kind = ArchiveCodec.readByte(reader);
      if (kind == 1)
      {
        int size = ArchiveCodec.readWord(reader);
        reader.seek(reader.getPosition() + size);
        continue;
      }
      if (kind != 2)
        return false;
      int size = ArchiveCodec.readInt(reader);
      int count = (size - 4) / 12;
      pieceStarts = new int[count + 1];
      pieceOffsets = new int[count];
      pieceCompressed = new boolean[count];
      for (int i = 0; i <= count; i++)
        pieceStarts[i] = ArchiveCodec.readInt(reader);
      for (int i = 0; i < count; i++)
      {
        ArchiveCodec.readWord(reader);
        int fc = ArchiveCodec.readInt(reader);
        ArchiveCodec.readWord(reader);
        pieceCompressed[i] = (fc & 0x40000000) != 0;
        pieceOffsets[i] = pieceCompressed[i] ? (fc & ~0x40000000) / 2 : fc;
      }
      text = new char[pieceStarts[count]];
      java.nio.charset.Charset ansi = java.nio.charset.Charset.forName("windows-1252");
      for (int i = 0; i < count; i++)
      {
        int length = pieceStarts[i + 1] - pieceStarts[i];
        int offset = pieceOffsets[i];
        if (offset + length * (pieceCompressed[i] ? 1 : 2) > docLength)
          return false;
        if (pieceCompressed[i])
          new String(doc, offset, length, ansi).getChars(0, length, text, pieceStarts[i]);
        else
          for (int k = 0; k < length; k++)
            text[pieceStarts[i] + k] = (char)((doc[offset + 2 * k] & 0xFF) | (doc[offset + 2 * k + 1] & 0xFF) << 8);
      }
      return true;
    }
    return false;
  }

  /**
   * Reads the runs of every FKP page the bin table (PlcfBteChpx or PlcfBtePapx) names: character
   * runs are a count byte and property records (ConditionalRecord), paragraph runs a style index
   * and property records (PackedValue, whose huge-property form reads on in data). A run without
   * an entry in its page gets an empty value.
   */
  private void readRuns(byte[] doc, int docLength, byte[] table, int tableLength, int[] bte, boolean paragraphs, BytesValue data)
  {
    if (bte[1] < 4 || bte[0] + bte[1] > tableLength)
      return;
    int pages = (bte[1] - 4) / 8;
    ByteArrayReader plc = new ByteArrayReader(table, bte[0], bte[1]);
    for (int p = 0; p < pages; p++)
    {
      plc.seek(4 * (pages + 1) + 4 * p);
      int page = (ArchiveCodec.readInt(plc) & 0x3FFFFF) * 512;
      if (page + 512 > docLength)
        continue;
      ByteArrayReader fkp = new ByteArrayReader(doc, page, 512);
      int count = doc[page + 511] & 0xFF;
      for (int i = 0; i < count; i++)
      {
        fkp.seek(4 * i);
        int start = ArchiveCodec.readInt(fkp);
        int end = ArchiveCodec.readInt(fkp);
        int entry = (doc[page + 4 * (count + 1) + (paragraphs ? 13 * i : i)] & 0xFF) * 2;
        if (paragraphs)
        {
          PackedValue run = new PackedValue(start, end);
          if (entry != 0)
          {
            fkp.seek(entry);
            run.readFrom(fkp, data, false);
          }
          ArchiveCodec.appendItem(paraRuns, run, false);
        }
        else
        {
          ConditionalRecord run = new ConditionalRecord(start, end);
          if (entry != 0)
          {
            fkp.seek(entry);
            run.readBody(fkp);
          }
          ArchiveCodec.appendItem(charRuns, run, false);
        }
      }
    }
  }

  /**
   * Reads the style sheet: one ParagraphBorders per style index with the style's name
   * (borderLine) and its property groups: for paragraph, table and list styles the paragraph group
   * (with its style index) in topBorder, for paragraph, character and table styles the character
   * group in bottomBorder, and for table styles the table group in verticalBorder.
   */
  private void readStyles(byte[] table, int tableLength, int[] stsh)
  {
    if (stsh[1] < 4 || stsh[0] + stsh[1] > tableLength)
      return;
    ByteArrayReader reader = new ByteArrayReader(table, stsh[0], stsh[1]);
    int infoSize = ArchiveCodec.readWord(reader);
    int count = ArchiveCodec.readWord(reader);
    int baseSize = ArchiveCodec.readWord(reader);
    reader.seek(2 + infoSize);
    styleKinds = new int[count];
    for (int istd = 0; istd < count && reader.remaining() >= 2; istd++)
    {
      int size = ArchiveCodec.readWord(reader);
      int start = reader.getPosition();
      if (size == 0)
      {
        ArchiveCodec.appendItem(lineList, null, false);
        continue;
      }
      ParagraphBorders style = new ParagraphBorders();
      reader.seek(start + 2);
      int kind = ArchiveCodec.readWord(reader) & 0x000F;
      styleKinds[istd] = kind;
      int groups = ArchiveCodec.readWord(reader) & 0x000F;
      reader.seek(start + baseSize);
      int nameLength = ArchiveCodec.readWord(reader);
      char[] name = new char[nameLength];
      ArchiveCodec.readChars(reader, name, nameLength, true);
      style.borderLine = MutableString.fromChars(name, nameLength);
      ArchiveCodec.readWord(reader);
      for (int g = 0; g < groups; g++)
      {
        // the groups are in the order table, paragraph, character, each padded to an even size
        boolean withStyleIndex = kind != 2 && g == groups - (kind == 4 ? 1 : 2);
        ChecksumRecord group = readGroup(reader, withStyleIndex);
        if (kind == 2 || g == groups - 1 && kind != 4)
          style.bottomBorder = group;
        else if (withStyleIndex)
          style.topBorder = group;
        else
          style.verticalBorder = group;
      }
      ArchiveCodec.appendItem(lineList, style, false);
      reader.seek(start + size);
    }
  }

  /**
   * The font table (SttbfFfn): a count and an unused word, then per font its size byte and FFN,
   * whose name (UTF-16, ending with a zero) starts 39 bytes in.
   */
  private void readFonts(byte[] table, int tableLength, int[] ffn)
  {
    if (ffn[1] < 4 || ffn[0] + ffn[1] > tableLength)
      return;
    ByteArrayReader reader = new ByteArrayReader(table, ffn[0], ffn[1]);
    int count = ArchiveCodec.readWord(reader);
    ArchiveCodec.readWord(reader);
    for (int i = 0; i < count && reader.remaining() > 0; i++)
    {
      int start = reader.getPosition();
      int size = ArchiveCodec.readByte(reader) & 0xFF;
      StringBuilder name = new StringBuilder();
      reader.seek(start + 1 + 39);
      while (reader.getPosition() + 2 <= start + 1 + size)
      {
        char c = (char)ArchiveCodec.readWord(reader);
        if (c == 0)
          break;
        name.append(c);
      }
      ArchiveCodec.appendItem(fontNames, new MutableString(name.toString()), false);
      reader.seek(start + 1 + size);
    }
  }

  /** One property group (UPX) of a style: its property records, after the style index for paragraph groups. */
  private static ChecksumRecord readGroup(ByteArrayReader reader, boolean withStyleIndex)
  {
    ChecksumRecord group = new ChecksumRecord();
    int size = ArchiveCodec.readWord(reader);
    int end = reader.getPosition() + size;
    if (withStyleIndex && size >= 2)
      group.checksum = ArchiveCodec.readChar2(reader);
    while (reader.getPosition() < end)
    {
      TagValue record = new TagValue();
      if (record.readFrom(reader) == 0)
      {
        record.release();
        break;
      }
      ArchiveCodec.addItem(group.children, record, false);
    }
    reader.seek(end + (size & 1));
    return group;
  }

  /**
   * The list templates: the LSTF records, then the levels of each (one for a simple list, else
   * nine). The levels follow the PlfLst in the table stream but are not counted in its length.
   */
  private void readListTemplates(byte[] table, int tableLength, int[] lst)
  {
    if (lst[1] < 2 || lst[0] + lst[1] > tableLength)
      return;
    ByteArrayReader reader = new ByteArrayReader(table, lst[0], tableLength - lst[0]);
    int count = ArchiveCodec.readWord(reader);
    for (int i = 0; i < count; i++)
    {
      ValueSetRecord record = new ValueSetRecord();
      record.read(reader);
      ArchiveCodec.appendItem(characterRuns.records, record, false);
    }
    for (int i = 0; i < count; i++)
    {
      ValueSetRecord record = (ValueSetRecord)ArchiveCodec.itemAt2(characterRuns.records, i);
      int levels = record.flagOne ? 1 : 9;
      for (int l = 0; l < levels; l++)
      {
        ArrayRecord level = new ArrayRecord();
        level.read(reader);
        ArchiveCodec.appendItem(record.subRecord, level, false);
      }
    }
  }

  /** The list overrides: the LFO records (list id and level count), then each one's level entries. */
  private void readListOverrides(byte[] table, int tableLength, int[] lfo)
  {
    if (lfo[1] < 4 || lfo[0] + lfo[1] > tableLength)
      return;
    ByteArrayReader reader = new ByteArrayReader(table, lfo[0], lfo[1]);
    int count = ArchiveCodec.readInt(reader);
    int[] levelCounts = new int[count];
    for (int i = 0; i < count; i++)
    {
      ArchiveCodec.appendItem(chartObjects.keys, new ListKey(ArchiveCodec.readInt(reader)), false);
      ArchiveCodec.readInt(reader);
      ArchiveCodec.readInt(reader);
      levelCounts[i] = ArchiveCodec.readByte(reader) & 0xFF;
      reader.seek(reader.getPosition() + 3);
    }
    for (int i = 0; i < count; i++)
    {
      ListBody body = new ListBody();
      NodeList entries = ArchiveCodec.getDefaultState();
      body.entries = entries;
      if (reader.remaining() >= 4)
      {
        ArchiveCodec.readInt(reader);
        for (int l = 0; l < levelCounts[i]; l++)
        {
          FormulaBlock entry = new FormulaBlock();
          entry.read(reader);
          ArchiveCodec.appendItem(entries, entry, false);
        }
      }
      ArchiveCodec.appendItem(chartObjects.bodies, body, false);
    }
  }

  /**
   * The sections (PlcfSed): their character positions, then 12-byte SED records whose stream
   * offset names each section's SEPX (a size and the property records) in the WordDocument
   * stream; an offset of -1 gives a section without records.
   */
  private void readSections(byte[] doc, int docLength, byte[] table, int tableLength, int[] sed)
  {
    if (sed[1] < 4 || sed[0] + sed[1] > tableLength)
      return;
    int count = (sed[1] - 4) / (4 + 12);
    ByteArrayReader reader = new ByteArrayReader(table, sed[0], sed[1]);
    int[] starts = new int[count + 1];
    for (int i = 0; i <= count; i++)
      starts[i] = ArchiveCodec.readInt(reader);
    for (int i = 0; i < count; i++)
    {
      reader.seek(4 * (count + 1) + 12 * i + 2);
      int sepx = ArchiveCodec.readInt(reader);
      CharRunList section = new CharRunList(starts[i], starts[i + 1]);
      if (sepx >= 0 && sepx + 2 <= docLength)
      {
        ByteArrayReader records = new ByteArrayReader(doc, sepx, docLength - sepx);
        int end = 2 + ArchiveCodec.readWord(records);
        while (records.getPosition() < end)
        {
          TagValue record = new TagValue();
          if (record.readFrom(records) == 0)
          {
            record.release();
            break;
          }
          ArchiveCodec.appendItem(section.runs, record, false);
        }
      }
      ArchiveCodec.appendItem(sections, section, false);
    }
  }

  /** The shape anchors of a story (PlcSpaMom for the main document): positions, then 26-byte FSPA records. */
  private static void readAnchors(byte[] table, int tableLength, int[] spa, Story story)
  {
    if (spa[1] < 4 || spa[0] + spa[1] > tableLength)
      return;
    int count = (spa[1] - 4) / (4 + 26);
    ByteArrayReader reader = new ByteArrayReader(table, spa[0], spa[1]);
    story.anchorPositions = new int[count];
    for (int i = 0; i < count; i++)
      story.anchorPositions[i] = ArchiveCodec.readInt(reader);
    reader.seek(4 * (count + 1));
    for (int i = 0; i < count; i++)
    {
      OptionsAtom anchor = new OptionsAtom();
      anchor.read(reader);
      ArchiveCodec.appendItem(story.anchors, anchor, false);
    }
  }

  @Override
  public void releaseChildren()
  {
    if (layout != null)
    {
      layout.release();
      layout = null;
    }
    if (runTable != null)
    {
      runTable.release();
      runTable = null;
    }
    if (cursorSet != null)
    {
      cursorSet.release();
      cursorSet = null;
    }
    chartList.release();
    chartObjects.release();
    characterRuns.release();
    listNames.dispose();
    ArchiveCodec.releaseChildren(listGroups);
    ArchiveCodec.releaseChildren(lineList);
    ArchiveCodec.releaseChildren(charRuns);
    ArchiveCodec.releaseChildren(paraRuns);
    ArchiveCodec.releaseChildren(sections);
    if (fieldTable != null)
    {
      fieldTable.release();
      fieldTable = null;
    }
    ArchiveCodec.releaseChildren(fontNames);
  }
}
