/*
 * Moves a document between its editable form (DocumentEditor2) and its serialized model
 * (DocumentContent). saveDocument builds the model when the editor has none and hands it to
 * ActSerializer. loadDocument reads a model and wraps it in an editor through wrapDocument, which
 * runs the apply helpers below and then the DocumentConverter run conversion while batching is on.
 * createNew starts an empty editor and builds its model at once. applyColumnWidths sets the column
 * widths and cell spans of a table section, and buildListLevels fills the nine levels of one list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.BytesValue;

/**
 * Converts between an DocumentEditor2 and its DocumentContent model, and applies list, style and
 * table-column data read from a stored document.
 */
public class DocumentBuilder extends ShapeUtils2
{
  /**
   * Batching is on for the whole save and is switched off on both the normal and the exception
   * path. An existing content model is written as it is, without rebuilding. The dirty flag is
   * cleared only when a buffer came back and either no options were given or markSaved is set. An
   * exception is swallowed, so the result is null unless the buffer was already assigned before
   * the failure.
   */
  public static BytesValue saveDocument(DocumentEditor2 editableDocument, CellValue cells, ExportOptions exportOptions)
  {
    BytesValue buf = (BytesValue)null;
    try
    {
      editableDocument.setBatching(true);
      if (editableDocument.content == null)
        editableDocument.content = buildDocumentModel(editableDocument);
      if (editableDocument.content != null)
      {
        buf = ActSerializer.writeDocument(editableDocument.content, cells, exportOptions);
        if ((buf != null) && ((exportOptions == null) || (exportOptions.markSaved)))
          editableDocument.setDirty(false);
      }
      editableDocument.setBatching(false);
    }
    catch (Exception ex) {
      if (editableDocument != null)
        editableDocument.setBatching(false);
    }
    return buf;
  }

  /**
   * Builds a fresh model by running the DocumentConverter steps over it in a fixed order. The two
   * node lists and the buffer writer act as scratch state shared by the steps: hasStyle gets the
   * writer, convertHeaderFooter gets both lists, and applyBookmarks gets the lists and the writer.
   * All of this happens before the writer's buffer is detached. The model takes its own retained
   * reference to the editor's cell visitor, or null when the editor has none.
   */
  public static DocumentContent buildDocumentModel(DocumentEditor2 editableDocument)
  {
    DocumentContent documentContent1 = new DocumentContent();
    documentContent1.layout = ((editableDocument.cellVisitor == null ? (CellFormatVisitor)null : (CellFormatVisitor)editableDocument.cellVisitor.retain()));
    NodeList nodeList1 = ArchiveCodec.getDefaultState();
    NodeList nodeList2 = ArchiveCodec.getDefaultState();
    BufferWriter bufferWriter = new BufferWriter(10240);
    DocumentConverter.hasStyle(editableDocument, bufferWriter);
    DocumentConverter.readDocumentInfo(documentContent1, editableDocument);
    DocumentConverter.resetDocumentFlags(documentContent1, editableDocument);
    DocumentConverter.applyDefaultSettings(documentContent1, editableDocument);
    DocumentConverter.applyRowDefaults(documentContent1, editableDocument);
    DocumentConverter.convertHeaderFooter(documentContent1, editableDocument, nodeList1, nodeList2);
    DocumentConverter.applySectionLayout(documentContent1, editableDocument);
    DocumentConverter.applyDocumentProperties(documentContent1, editableDocument);
    DocumentConverter.applyPageDefaults(documentContent1, editableDocument);
    DocumentConverter.applyDefaultTitle(documentContent1, editableDocument);
    DocumentConverter.applyDefaultParagraphs(documentContent1, editableDocument);
    DocumentConverter.applyFontTable(documentContent1, editableDocument);
    DocumentConverter.applyNumberingTable(documentContent1, editableDocument);
    DocumentConverter.applyBookmarks(documentContent1, nodeList1, nodeList2, bufferWriter);
    DocumentConverter.applyGlobalSettings(documentContent1, editableDocument);
    // The buffer is detached into runTable before the writer is disposed at the end, so the model
    // holds the detached buffer.
    bufferWriter.reserve(0, 4096);
    documentContent1.runTable = bufferWriter.detachBuffer();
    if (nodeList1 != null)
      nodeList1.dispose();
    if (nodeList2 != null)
      nodeList2.dispose();
    if (bufferWriter != null)
      bufferWriter.dispose();
    return documentContent1;
  }

