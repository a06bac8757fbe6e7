/*
 * Builds document body content in a DocumentEditor from layout callbacks. docHandle acts as a
 * stack of the containers being filled. onRunStart pushes a new paragraph or table, a row or a
 * cell, and onRunEnd pops the same kinds, so starts and ends must nest. onLineStart appends text
 * runs and images to the paragraph on top of the stack. Section settings go through
 * writeParagraphProps, and when the root range ends its comments and tracked insertions are added.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class DocumentWriter extends SelectionFilter
{
  public DocumentWriter(DocumentEditor doc)
  {
    this.source = null;
    this.docHandle = null;
    this.runIndex = 0;
    
    this.source = doc;
    // The stack starts with the editor's bodyPart, so paragraphs and tables opened at top level
    // are inserted into the body.
    this.docHandle = ArchiveCodec.getDefaultState();
    ArchiveCodec.pushItem(this.docHandle, doc.bodyPart, false);
    this.runIndex = 0;
  }
  
  /**
   * Fills section properties from a SectionPage: the section type, the columns, the page size from
   * the copied header bounds and the four margins from the copied footer spacing, each converted
   * to twips and passed as text. Each temporary string and copied object is disposed after its
   * setter has been called.
   */
  public void writeParagraphProps(SectionProperties props, SectionPage pageInfo)
  {
    props.setSectionType(DrawingConverter.sectionTypeValue(pageInfo.getPageType()));
    MutableString mutableString = ArchiveCodec.fromRange(pageInfo.getSectionIndex(), 0);
    props.setColumns(mutableString, props.columnSpace);
    if (mutableString != null)
      mutableString.dispose();

    // sizes are converted from inches to twips, rounded half away from zero
    DoubleBoundsAtom atom = pageInfo.copyHeader();
    // The cast truncates after the half is added, so a product of 1800.5 becomes 1801 and -1800.5
    // becomes -1801. The short keeps only the low 16 bits, so a product of 40000 wraps to -25536.
    short s1 = (short)(atom.getFirst() * 1440.0D >= 0.0D ? atom
      .getFirst() * 1440.0D + 0.5D : atom
      .getFirst() * 1440.0D - 0.5D);
    
    short s2 = (short)(atom.getSecond() * 1440.0D >= 0.0D ? atom
      .getSecond() * 1440.0D + 0.5D : atom
      .getSecond() * 1440.0D - 0.5D);
    MutableString mutableString1 = ArchiveCodec.fromRange(s1, 0);
    MutableString mutableString2 = ArchiveCodec.fromRange(s2, 0);
    props.setPageSize(mutableString1, mutableString2);
    
    if (mutableString1 != null)
      mutableString1.dispose();
    if (mutableString2 != null) {
      mutableString2.dispose();
    }
    if (atom != null)
      atom.dispose();

    // The margins use the same rounding and short conversion, applied to the footer spacing's top,
    // bottom, left and right values.
    ParagraphSpacing paraPadding = pageInfo.copyFooter();
    mutableString1 = ArchiveCodec.fromRange((short)(paraPadding.getTop() * 1440.0D >= 0.0D ? paraPadding
      .getTop() * 1440.0D + 0.5D : paraPadding
      .getTop() * 1440.0D - 0.5D), 0);
    mutableString2 = ArchiveCodec.fromRange((short)(paraPadding.getBottom() * 1440.0D >= 0.0D ? paraPadding
      .getBottom() * 1440.0D + 0.5D : paraPadding
      .getBottom() * 1440.0D - 0.5D), 0);
    MutableString str5 = ArchiveCodec.fromRange((short)(paraPadding
      .getLeft() * 1440.0D >= 0.0D ? paraPadding.getLeft() * 1440.0D + 0.5D :
      paraPadding.getLeft() * 1440.0D - 0.5D), 0);
    MutableString str6 = ArchiveCodec.fromRange((short)(paraPadding
      .getRight() * 1440.0D >= 0.0D ? paraPadding.getRight() * 1440.0D + 0.5D :
      paraPadding.getRight() * 1440.0D - 0.5D), 0);
    props.setMarginTop(mutableString1);
    props.setMarginBottom(mutableString2);
    props.setMarginLeft(str5);
    props.setMarginRight(str6);
    
    if (mutableString1 != null)
      mutableString1.dispose();
    if (mutableString2 != null)
      mutableString2.dispose();
    if (str5 != null)
      str5.dispose();
    if (str6 != null) {
      str6.dispose();
    }
    if (paraPadding != null) {
      paraPadding.dispose();
    }
  }

  @Override
  public void onLineStart(ShapeContainer2 shape, int oldState)
  {
    // A text run becomes a new run after the current children of the paragraph on top of the
    // stack. This callback must therefore come while a DataCell is open; with any other node on
    // top, the cast fails.
    if (shape instanceof TextRun2)
    {
      Paragraph paragraph = (Paragraph)ArchiveCodec.lastNodeOf(this.docHandle);
      TextBuilder text = DrawingXmlUtil.toTextBuilder(((TextRun2)shape).getText());
      Run doc = paragraph.createRun(paragraph.getChildCount());
      doc.setText(text);
      
      if (text != null) {
        text.dispose();
      }
      // Without character properties the run keeps only its text. Otherwise each holder is filled
      // by its read call, and the results are set on the run's properties.
      CharacterProps props = ((TextRun2)shape).getCharacterProps();
      if (props != null)
      {
        RunProperties runProps = doc.getRunProperties();
        BoolHolder bold = new BoolHolder(false);
        BoolHolder italic = new BoolHolder(false);
        BoolHolder underline = new BoolHolder(false);
        ByteBuf colorByte = new ByteBuf(255);
        ByteBuf highlightByte = new ByteBuf(-256);
        ByteBuf underlineColorByte = new ByteBuf(255);
        MutableDouble fontSize = new MutableDouble(12.0D);
        CellHolder fontNameCell = new CellHolder();
        
        props.readBold(bold);
        props.readItalic(italic);
        props.readUnderline(underline);
        props.readColor(colorByte);
        props.fetchSpacing(highlightByte);
        
        props.readFontSize(fontSize, false);
        props.readFontName(fontNameCell, false);
        
        MutableString fontName = (MutableString)fontNameCell.takeCell();
        
        MutableString plain = AttributeUtil.resolveColor(colorByte
            .get(), ListStyles.ColorSource._ncs_none, true, false, false);
        
        MutableString color = AttributeUtil.resolveColorWithHex(highlightByte
            .get(), ListStyles.ColorSource._ncs_highlight_color, false, false, false, true);
        // the underline's own colour (0x200), written only when the run or its styles set one
        MutableString underlineColor = props.resolveColor(underlineColorByte, true) ? AttributeUtil.resolveColor(underlineColorByte
            .get(), ListStyles.ColorSource._ncs_none, true, false, false) : null;
        // hidden text: its w:vanish from a format that holds only it (the writer takes out what a format leaves unset)
        if (props.isOverlineSet()) {
          CharacterProps hidden = new CharacterProps();
          hidden.setVanish(true);
          runProps.onBeforeSet();
          DrawingConverter.applyCharFormat(hidden, runProps.parent, false);
          hidden.release();
        }
        runProps.setFontName(fontName);
        runProps.setFontSize(fontSize
            .get());
        runProps.setBold(bold.get());
        runProps.setItalic(italic.get());
        // The underline flag is written as 1 when it is set and 0 when it is not.
        runProps.setUnderline(underline
            .get() ? 1 : 0);
        runProps.setUnderlineColor(underlineColor);
        runProps.setColor(plain);
        runProps.setHighlight(color);
        if (plain != null) {
          plain.dispose();
        }
        if (color != null) {
          color.dispose();
        }
        if (underlineColor != null) {
          underlineColor.dispose();
        }
      }
    
    }
    else if (shape instanceof PictureShape) {
      
      // The index is taken before the image type is checked, so a picture of an unwritten type
      // still uses one up and the written file names skip that number.
      int count = this.source.nextImageIndex();

      EngineObject element = ((PictureShape)shape).getShape();
      if (element instanceof PictureShape2) {
        
        // Only the picture of a PictureShape2 is written; any other shape adds nothing here.
        SheetObject pict = ((PictureShape2)element).picture;
        MutableString strName = null;
        // The file name comes from that index, so index 3 gives media/image3.jpeg or
        // media/image3.png. Other image types are not written.
        if (pict.type == Constants.BlipKind._it_jpeg) {
          strName = ArchiveCodec.sliceValue(new MutableString(
                "media/image%d.jpeg"), count);
        } else if (pict.type == Constants.BlipKind._it_png) {
          strName = ArchiveCodec.sliceValue(new MutableString(
                "media/image%d.png"), count);
        } else {
          return;
        }
        // The relationship id comes from the editor's cursor, given the image relationship type
        // and the media name.
        MutableString rid = this.source.cursor.resolveRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"), strName);
        Paragraph parA = (Paragraph)ArchiveCodec.lastNodeOf(this.docHandle);
        Run runA = parA.createRun(parA.getChildCount());
        
        // The run's properties are ensured first. An ElementCursor over the run is then pushed
        // into the run's children, flagged, and given a new ShapeWrapper that receives the drawing
        // element.
        ElementCursor cursor = new ElementCursor(runA);
        runA.ensureProperties();
        ArchiveCodec.pushItem(runA.children, cursor, false);
        cursor.shape = new ShapeWrapper(cursor, true);
        cursor.flagged = true;
        // Each source dimension is scaled by its units per thousand: widthUnits 500 with left 2000
        // gives 1000. The result is truncated toward zero and then cut to a short.
        short w = (short)(int)(1.0D * pict.widthUnits * pict.left / 1000.0D);
        short h = (short)(int)(1.0D * pict.heightUnits * pict.top / 1000.0D);

        // The inline drawing receives the image index, relationship id and type, plus the source
        // size and the scaled size, each passed through twipsToEmu. Its element also becomes the
        // cursor's element.
        cursor.shape.element = 
          DrawingXmlUtil.addInlineImage(this.source, runA, count, rid, pict
            .type, 
            DrawingXmlUtil.twipsToEmu(pict.left), 
            DrawingXmlUtil.twipsToEmu(pict.top), 
            DrawingXmlUtil.twipsToEmu(w), 
            DrawingXmlUtil.twipsToEmu(h));

        cursor.element = cursor.shape.element;
        // An empty TextBuilder is used when makeKeyOrNull returns null, so the prefix step below
        // always has a target.
        TextBuilder partName = ArchiveCodec.makeKeyOrNull(strName, false);
        if (partName == null) {
          partName = new TextBuilder();
        }

        // media parts live under the word/ folder of the package
        ArchiveCodec.prefixWith(partName, new MutableString("word/"));
        // The picture's bytes are added as a part under that name in the editor's media folder,
        // with the count from countElements as the length. The names and rid are disposed only
        // afterwards.
        BytesValue imageBytes = pict.getFormula();
        byte[] data = imageBytes.getData();
        int length = ArchiveCodec.countElements(imageBytes);
        this.source.addPart(partName, data, length, this.source.mediaFolder.value, false);
        if (strName != null) {
          strName.dispose();
        }
        if (partName != null) {
          partName.dispose();
        }
        if (rid != null) {
          rid.dispose();
        }
      } 
    } else if (!(shape instanceof ComplexField) && !(shape instanceof MarkerNode) && 
      !(shape instanceof ListItemHandler) && !(shape instanceof ChildRecordContainer) && 
      !(shape instanceof StubContainer) && shape instanceof NumberedField) {

      DrawingProps drawer = ((NumberedField)shape).getDrawing();
      Paragraph paragraph = (Paragraph)ArchiveCodec.lastNodeOf(this.docHandle);
      
      int depth = paragraph.getDepth();
      double width = drawer.getWidth();
      double height = drawer.getHeight();
      
      EngineObject pict = drawer.getShape();
      if (pict instanceof PictureShape2) {
        SheetObject img = ((PictureShape2)pict).picture;

        this.source.addImage(paragraph, depth, width, height, img);
      } 
    }
  }

  @Override
  public void onRunEnd(LayoutNode2 range, int oldState, int mode, int newState) {
    // At the document's end every paragraph is written (each model paragraph's style is its written one): the
    // comments go over their ranges, then each tracked insertion's runs into a w:ins of its author and date (ids
    // after the comments'), and tracking stays on.
    if (range instanceof DocumentEditor3) {
      DocumentEditor3 root = (DocumentEditor3)range;
      // All comments are added, in their stored order, before any revision is written.
      for (int i = 0; i < root.getCommentCount(); i++) {
        DrawingConverter.addComment(this.source, root.getComment(i));
      }
      for (int i = 0; i < root.getRevisionCount(); i++) {
        TextRevision revision = root.getRevision(i);
        // an insertion that a paragraph mark typed into it split goes into a w:ins in each paragraph
        for (int start = revision.cursor.getPosition(), end = revision.endCursor.getPosition(); !revision.deleted && start < end; ) {
          TextCursor at = root.document.getCursorAt(start);
          DataCell cell = at.getParagraph();
          // A paragraph's last position, its mark, is left out. For a paragraph starting at 10
          // with length 6 and a revision from 12 to 20, the length is min(20, 15) - 12 = 3 at
          // offset 2, and start then moves past the mark to 16. A revision piece that begins on a
          // mark gets length 0 and simply steps over it.
          int length = Math.min(end, cell.getStart() + cell.getLength() - 1) - start;
          if (length > 0) {
            // The paragraph passed here is the one recorded as the cell's style when its DataCell
            // was started.
            DrawingConverter.trackDeletionWithAuthor(this.source, new ChangeTracker(this.source.nestingDepth + i, revision.date),
                (Paragraph)cell.style, start - cell.getStart(), length, revision.author);
          }
          start += length + 1;
          at.release();
        }
      }
      // Tracking is switched on in the output when the source document is tracked; it is never
      // switched off here.
      if (root.document.isTracked()) {
        this.source.setTrackRevisions(true);
      }
    }
    // The root and MasterRecord ranges pop nothing. DataCell, Schedule and CellRecord3 pop the
    // paragraph, table or cell pushed when they started.
    if (!(range instanceof DocumentEditor3) && !(range instanceof MasterRecord)) {
      if (!(range instanceof DataCell) && !(range instanceof Schedule) && 
        !(range instanceof CellRecord3)) {
        if (range instanceof TableRow2) {
          // Ending a row pops the CellLink pushed at its start. With 2 children in a 4-column
          // table, cells 2 and 3 are zeroed.
          CellLink row = (CellLink)ArchiveCodec.removeLast(this.docHandle, false);
          
          int ix = range.getChildCount();
          int columns = row.table.columnCount();
          // cells the source row does not have get a zero width
          if (ix < columns) {
            for (; ix < columns; ix++) {
              CellLayout cell = row.cellAt(ix);
              cell.setWidth(0);
            }
          }
        }
        else if (range instanceof SectionPage) {
          
          // When mode is below newState - 1, the settings are written here, into the section
          // properties of the section's last paragraph, which must already exist. The case mode ==
          // newState - 1 is written when the range starts instead.
          if (mode < newState - 1) {
            
            Section section = (Section)ArchiveCodec.lastNodeOf(this.docHandle);
            
            SectionProperties sectPr = ((Paragraph)section.childAt(section
                .getChildCount() - 1)).getProperties().getSectionProperties();

            writeParagraphProps(sectPr, (SectionPage)range);
          } 
        }
      } else {
        
        ArchiveCodec.removeLast(this.docHandle, false);
      }
    }
  }

  @Override
  public void onRunStart(LayoutNode2 range, int oldState, int mode, int newState) {
    if (range instanceof MasterRecord) {
      
      ParagraphHolder holder = (ParagraphHolder)ArchiveCodec.lastNodeOf(this.docHandle);
    }
    else if (!(range instanceof DataCell) && !(range instanceof Schedule)) {
      
      if (range instanceof TableRow2) {
        
        // A row starts on the Table pushed by its Schedule. It takes the row at index rowCount and
        // pushes it, so the row's cells can find it.
        Table table = (Table)ArchiveCodec.lastNodeOf(this.docHandle);
        int ix = table.rowCount();
        CellLink row = table.cellLinkAt(ix, false);
        
        ArchiveCodec.pushItem(this.docHandle, row, false);

        this.runIndex = 0;
      } else if (range instanceof CellRecord3) {
        
        // Cells are taken in start order: the first CellRecord3 of a row gets cell 0 and the next
        // gets cell 1, because runIndex is read before it is incremented.
        CellLayout cell = ((CellLink)ArchiveCodec.lastNodeOf(this.docHandle)).cellAt(this.runIndex++);
        ArchiveCodec.pushItem(this.docHandle, cell, false);
      }
      else if (range instanceof SectionPage && mode == newState - 1) {

        // With mode == newState - 1, the settings go into the section's own properties from
        // getSection rather than into a paragraph.
        Section section = (Section)ArchiveCodec.lastNodeOf(this.docHandle);

        SectionProperties sectPr = section.getSection();

        writeParagraphProps(sectPr, (SectionPage)range);
      } 
    } else {
      
      // A DataCell or Schedule opens a new paragraph or table after the current children of the
      // container on top of the stack.
      ParagraphContainer container = (ParagraphContainer)ArchiveCodec.lastNodeOf(this.docHandle);
      int ix = container.getChildCount();
      NodeAdapter mark = null;
      if (range instanceof DataCell) {
        
        DataCell dataCell = (DataCell)range;
        Paragraph3 paraProps = dataCell.getParaProps();
        
        Paragraph para = container.insertParagraph(ix);

        if (paraProps != null && paraProps.hasNumbering()) {

          ByteBuf resultB = new ByteBuf(0);
          // The level goes to both list setters (each compares it with the paragraph's list level).
          paraProps.writeListLevel(resultB);
          if (paraProps.getListType() == AnimationTypes.ListType._pls_numbered) {
            
            ByteBuf level = new ByteBuf(0);
            // A numbered list sets its level only when this second writeListLevel call succeeds.
            // Any other list type sets the flag from the first call's level unconditionally.
            if (paraProps.writeListLevel(level)) {
              para.setNumberedListLevel(level.get(), resultB.get());
            }
          }
          else {
            
            para.setListLevelFlag(resultB.get());
          } 
        } 

        if (paraProps != null) {
          
          // Alignment starts as left and each indentation value as 0. A value is written only when
          // its read succeeds or its flag bit is set; otherwise its setter is never called.
          TextEnums.ParagraphAlignmentHolder alignment = new TextEnums.ParagraphAlignmentHolder(TextEnums.ParagraphAlignmentType._ta_left);
          boolean read1 = false;
          boolean read2 = false, read3 = false, read4 = false, read5 = false;
          double left = 0.0D, right = 0.0D, hanging = 0.0D, firstLine = 0.0D;

          ParagraphSpacing spacing;
          if (paraProps != null) {
            
            read1 = paraProps.fetchAlignment(alignment);
            spacing = paraProps.getEffectiveIndentation();
            if (spacing != null) {
              
              // each bit marks which indentation value is set
              char flags = spacing.getFlags();
              
              if ((flags & 0x1) != 0) read2 = true; 
              if (read2) left = spacing.getLeft();
              
              if ((flags & 0x2) != 0) read3 = true; 
              if (read3) right = spacing.getRight();
              
              if ((flags & 0x4) != 0) read4 = true; 
              if (read4) hanging = spacing.getTop();
              
              if ((flags & 0x8) != 0) read5 = true; 
              if (read5) firstLine = spacing.getBottom();
            } 
          } 
          MutableString value = DrawingConverter.alignmentValue(alignment
              .get());

          if (read1) {
            para.getProperties().setAlignment(value);
          }

          if (read2) {
            
            // This uses the same inch-to-twip rounding as writeParagraphProps: 0.5 gives 720.5 and
            // then 720, and -0.25 gives -360.5 and then -360.
            short alignCode = (short)(int)(1440.0D * left >= 0.0D ? 1440.0D * left + 0.5D : 1440.0D * left - 0.5D);

            para.setRightIndent(alignCode);
          } 
          
          if (read3) {
            
            short alignCode = (short)(int)(1440.0D * right >= 0.0D ? 1440.0D * right + 0.5D : 1440.0D * right - 0.5D);

            para.setHanging(alignCode);
          } 
          
          if (read4) {
            
            short alignCode = (short)(int)(1440.0D * hanging >= 0.0D ? 1440.0D * hanging + 0.5D : 1440.0D * hanging - 0.5D);

            para.setFirstLine(alignCode);
          } 
          
          if (read5) {
            
            short alignCode = (short)(int)(1440.0D * firstLine >= 0.0D ? 1440.0D * firstLine + 0.5D : 1440.0D * firstLine - 0.5D);

            para.setSpacingAfter(alignCode);
          } 
        } 

        if (paraProps != null) {
          
          ParaSpacing spacing = paraProps.getEffectiveLineSpacing();
          if (spacing != null) {
            int lineValue;
            // Multiplier spacing is the resolved value times 240 with the auto rule, so 1.5 gives
            // 360. Exact and at-least spacing are the amount times 20, so 12 gives 240. Each
            // product is truncated toward zero, and any other mode sets no line rule.
            switch (spacing.getMode()) { case _line_spacing_multiplier:
                
                lineValue = (int)(spacing.getResolvedValue() * 240.0D);
                para.setLineRule(lineValue, StyleEnums.LineRule._dlrt_auto);
                break;
              
              case _line_spacing_exact:
                lineValue = (int)(spacing.getAmount() * 20.0D);
                para.setLineRule(lineValue, StyleEnums.LineRule._dlrt_exact);
                break;
              
              case _line_spacing_at_least:
                lineValue = (int)(spacing.getAmount() * 20.0D);
                para.setLineRule(lineValue, StyleEnums.LineRule._dlrt_atleast);
                break;
              default: break; }
          
          } 
        } 
        mark = para;
      } else {
        
        // A Schedule becomes a table whose cell width call covers as many columns as the range has
        // days, each with width 0.
        mark = container.insertTable(ix);
        int columns = ((Schedule)range).getDayCount();
        ((Table)mark).setCellWidth(0, columns, false);
      } 
      ((Paragraph2)range).setStyle(mark);
      // Pushing it makes it the container for the rows or runs that follow, until the matching
      // onRunEnd pops it.
      ArchiveCodec.pushItem(this.docHandle, mark, false);
    
    }
  }

  @Override
  public void release() {
    if (this.docHandle != null) {
      this.docHandle.dispose();
      this.docHandle = null;
    } 
  }

  /**
   * The editor that receives the written body and supplies image indexes, relationships and parts.
   */
  public DocumentEditor source = null;
  /**
   * The stack of containers being filled; its last item is where new content goes.
   */
  public NodeList docHandle = null;
  /**
   * The index of the next cell to take from the current row.
   */
  public int runIndex = 0;
}
