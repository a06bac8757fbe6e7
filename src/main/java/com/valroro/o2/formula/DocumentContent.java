package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.PAPX;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.model.TextPiece;
import org.apache.poi.util.LittleEndian;

/**
 * The content of a binary Word document (Word 97-2003, .doc) as ActSerializer.readDocument reads
 * it through HWPF (Apache POI), and as DocumentBuilder.buildDocumentModel makes it for saving. It
 * is the TextModel that CharRunMapper maps character positions with: the text comes from the
 * piece table (HWPF gives the text in one Unicode piece), the two run tables are the character
 * runs (the CHPX entries, ConditionalRecord items) and the paragraph runs (the PAPX entries,
 * PackedValue items), both keyed by stream offsets, and the shape anchors (FSPA, OptionsAtom) of
 * the main document.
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
    ArchiveCodec.appendItem(fontNames, name.copy(), false);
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
   * Fills the content from the document HWPF has read: the length of the main document text
   * (ccpText), the text of all stories and its piece table, the character runs (CHPX) and
   * paragraph runs (PAPX) at the stream offsets of their character positions, the document
   * properties (DOP), the style sheet, the font table, the list templates and overrides, the
   * shape anchors of the main document (PlcSpaMom) and the sections (SEPX).
   */
  public void read(HWPFDocument document) throws java.io.IOException
  {
    FileInformationBlock fib = document.getFileInformationBlock();
    byte[] table = document.getTableStream();
    sheetState.rowCount = fib.getSubdocumentTextStreamLength(SubdocumentType.MAIN);
    text = document.getText().toString().toCharArray();
    java.util.List<TextPiece> pieces = document.getTextTable().getTextPieces();
    pieceStarts = new int[pieces.size() + 1];
    pieceOffsets = new int[pieces.size()];
    pieceCompressed = new boolean[pieces.size()];
    for (int i = 0; i < pieces.size(); i++)
    {
      TextPiece piece = pieces.get(i);
      pieceStarts[i] = piece.getStart();
      pieceStarts[i + 1] = piece.getEnd();
      pieceOffsets[i] = piece.getPieceDescriptor().getFilePosition();
      pieceCompressed[i] = !piece.isUnicode();
    }
    for (CHPX chpx : document.getCharacterTable().getTextRuns())
    {
      ConditionalRecord run = new ConditionalRecord(getCharWidth(chpx.getStart()), getCharWidth(chpx.getEnd()));
      readRecords(chpx.getGrpprl(), 0, run.runs);
      ArchiveCodec.appendItem(charRuns, run, false);
    }
    for (PAPX papx : document.getParagraphTable().getParagraphs())
    {
      PackedValue run = new PackedValue(getCharWidth(papx.getStart()), getCharWidth(papx.getEnd()));
      run.kind = (char)papx.getIstd();
      // the grpprl starts with the style index
      readRecords(papx.getGrpprl(), 2, run.runs);
      ArchiveCodec.appendItem(paraRuns, run, false);
    }
    if (fib.getLcbDop() > 0 && fib.getFcDop() + fib.getLcbDop() <= table.length)
    {
      cursorSet = new VersionedProperties();
      if (!cursorSet.read(new ByteArrayReader(table, fib.getFcDop(), fib.getLcbDop()), fib.getLcbDop()))
      {
        cursorSet.release();
        cursorSet = null;
      }
    }
    readStyles(document.getStyleSheet());
    for (Ffn font : document.getFontTable().getFontNames())
      ArchiveCodec.appendItem(fontNames, new MutableString(font.getMainFontName()), false);
    if (document.getListTables() != null)
      readLists(document.getListTables(), fib, table);
    PlexOfCps anchors = new PlexOfCps(table, fib.getFSPAPlcfOffset(FSPADocumentPart.MAIN),
      fib.getFSPAPlcfLength(FSPADocumentPart.MAIN), 26);
    chartList.anchorPositions = new int[anchors.length()];
    for (int i = 0; i < anchors.length(); i++)
    {
      GenericPropertyNode node = anchors.getProperty(i);
      chartList.anchorPositions[i] = node.getStart();
      OptionsAtom anchor = new OptionsAtom();
      anchor.read(new ByteArrayReader(node.getBytes(), node.getBytes().length));
      ArchiveCodec.appendItem(chartList.anchors, anchor, false);
    }
    for (SEPX sepx : document.getSectionTable().getSections())
    {
      CharRunList section = new CharRunList(sepx.getStart(), sepx.getEnd());
      readRecords(sepx.getGrpprl(), 0, section.runs);
      ArchiveCodec.appendItem(sections, section, false);
    }
  }

  /**
   * The property records (sprms) of a grpprl from offset on, appended to records; sprmPTableProps
   * (0x646B) is passed over.
   */
  private static void readRecords(byte[] grpprl, int offset, NodeList records)
  {
    ByteArrayReader reader = new ByteArrayReader(grpprl, offset, grpprl.length - offset);
    while (reader.remaining() > 0)
    {
      TagValue record = new TagValue();
      if (record.readFrom(reader) == 0)
      {
        record.release();
        break;
      }
      if (record.typeHeader == (char)0x646b)
        record.release();
      else
        ArchiveCodec.appendItem(records, record, false);
    }
  }

  /**
   * The style sheet: one ParagraphBorders per style index with the style's name (borderLine),
   * for paragraph styles the paragraph group (with its style index) in topBorder, and for
   * paragraph and character styles the character group in bottomBorder; the kind (stk) is in the
   * STD's second word.
   */
  private void readStyles(StyleSheet styles)
  {
    styleKinds = new int[styles.numStyles()];
    for (int istd = 0; istd < styleKinds.length; istd++)
    {
      StyleDescription description = styles.getStyleDescription(istd);
      if (description == null)
      {
        ArchiveCodec.appendItem(lineList, null, false);
        continue;
      }
      ParagraphBorders style = new ParagraphBorders();
      styleKinds[istd] = description.toByteArray()[2] & 0x0F;
      style.borderLine = new MutableString(description.getName());
      if (description.getPAPX() != null)
      {
        style.topBorder = new ChecksumRecord();
        style.topBorder.checksum = (char)((description.getPAPX()[0] & 0xFF) | (description.getPAPX()[1] & 0xFF) << 8);
        readRecords(description.getPAPX(), 2, style.topBorder.children);
      }
      if (description.getCHPX() != null)
      {
        style.bottomBorder = new ChecksumRecord();
        readRecords(description.getCHPX(), 0, style.bottomBorder.children);
      }
      ArchiveCodec.appendItem(lineList, style, false);
    }
  }

  /**
   * The list templates (the LSTF records, then the levels of each: one for a simple list, else
   * nine, as HWPF writes them) and the list overrides (the LFO records with their level entries;
   * the PlfLfo in the table stream starts with their count).
   */
  private void readLists(ListTables lists, FileInformationBlock fib, byte[] table) throws java.io.IOException
  {
    int overrides = fib.getLcbPlfLfo() >= 4 ? LittleEndian.getInt(table, fib.getFcPlfLfo()) : 0;
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    lists.writeListDataTo(fib, out);
    ByteArrayReader reader = new ByteArrayReader(out.toByteArray(), out.size());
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
    for (int i = 1; i <= overrides; i++)
    {
      ArchiveCodec.appendItem(chartObjects.keys, new ListKey(lists.getLfo(i).getLsid()), false);
      ListBody body = new ListBody();
      NodeList entries = ArchiveCodec.getDefaultState();
      body.entries = entries;
      for (ListFormatOverrideLevel level : lists.getLfoData(i).getRgLfoLvl())
      {
        FormulaBlock entry = new FormulaBlock();
        entry.read(new ByteArrayReader(level.toByteArray(), level.getSizeInBytes()));
        ArchiveCodec.appendItem(entries, entry, false);
      }
      ArchiveCodec.appendItem(chartObjects.bodies, body, false);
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