  /**
   * Reads the bytes into a model with a new cell visitor and wraps that model in an editor. The
   * local visitor reference is released on both paths, because the editor keeps its own retained
   * one from wrapDocument. On an exception the model is disposed only if no editor has taken it,
   * and the method returns the editor if one was built, or null.
   */
  public static DocumentEditor2 loadDocument(BytesValue byteValue, CellValue buf, ExportOptions exportOptions)
  {
    DocumentEditor2 editableDocument = (DocumentEditor2)null;
    CellFormatVisitor cellFormatVisitor = (CellFormatVisitor)null;
    DocumentContent documentContent1 = (DocumentContent)null;
    try
    {
      cellFormatVisitor = new CellFormatVisitor();
      documentContent1 = ActSerializer.readDocument(byteValue, buf, cellFormatVisitor, exportOptions);
      if (documentContent1 != null)
      {
        editableDocument = wrapDocument(documentContent1, cellFormatVisitor);
        if (editableDocument != null)
        {
          editableDocument.content = documentContent1;
          // from here on the edits drop the loaded model, so that a save rebuilds it
          new ContentMirror(editableDocument).attachTo();
        }
        else if (documentContent1 != null)
          documentContent1.dispose();
      }
      if (cellFormatVisitor != null)
        cellFormatVisitor.dispose();
    }
    catch (Exception ex) {
      if ((editableDocument == null) && (documentContent1 != null))
        documentContent1.dispose();
      if (cellFormatVisitor != null)
        cellFormatVisitor.dispose();
    }
    return editableDocument;
  }

  /**
   * Builds an DocumentEditor2 around existing content with batching on, and flushes updates
   * before batching is turned off. The holders carry results between steps: readFormattedRecord
   * fills cellHolder1, and convertParagraph reads that cell before convertRunRange walks rows 0 to
   * rowCount.
   */
  public static DocumentEditor2 wrapDocument(DocumentContent documentContent1, CellFormatVisitor CellFormatVisitor1)
  {
    CellHolder cellHolder1 = new CellHolder();
    CellHolder cellHolder2 = new CellHolder();
    CellHolder cellHolder3 = new CellHolder();
    CellHolder cellHolder4 = new CellHolder();
    // The run mapper starts at 0, 0 over the model's chart list. The same mapper is shared by
    // readFormattedRecord, convertParagraph, convertRunRange and applySectionDefaults.
    CharRunMapper charRunMapper = new CharRunMapper(documentContent1);
    charRunMapper.setRange(0, 0, documentContent1.chartList);
    DocumentEditor2 editableDocument = new DocumentEditor2();
    // The editor retains its own reference to the visitor, so a caller may release its copy
    // afterwards, as loadDocument does.
    editableDocument.cellVisitor = ((CellFormatVisitor1 == null ? (CellFormatVisitor)null : (CellFormatVisitor)CellFormatVisitor1.retain()));
    editableDocument.content = documentContent1;
    editableDocument.setBatching(true);
    // Page, numbering and named-style setup runs before any record or run is converted.
    applyPageWidth(documentContent1, editableDocument);
    applyPageMargins(documentContent1, editableDocument);
    applyNumbering(documentContent1, editableDocument);
    applyNamedStyles(documentContent1, editableDocument);
    cellHolder2.setCell(ActSerializer.readFormattedRecord(documentContent1, cellHolder1, charRunMapper));
    cellHolder3.setCell(DocumentConverter.convertParagraph(charRunMapper, documentContent1, editableDocument, (EntityState)cellHolder1.getCell(), cellHolder4));
    DocumentConverter.convertRunRange(documentContent1, CellFormatVisitor1, editableDocument, null, 0, documentContent1.sheetState.rowCount, cellHolder1, cellHolder2, cellHolder3, cellHolder4, charRunMapper);
    // The records are detached from their holders so the holders can be disposed empty after the
    // list, tab and section steps.
    EntityState entityState1 = (EntityState)cellHolder1.detachCell();
    RunStyleRecord entityTags1 = (RunStyleRecord)cellHolder2.detachCell();
    ConditionalRecord conditionalRecord1 = (ConditionalRecord)cellHolder3.detachCell();
    DocumentConverter.applyListLevels(documentContent1, editableDocument);
    DocumentConverter.applyTabStops(documentContent1, editableDocument);
    DocumentConverter.applyListOverrides(documentContent1, editableDocument);
    DocumentConverter.convertSectionProps(documentContent1, editableDocument);
    DocumentConverter.applySectionDefaults(charRunMapper, documentContent1, editableDocument);
    editableDocument.flushUpdates();
    editableDocument.setBatching(false);
    // cellHolder4 is still filled from convertParagraph, so it is cleared before disposal, unlike
    // the holders emptied by detachCell above.
    cellHolder4.clear();
    if (entityState1 != null)
      entityState1.dispose();
    if (entityTags1 != null)
      entityTags1.dispose();
    if (charRunMapper != null)
      charRunMapper.dispose();
    if (cellHolder1 != null)
      cellHolder1.dispose();
    if (cellHolder2 != null)
      cellHolder2.dispose();
    if (cellHolder3 != null)
      cellHolder3.dispose();
    if (cellHolder4 != null)
      cellHolder4.dispose();
    return editableDocument;
  }

  /**
   * Creates an empty editor inside one batch. The layout is set before buildDocumentModel, so the
   * model is built from an editor that already has it. List defaults are applied after the model
   * exists. A null layout object leaves the editor's layout untouched.
   */
  public static DocumentEditor2 createNew(DoubleBoundsAtom documentObject)
  {
    DocumentEditor2 editableDocument = new DocumentEditor2();
    editableDocument.setBatching(true);
    editableDocument.cellVisitor = new CellFormatVisitor();
    if (documentObject != null)
      editableDocument.setLayout(documentObject);
    editableDocument.content = buildDocumentModel(editableDocument);
    ListNumbering.applyDefaults(editableDocument);
    editableDocument.setBatching(false);
    return editableDocument;
  }

  /**
   * Copies the last flag (flagP) only when both the cursor set and its props are present; otherwise the
   * document is left unchanged.
   */
  public static void applyPageWidth(DocumentContent content, DocumentEditor2 document)
  {
    VersionedProperties cellValue = content.cursorSet;
    if (cellValue != null)
    {
      PayloadFrame props = cellValue.props;
      if (props != null)
        document.setLastFlag(props.flagP);
    }
  }

  /**
   * Divides the lead value by 1440: 1440 gives 1.0 and 720 gives 0.5. A missing cursor set,
   * missing props or a value of zero or less leaves the margin unchanged.
   */
  public static void applyPageMargins(DocumentContent content, DocumentEditor2 document)
  {
    VersionedProperties cellValue = content.cursorSet;
    if (cellValue != null)
    {
      PayloadFrame props = cellValue.props;
      if ((props != null) && (props.leadChar1 > 0))
        document.setPageMargin(((short)props.leadChar1) / 1440.0);
    }
  }

  /**
   * Installs the default bullet and number styles, then adds one ListLevels for each list template
   * whose key id has a matching record in characterRuns. Templates without a match are skipped.
   * keys and bodies are read at the same index i, so the two lists are taken as parallel.
   */
  public static void applyNumbering(DocumentContent content, DocumentEditor2 document)
  {
    TextRun bulletLevel = ListNumbering.getBulletDefinition();
    document.setBulletStyle(bulletLevel);
    if (bulletLevel != null)
      bulletLevel.dispose();
    TextRun numberLevel = ListNumbering.getNumberDefinition();
    document.setNumberStyle(numberLevel);
    if (numberLevel != null)
      numberLevel.dispose();
    ListDefinitions templates = content.chartObjects;
    int count = ArchiveCodec.countItems2((ArrayValue)templates.keys);
    for (int i = 0; i < count; i++)
    {
      ListKey id = (ListKey)ArchiveCodec.nodeAt(templates.keys, i);
      ListBody template = (ListBody)ArchiveCodec.nodeAt(templates.bodies, i);
      ValueSetRecord numId = content.characterRuns.findRecord(id.id);
      if (numId != null)
      {
        ListLevels levels = new ListLevels(false, false);
        // The parent key's first part is the negated one-based template index as a char. Index 0
        // gives (char)-1 = 0xFFFF, and index 1 gives 0xFFFE.
        LevelKey pair = new LevelKey((char)(-(char)(i + 1)), id.id);
        levels.setParent(pair);
        if (pair != null)
          pair.dispose();
        buildListLevels(content, document, levels, id, template, numId);
        document.addListLevels(levels);
        if (levels != null)
          levels.dispose();
      }
    }
  }

  /**
   * Registers the paragraph (kind 1) and character (kind 2) entries of lineList as editor styles
   * and applies shape style data to every style the editor then holds. Finally it removes the
   * first registered style named Normal. A null entry is skipped, and any kind other than 1 to 4
   * keeps the invalid type.
   */
  public static void applyNamedStyles(DocumentContent ext, DocumentEditor2 props)
  {
    int styleCount = ArchiveCodec.countItems((ArrayValue)ext.lineList);
    StyleEntry2 defaultStyle = null;
    for (int i = 0; i < styleCount; i++)
    {
      ParagraphBorders styleEntry = (ParagraphBorders)ArchiveCodec.nodeAt(ext.lineList, i);
      if (styleEntry == null)
        continue;
      AnimationTypes.StyleType styleType = AnimationTypes.StyleType._named_style_invalid;
      boolean flag = false;
      switch (ext.styleKindAt(i)) {
      case 3:
        styleType = AnimationTypes.StyleType._named_style_table;
        break;
      case 2:
        styleType = AnimationTypes.StyleType._named_style_character;
        flag = true;
        break;
      case 4:
        styleType = AnimationTypes.StyleType._named_style_list;
        break;
      case 1:
        styleType = AnimationTypes.StyleType._named_style_paragraph;
        flag = true;
      }
      // only paragraph and character styles are registered
      if (flag)
      {
        StyleEntry2 textStyle = new StyleEntry2(props);
        textStyle.setTabProps(styleEntry);
        textStyle.setName(styleEntry.borderLine);
        textStyle.setType(AnimationTypes.ShapeType.valueOf(styleType.name()));
        props.editor.addStyle(textStyle);
        // Keeps a retained reference to the first registered style named Normal, and later entries
        // with that name leave it as it is. The local textStyle reference is released right after,
        // and the editor holds its own.
        defaultStyle = defaultStyle == null && ArchiveCodec.equalsText(styleEntry.borderLine, "Normal") ? (textStyle == null ? (StyleEntry2)null : (StyleEntry2)textStyle.retain()) : defaultStyle;
        if (textStyle != null)
          textStyle.dispose();
      }
    }
    // applyShapeStyle runs over every style the editor holds, including ones present before this
    // call. Normal is still among them here, because it is removed only afterwards.
    ArrayValue styles = props.editor.getAllStyles();
    int count = ArchiveCodec.countItems(styles);
    for (int i = 0; i < count; i++)
      DocumentConverter.applyShapeStyle(ext, props, (StyleEntry2)ArchiveCodec.itemAt2(styles, i));
    if (defaultStyle != null)
    {
      props.editor.removeStyle(defaultStyle);
      defaultStyle.dispose();
    }
  }

  // Derives shared column widths from the distinct cell edges of all rows and
  // sets cell spans; falls back to the first row's cell widths otherwise.
  public static void applyColumnWidths(Schedule section, double scale)
  {
    DocumentContent content = section.getDocument().content;
    int table = section.getTableIndex();
    int row = section.getSectionIndex();
    int rows = section.getColumnCount();
    int stopCount = 0;
    int[] stops = new int[10];
    int limit = 10;
    boolean valid = true;
    // First pass: collects the distinct edge positions from the span table of each indexed cell
    // into stops. The pass stops early as soon as valid turns false.
    for (int index = 0; (valid) && (index < rows); index++)
    {
      int cellIndex =
        content.cellIndexAt(table, row, index);
      int packet = content.findNthBreak(cellIndex, row, content.countBreaksBefore(cellIndex, row));
      PackedValue cells = content.findShapeAt(packet, new ByteBuf(0), new ByteBuf(0));
      // A cell without the span tag adds no edges and does not make the table invalid.
      TagValue packedTag = cells.findTag('\ud608');
      if (packedTag != null) {

        SpanTableRecord cellTable = new SpanTableRecord();
        cellTable.read(packedTag.toBytes(), packedTag.valueLength);
        if (cellTable.spans != null)
        {
          // A span table whose first edge is -108 and whose last edge is 8414 marks the whole
          // table invalid, which sends it to the fallback below.
          if (cellTable.spans[0] == -108)
          {
            if (cellTable.spans[cellTable.count] == 8414)
              valid = false;
          }
          int cellNum = 0;
          while ((valid) && (cellNum <= cellTable.count))
          {
            int edgeX = cellTable.spans[cellNum];
            // Two equal adjacent edges mean a zero-width cell. This marks the table invalid, and
            // the continue then leaves the loop because valid is false.
            if ((cellNum > 0) && (edgeX == cellTable.spans[(cellNum - 1)]))
            {
              valid = false;
              continue;
            }
            boolean duplicate = false;
            for (int k = 0; (!duplicate) && (k < stopCount); k++) {
              if (stops[k] == edgeX)
                duplicate = true;
            }
            if (!duplicate) {
              // When stops is full it grows by 10 slots, and the filled part is copied across.
              if (stopCount == limit)
              {
                limit += 10;
                int[] expanded = new int[limit];
                ByteArrays.copyArray(expanded, 0, stops, 0, stopCount);
                stops = expanded;
              }
              stops[(stopCount++)] = edgeX;
            }
            cellNum++;
          }
        }
        if (cellTable != null)
          cellTable.dispose();
      } }
    if ((valid) && (stopCount != 0))
    {
      // Column widths are the gaps between the sorted stops. Stops 0, 1000, 2000, 3000 give widths
      // 1000, 1000, 1000 for columns 0 to 2, each cast to short.
      ArchiveCodec.sortInts(stops, stopCount);
      for (int index = 0; index < stopCount - 1; index++) {
        int width = stops[(index + 1)] - stops[index];
        section.setDayMinutes(index, (short)width);
      }
      for (int index = 0; index < rows; index++)
      {
        int cellIndex =
          content.cellIndexAt(table, row, index);
        int packet = content.findNthBreak(cellIndex, row, content.countBreaksBefore(cellIndex, row));
        PackedValue cells = content.findShapeAt(packet, new ByteBuf(0), new ByteBuf(0));
        TagValue packedTag = cells.findTag('\ud608');
        if (packedTag != null) {

          SpanTableRecord cellTable = new SpanTableRecord();
          cellTable.read(packedTag.toBytes(), packedTag.valueLength);
          if (cellTable.spans != null)
          {
            TableRow2 tableRow = section.rowAt(index);
            int lastStop = 0;
            // A cell's span is the number of stops walked from the previous cell's right edge up
            // to its own right edge, spans[k + 1]. With stops 0, 1000, 2000, 3000 and a row with
            // edges 0, 2000, 3000, cell 0 reaches 2000 in 2 steps (span 2) and cell 1 reaches 3000
            // in 1 step (span 1). A span of 1 is not written. If no stop matches, the span runs to
            // the last stop.
            for (int k = 0; k < cellTable.count; k++)
            {
              short minWidth = cellTable.spans[(k + 1)];
              int span = 1;
              while (lastStop + span < stopCount) { if (minWidth == stops[(lastStop + span)])
                  break;
                span++; }
              if (span > 1) {
                CellRecord3 cell = tableRow.cellAt(k);
                cell.setSpan(span);
              }
              lastStop += span;
            }
            tableRow.updateCellOffsets();
          }
          if (cellTable != null)
            cellTable.dispose();
        }
      }
    } else {
      // Fallback: the widths come from row 0 alone. A cell without an override counts as 1.0. A
      // locked override multiplies its fraction by scale, and an unlocked one uses its width in
      // inches.
      TableRow2 tableRow = section.rowAt(0);
      int dx = tableRow.getCellCount();
      for (int cellNum = 0; cellNum < dx; cellNum++) {
        CellRecord3 cell = tableRow.cellAt(cellNum);
        double fraction = 1.0D;
        if (cell.isOverride())
        {
          if (cell.isLocked())
            fraction = scale * cell.getFraction();
          else
            fraction = cell.getWidthInches();
        }
        // Adds or subtracts 0.5 before the int cast, so the value rounds half away from zero:
        // 720.6 becomes 721 and -720.6 becomes -721.
        int scaledWidth = (int)(1440.0D * fraction < 0.0D ? 1440.0D * 
          fraction - 0.5D : 1440.0D * fraction + 0.5D);
        section.setDayMinutes(cellNum, (short)scaledWidth);
      }
    }
  }

  /**
   * Fills levels 0 to 8 of one list. Each level starts from an ArrayRecord in the instance's
   * subRecord list, picked through MathUtil.indexFor with levelCount - 1, where levelCount is 1
   * when flagOne is set and 9 otherwise. The first template entry whose kind equals the level
   * replaces that record when it carries an array, or gives a numbering reference when it is
   * flagged. Values from the level's row items are applied after the header values, so they
   * override its indent and numbering id.
   */
  public static void buildListLevels(DocumentContent ext, DocumentEditor2 props, ListLevels levels, ListKey node, ListBody nodeList, ValueSetRecord instance)
  {
    int levelCount = instance.flagOne ? 1 : 9;
    NodeList levelDefs = instance.subRecord;
    int templateRef = -1;
    for (int definitionKey = 0; definitionKey < 9; definitionKey++) {
      ArrayRecord levelDefinition = (ArrayRecord)ArchiveCodec.nodeAt(levelDefs, MathUtil.indexFor(definitionKey, levelCount - 1));
      int length = ArchiveCodec.countItems(nodeList.entries);
      // the first matching template entry may override this level
      for (int index = 0; index < length; index++)
      {
        FormulaBlock templateLevel = (FormulaBlock)ArchiveCodec.nodeAt(nodeList.entries, index);
        if (templateLevel.kind != definitionKey)
          continue;
        if ((templateLevel.hasArray) && (templateLevel.array != null))
          levelDefinition = templateLevel.array;
        else if (templateLevel.flagged) {
          templateRef = templateLevel.rowIndex;
        }
        break;
      }
      HeaderRecord definition = levelDefinition.header;
      AnimationTypes.NumberFormat2 numberFormat = DocumentConverter.numberFormatFromCode(definition.type);
      ParagraphProperties2 paragraphProps = new ParagraphProperties2();
      paragraphProps.setListType(numberFormat);
      // Only numbered formats (neither none nor bullet) get a numbering id and an indent. The id
      // is the template reference when one was found, and the header's size otherwise. The indent
      // is spare + 1 (spare 0 gives 1) unless flagB is set.
      if ((numberFormat != AnimationTypes.NumberFormat2._dlt_none) && (numberFormat != AnimationTypes.NumberFormat2._dlt_bullet))
      {
        int numberingId = templateRef != -1 ? templateRef : definition.size;
        paragraphProps.setNumberingId(numberingId);
        if (!definition.flagB) {
          int indentLevel = definition.spare + 1;
          paragraphProps.setIndent2(indentLevel);
        }
      }
      if ((levelDefinition.trailer != null) && (levelDefinition.trailer.charCount > 0))
      {
        MutableString formattedText = DocumentConverter.formatText(levelDefinition.trailer);
        paragraphProps.setBorder(formattedText);
        if (formattedText != null)
          formattedText.dispose();
      }
      AnimationTypes.Alignment textAlignment = DocumentConverter.alignmentFromCode(definition.category);
      paragraphProps.setAlignment(textAlignment);
      // flagA is the level's fLegal bit (LVLF 0x04).
      paragraphProps.setLegal(definition.flagA);
      if (!ArchiveCodec.isZero((ArrayValue)levelDefinition.rowItems))
      {
        CharacterProperties outCharProps = new CharacterProperties();
        DocumentConverter.convertStyleSheet(ext, props, outCharProps, levelDefinition.rowItems);
        MutableDouble indentHolder = new MutableDouble();
        // An indent read from the row items replaces the one taken from the header, truncated to
        // int.
        if (outCharProps.tryGetValue(indentHolder))
        {
          int indentPoints = (int)indentHolder.getValue();
          paragraphProps.setIndent2(indentPoints);
        }
        ParagraphSpacing paragraphSpacing = outCharProps.getSpacing();
        // When bit 0x1 of the spacing flags is set, the space-before value in points becomes the
        // numbering id, overriding the id set above.
        if ((paragraphSpacing != null) && ((paragraphSpacing.getFlags() & 0x1) != 0))
        {
          int numberingId = (int)paragraphSpacing.resolveSpaceBeforePoints();
          paragraphProps.setNumberingId(numberingId);
        }
        NumericSeries2 tabStops = outCharProps.getSeries();
        if ((tabStops != null) && (tabStops.countActive() > 0))
        {
          NumericSeries2 copy = paragraphProps.ensureTabs();
          copy.replaceWith(tabStops);
        }
        if (outCharProps != null)
          outCharProps.dispose();
      }
      if (!ArchiveCodec.isZero((ArrayValue)levelDefinition.columnItems))
      {
        CharacterProps expanded = new CharacterProps();
        DocumentConverter.applyParagraphProps(null, ext, props, expanded, levelDefinition.columnItems);
        paragraphProps.setNumbering(expanded);
        if (expanded != null)
          expanded.dispose();
      }
      levels.setLevel(definitionKey, paragraphProps);
      if (paragraphProps != null)
        paragraphProps.dispose();
    }
  }
}
