package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ShortHolder;

public class ShapeConverter extends ConverterBase {

   // Lengths are read in twips (1440 per inch).
   public static void applyParagraphProperties(ConvertContext context, DocumentEditor doc, NumberingDoc pPr, ParagraphProps paragraph) {
      BoolHolder set = new BoolHolder(false);
      short indentLeft = pPr.getLeftIndent(set);
      BoolHolder setSpacingBefore = new BoolHolder(false);
      BoolHolder setSpacingAfter = new BoolHolder(false);
      BoolHolder setAutoSpacingBefore = new BoolHolder(false);
      BoolHolder setAutoSpacingAfter = new BoolHolder(false);
      short spacingBefore = pPr.getSpaceBefore(setSpacingBefore);
      short spacingAfter = pPr.getSpaceAfter(setSpacingAfter);
      short autoSpacingBefore = pPr.getSpaceBeforeLines(setAutoSpacingBefore);
      short autoSpacingAfter = pPr.getSpaceAfterLines(setAutoSpacingAfter);
      BoolHolder setListStyle = new BoolHolder(false);
      CellHolder cellHolder = new CellHolder();
      pPr.readListStyle(setListStyle, cellHolder, doc);
      BoolHolder setLineSpacing = new BoolHolder(false);
      BoolHolder setLineRule = new BoolHolder(false);
      int lineSpacing = pPr.getLineSpacing(setLineSpacing);
      StyleEnums.LineRule lineRule = pPr.getLineRule(setLineRule);
      BoolHolder setCharBold = new BoolHolder(false);
      BoolHolder setCharItalic = new BoolHolder(false);
      BoolHolder setCharStrike = new BoolHolder(false);
      BoolHolder setCharSmallCaps = new BoolHolder(false);
      BoolHolder setCharUnderline = new BoolHolder(false);
      BoolHolder setCharKerning = new BoolHolder(false);
      BoolHolder setCharAllCaps = new BoolHolder(false);
      BoolHolder setCharHidden = new BoolHolder(false);
      boolean charBold = pPr.getBold(setCharBold);
      boolean charItalic = pPr.getItalic(setCharItalic);
      boolean charStrike = pPr.getStrike(setCharStrike);
      boolean charSmallCaps = pPr.getSmallCaps(setCharSmallCaps);
      boolean charUnderline = pPr.getUnderline(setCharUnderline);
      boolean charKerning = pPr.getKerning(setCharKerning);
      boolean charAllCaps = pPr.getAllCaps(setCharAllCaps);
      boolean charHidden = pPr.getHidden(setCharHidden);
      CellHolder borderTopValue = new CellHolder();
      CellHolder borderBottomValue = new CellHolder();
      CellHolder borderInsideHValue = new CellHolder();
      CellHolder borderInsideVValue = new CellHolder();
      CellHolder borderLeftValue = new CellHolder();
      CellHolder borderRightValue = new CellHolder();
      boolean hasBorderInfo = pPr.readBorders(borderTopValue, borderBottomValue, borderInsideHValue, borderInsideVValue, borderLeftValue, borderRightValue);
      // These starting values stand for anything readBorder leaves unwritten.
      ByteBuf borderColor = new ByteBuf(-256);
      ByteBuf borderShadowColor = new ByteBuf(-256);
      BoolHolder cellShading = new BoolHolder(true);
      BoolHolder shadow = new BoolHolder(true);
      ParagraphStyles.ValueListener borderStyle = new ParagraphStyles.ValueListener(ParagraphStyles.ValueKind._dspt_clear);
      boolean hasBorderInfo2 = pPr.readBorder(borderColor, borderShadowColor, cellShading, shadow, borderStyle);
      Element tabsValue = pPr.getRoot();
      MutableString alignValue = pPr.getAlignmentText();
      if (set.isSet()) {
         // A left indent of 720 twips becomes 0.5.
         paragraph.setMargin((double)indentLeft / (double)1440.0F);
      }

      // The spacing object is created only when at least one of the four values was read, so a
      // paragraph without spacing gets none.
      if (setSpacingBefore.isSet() || setSpacingAfter.isSet() || setAutoSpacingBefore.isSet() || setAutoSpacingAfter.isSet()) {
         ParagraphSpacing indentation = paragraph.ensureIndentation();
         if (setSpacingBefore.isSet()) {
            // Each spacing value is divided by 1440 like the indent, so 360 becomes 0.25.
            indentation.setSpaceBeforePoints((double)spacingBefore / (double)1440.0F);
         }

         if (setSpacingAfter.isSet()) {
            indentation.setSpaceAfterPoints((double)spacingAfter / (double)1440.0F);
         }

         if (setAutoSpacingBefore.isSet()) {
            indentation.setSpaceBeforeLines((double)autoSpacingBefore / (double)1440.0F);
         }

         if (setAutoSpacingAfter.isSet()) {
            indentation.setSpaceAfterLines((double)autoSpacingAfter / (double)1440.0F);
         }
      }

      if (setListStyle.isSet()) {
         ListFormat list = (ListFormat)paragraph.ensureNumbering();
         MutableString listStyleName = cellHolder.getAsText();
         // A non-empty name detaches the list and links it to the first numbering whose format
         // value equals the name. With no match the levels stay as they were, and the outline
         // level is reset to 0 either way.
         if (!ArchiveCodec.isEmptyString(listStyleName)) {
            list.setDetached(true);
            ArrayValue numberings = context.getNumberings();
            int count = ArchiveCodec.countItems(numberings);

            for(int i = 0; i < count; ++i) {
               ListLevels listLevels = (ListLevels)ArchiveCodec.itemAt2(numberings, i);
               if (ArchiveCodec.isEqualValue(((ListLevelFormat)listLevels.getFormat()).format.getValue(), listStyleName)) {
                  list.setLevels(listLevels, true);
                  break;
               }
            }

            paragraph.setOutlineLevel(0);
         } else {
            // An empty name keeps the list attached.
            list.setDetached(false);
         }
      }

      // The holder is created for every call, so it is released whether or not a list style was
      // read.
      if (cellHolder != null) {
         cellHolder.release();
      }

      // Line spacing is applied only when both the value and its rule were read; any other rule
      // leaves the spacing object created but untouched.
      if (setLineSpacing.isSet() && setLineRule.isSet()) {
         ParaSpacing lineSpacingRef = paragraph.ensureLineSpacing();
         switch (lineRule) {
            case _dlrt_exact:
               // Exact and at-least values are in twentieths of a point, so 240 becomes 12.0; the
               // boolean is true for exact and false for at-least.
               lineSpacingRef.setLineSpacing((double)lineSpacing / 20.0, true);
               break;
            case _dlrt_atleast:
               lineSpacingRef.setLineSpacing((double)lineSpacing / 20.0, false);
               break;
            case _dlrt_auto:
               // Auto spacing is counted in 240ths of a line: 360 gives a multiple of 1.5, and 240
               // gives single spacing.
               lineSpacingRef.setValues((double)1.0F * (double)lineSpacing / (double)240.0F, (double)0.0F);
               break;
            default:
               break;
         }
      }

      if (setCharBold.isSet()) {
         paragraph.setBold(charBold);
      }

      if (setCharItalic.isSet()) {
         paragraph.setItalic(charItalic);
      }

      if (setCharStrike.isSet()) {
         paragraph.setStrike(charStrike);
      }

      if (setCharSmallCaps.isSet()) {
         paragraph.setSmallCaps(charSmallCaps);
      }

      if (setCharUnderline.isSet()) {
         paragraph.setUnderline(charUnderline);
      }

      if (setCharKerning.isSet()) {
         paragraph.setKerning(charKerning);
      }

      if (setCharAllCaps.isSet()) {
         paragraph.setAllCaps(charAllCaps);
      }

      if (setCharHidden.isSet()) {
         paragraph.setHidden(charHidden);
      }

      if (hasBorderInfo) {
         BorderProperties top = (BorderProperties)borderTopValue.getCell();
         BorderProperties bottom = (BorderProperties)borderBottomValue.getCell();
         BorderProperties insideH = (BorderProperties)borderInsideHValue.getCell();
         BorderProperties insideV = (BorderProperties)borderInsideVValue.getCell();
         BorderProperties left = (BorderProperties)borderLeftValue.getCell();
         BorderProperties right = (BorderProperties)borderRightValue.getCell();
         // readBorders may report border data while every side is empty; the frame is created only
         // when at least one side exists.
         if (top != null || bottom != null || insideH != null || insideV != null || left != null || right != null) {
            BorderSet props = paragraph.ensureFrame();
            if (top != null) {
               Border topBorder = DrawingXmlUtil.createBorder(props, top);
               // The new Border and its source properties are released only after the setter has
               // been called, and the same order repeats for every side below.
               props.setTopBorder(topBorder);
               if (topBorder != null) {
                  topBorder.release();
               }

               if (top != null) {
                  top.release();
               }
            }

            if (bottom != null) {
               Border bottomBorder = DrawingXmlUtil.createBorder(props, bottom);
               props.setBottomBorder(bottomBorder);
               if (bottomBorder != null) {
                  bottomBorder.release();
               }

               if (bottom != null) {
                  bottom.release();
               }
            }

            if (insideH != null) {
               Border insideHBorder = DrawingXmlUtil.createBorder(props, insideH);
               props.setInsideH(insideHBorder);
               if (insideHBorder != null) {
                  insideHBorder.release();
               }

               if (insideH != null) {
                  insideH.release();
               }
            }

            if (insideV != null) {
               Border insideVBorder = DrawingXmlUtil.createBorder(props, insideV);
               props.setInsideV(insideVBorder);
               if (insideVBorder != null) {
                  insideVBorder.release();
               }

               if (insideV != null) {
                  insideV.release();
               }
            }

            if (left != null) {
               Border leftBorder = DrawingXmlUtil.createBorder(props, left);
               props.setLeft(leftBorder);
               if (leftBorder != null) {
                  leftBorder.release();
               }

               if (left != null) {
                  left.release();
               }
            }

            if (right != null) {
               Border rightBorder = DrawingXmlUtil.createBorder(props, right);
               props.setRight(rightBorder);
               if (rightBorder != null) {
                  rightBorder.release();
               }

               if (right != null) {
                  right.release();
               }
            }
         }
      }

      // All six holders are released whether or not any border was applied.
      if (borderTopValue != null) {
         borderTopValue.release();
      }

      if (borderBottomValue != null) {
         borderBottomValue.release();
      }

      if (borderInsideHValue != null) {
         borderInsideHValue.release();
      }

      if (borderInsideVValue != null) {
         borderInsideVValue.release();
      }

      if (borderLeftValue != null) {
         borderLeftValue.release();
      }

      if (borderRightValue != null) {
         borderRightValue.release();
      }

      // Built only when readBorder reports data; otherwise the starting values above go unused.
      if (hasBorderInfo2) {
         paragraph.setBorderInfo(new CellBorders(borderColor.getValue(), borderShadowColor.getValue(), cellShading.isSet(), shadow.isSet(), borderStyle.getValue()));
      }

      if (tabsValue != null) {
         NumericSeries2 tabsList = paragraph.ensureBorders();
         MutableString pos = tabsValue.getTextValue();
         CellHolder attr = new CellHolder();
         int count = ArchiveCodec.countItems((ArrayValue)tabsValue.children);

         for(int i = 0; i < count; ++i) {
            // Each child is read as a tab stop from its val, pos and leader attributes, reusing
            // one holder that is detached after each read.
            Element tab = (Element)ArchiveCodec.itemAt2(tabsValue.children, i);
            tab.readAttribute(pos, "val", attr);
            MutableString valueValue = attr.detachAsText();
            tab.readAttribute(pos, "pos", attr);
            MutableString posValue = attr.detachAsText();
            tab.readAttribute(pos, "leader", attr);
            MutableString leaderValue = attr.detachAsText();
            // The position is cut to a short before scaling, so 1440 becomes 1.0 and values
            // outside the short range wrap.
            short posInt = (short)posValue.toInt();
            double posDouble = (double)posInt / (double)1440.0F;
            // An unrecognised val keeps left alignment, and an unknown or absent leader keeps
            // none.
            FillEnums.TabAlignment align2 = FillEnums.TabAlignment._tst_left;
            FillEnums.TabLeader leader = FillEnums.TabLeader._tslt_none;
            boolean del = false;
            if (ArchiveCodec.equalsText(valueValue, "left")) {
               align2 = FillEnums.TabAlignment._tst_left;
            } else if (ArchiveCodec.equalsText(valueValue, "center")) {
               align2 = FillEnums.TabAlignment._tst_center;
            } else if (ArchiveCodec.equalsText(valueValue, "right")) {
               align2 = FillEnums.TabAlignment._tst_right;
            } else if (ArchiveCodec.equalsText(valueValue, "decimal")) {
               align2 = FillEnums.TabAlignment._tst_decimal;
            } else if (ArchiveCodec.equalsText(valueValue, "bar")) {
               align2 = FillEnums.TabAlignment._tst_bar;
            } else if (ArchiveCodec.equalsText(valueValue, "clear")) {
               del = true;
            }

            if (leaderValue != null) {
               if (ArchiveCodec.equalsText(leaderValue, "dot")) {
                  leader = FillEnums.TabLeader._tslt_dots;
               } else if (ArchiveCodec.equalsText(leaderValue, "hyphen")) {
                  leader = FillEnums.TabLeader._tslt_dashes;
               } else if (ArchiveCodec.equalsText(leaderValue, "underscore")) {
                  leader = FillEnums.TabLeader._tslt_line;
               }
            }

            if (valueValue != null) {
               valueValue.release();
            }

            if (posValue != null) {
               posValue.release();
            }

            if (leaderValue != null) {
               leaderValue.release();
            }

            // A clear entry is passed with its position alone, without alignment or leader.
            if (del) {
               tabsList.addValue(posDouble);
            } else {
               tabsList.addValue(posDouble, align2, leader);
            }
         }

         if (attr != null) {
            attr.release();
         }

         // pos is shared by every attribute read in the loop and is released only after it.
         if (pos != null) {
            pos.release();
         }
      }

      if (alignValue != null) {
         FillEnums.ParagraphAlignmentType alignType = parseTextAlignment(alignValue);
         paragraph.addTabs(alignType);
      }

      FrameProperties frame = pPr.getFrame();
      if (frame != null) {
         FrameInfo frameInfo = new FrameInfo();
         frameInfo.setAnchorLock(frame.isAnchorLock());
         frameInfo.setDropCap(parseDropCapType(frame.getDropCap()));
         // All frame lengths are twips divided by 1440, like the paragraph values above.
         frameInfo.setHeight((double)frame.getHeight() / (double)1440.0F);
         frameInfo.setHorizontalAnchor(parseHorzPositionRelativeTo(frame.getHorizontalAnchor()));
         frameInfo.setHeightRule(parseHeightRule(frame.getHeightRule()));
         frameInfo.setHorizontalSpace((double)frame.getHorizontalSpace() / (double)1440.0F);
         frameInfo.setLines(frame.getLines());
         frameInfo.setVerticalAnchor(parseVertPositionRelativeTo(frame.getVerticalAnchor()));
         frameInfo.setVerticalSpace((double)frame.getVerticalSpace() / (double)1440.0F);
         // width starts at 0, so a frame that writes no width gets 0.0; the return value of
         // writeWidth becomes the drop width.
         ShortHolder width = new ShortHolder((short)0);
         frameInfo.setDropWidth(frame.writeWidth(width));
         frameInfo.setWidth((double)width.getValue() / (double)1440.0F);
         frameInfo.setWrap(parseWrapType(frame.getWrap()));
         frameInfo.setXPosition((double)frame.getXPosition() / (double)1440.0F);
         frameInfo.setXAlignment(parseHorzPositionAlign(frame.getXAlignment()));
         frameInfo.setYPosition((double)frame.getYPosition() / (double)1440.0F);
         frameInfo.setYAlignment(parseVertPositionAlign(frame.getYAlignment()));
         paragraph.setFrameInfo(frameInfo);
      }

   }

   /**
    * A style with no numbering part leaves the paragraph unchanged.
    */
   public static void applyParagraphStyle(ConvertContext context, DocumentEditor doc, SectionProps styleProps, ParagraphProps paragraph) {
      NumberingDoc pPr = styleProps.getNumbering();
      if (pPr != null) {
         applyParagraphProperties(context, doc, pPr, paragraph);
      }

   }

   /**
    * Only children matching tblStylePr are used, and their type attribute selects one of twelve
    * conditional formats. An unknown type creates nothing and its properties are skipped; a
    * repeated type calls the same setter again.
    */
   public static void applyTableStyles(ConvertContext context, DocumentEditor doc, SectionProps section, FrameProps frame) {
      Element root = section.element;
      MutableString type = root.getTextValue();
      NodeList tblStylePrList = root.getChildren();
      CellHolder value = new CellHolder();
      int count = ArchiveCodec.countItems((ArrayValue)tblStylePrList);

      for(int i = 0; i < count; ++i) {
         Element tblStylePr = (Element)ArchiveCodec.itemAt2(tblStylePrList, i);
         if (((PathPattern)tblStylePr).matchesPath(type, "tblStylePr")) {
            ElementCursor2 prop = null;
            // One holder is reused for every child and released once after the loop.
            tblStylePr.readAttribute(type, "type", value);
            MutableString typeValue = value.detachAsText();
            if (ArchiveCodec.equalsText(typeValue, "band1Horz")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_odd_h_band);
               frame.setOddHorzBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band1Vert")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_odd_v_band);
               frame.setOddVertBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band2Horz")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_even_h_band);
               frame.setEvenHorzBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band2Vert")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_even_v_band);
               frame.setEvenVertBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "firstCol")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_col);
               frame.setFirstCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "firstRow")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row);
               frame.setFirstRow(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "lastCol")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_col);
               frame.setLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "lastRow")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row);
               frame.setLastRow(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "neCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row_last_col);
               frame.setFirstRowLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "nwCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row_first_col);
               frame.setFirstRowFirstCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "seCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row_last_col);
               frame.setLastRowLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "swCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row_first_col);
               frame.setLastRowFirstCol(prop);
            }

            if (prop != null) {
               applyContainerProperties(context, doc, tblStylePr, prop);
            }

            if (typeValue != null) {
               typeValue.release();
            }
         }
      }

      if (value != null) {
         value.release();
      }

      if (type != null) {
         type.release();
      }

   }

   public static void applyTableCellProperties(ConvertContext context, DocumentEditor doc, SectionProps style, TableProps tableProps) {
      applyTableProperties(style, tableProps.getTableProps());
      // The frame props are handed to tableProps before applyTableStyles fills that same object.
      FrameProps frameProps = new FrameProps();
      tableProps.setFrameProps(frameProps);
      applyTableStyles(context, doc, style, frameProps);
      Element style0 = style.element;
      // Only the first w:trPr child is read, and the reader gets its element before read is
      // called.
      Element trPrNode = style0.getChild("w:trPr", 0);
      if (trPrNode != null) {
         RowPropertiesReader reader = new RowPropertiesReader((Element)null);
         reader.element = trPrNode;
         reader.read(false);
         tableProps.setRowProps(reader.getTableProps());
         if (reader != null) {
            reader.release();
         }
      }

      // Only the first w:tcPr child is read, set on the reader before read as with the row
      // properties.
      Element tcPrNode = style0.getChild("w:tcPr", 0);
      if (tcPrNode != null) {
         CellPropertiesReader reader = new CellPropertiesReader((Element)null);
         reader.element = tcPrNode;
         reader.read(false);
         tableProps.setCellProps(reader.getCellProps());
         if (reader != null) {
            reader.release();
         }
      }

   }

   /**
    * The order is fixed: document defaults and section properties come first, and styles are
    * imported last.
    */
   public static void applyAllProperties(ConvertContext context, DocumentEditor doc, ShapeSelectionState selection) {
      applyDocumentDefaults(context, doc);
      applySectionProps(context, doc);
      applyPadding(context, doc, selection);
      importEvenOddHeaders(context, doc, selection);
      importTrackRevisions(context, doc, selection);
      importNumberingDefinitions(context, doc, selection);
      importStyles(context, doc);
   }

   public static void applyChildRuns(ConvertContext context, DocumentEditor doc, DocumentEditor2 root, NodeList commentMarkers, NodeList comments) {
      int count = root.getCount();

      for(int i = 0; i < count; ++i) {
         // Every child must be a Paragraph2 or the cast throws; only DataCell and Schedule
         // children are processed, and the rest are skipped.
         Paragraph2 child = (Paragraph2)root.getChildAt(i);
         if (child instanceof DataCell) {
            applyParagraphRuns(context, doc, (DataCell)child, commentMarkers, comments);
         } else if (child instanceof Schedule) {
            attachCommentsInBlocks(context, doc, (Schedule)child, commentMarkers, comments);
         }
      }

   }

   public static void applyParagraphRuns(ConvertContext context, DocumentEditor doc, DataCell paragraph, NodeList commentMarkers, NodeList comments) {
      int offsetBase = paragraph.getStartOffset();
      Paragraph paraNode = (Paragraph)paragraph.paragraph;
      int count = paraNode.getChildCount();
      int offsetInLine = 0;

      for(int j = 0; j < count; ++j) {
         ContentNode childNode = paraNode.getChild(j);
         if (childNode instanceof OffsetMarker) {
            // A hidden marker opens a new comment and records it, while a visible marker only
            // completes a comment recorded earlier in these lists, so the hidden one has to be met
            // first.
            if (!((OffsetMarker)childNode).hidden) {
               int k = ArchiveCodec.countItems((ArrayValue)commentMarkers);

               // Pair this marker with the comment opened by the marker of the same id.
               for(int i = 0; i < k; ++i) {
                  OffsetMarker marker = (OffsetMarker)ArchiveCodec.itemAt2(commentMarkers, i);
                  // Matching is on the offset field, and the first recorded marker with that value
                  // wins; a visible marker with no recorded partner changes nothing.
                  if (((OffsetMarker)childNode).offset == marker.offset) {
                     // commentMarkers and comments are parallel lists, so index i of one belongs
                     // to index i of the other; the two appends below keep them in step, and
                     // appending to only one would pair markers with the wrong comment.
                     Comment2 range = (Comment2)ArchiveCodec.itemAt2(comments, i);
                     range.cursor = context.cursors.getCursorAt(offsetBase + offsetInLine);
                     range.startMarker = (OffsetMarker)childNode;
                     break;
                  }
               }
            } else {
               TextCursor pos = context.cursors.getCursorAt(offsetBase + offsetInLine);
               Comment2 comment = new Comment2(context, pos);
               comment.endMarker = (OffsetMarker)childNode;
               loadComment(context, doc, comment, ((OffsetMarker)childNode).offset);
               context.cursors.attachComment(comment);
               // These two appends have to stay together to keep both lists index-aligned.
               ArchiveCodec.appendItem(commentMarkers, childNode, true);
               ArchiveCodec.appendItem(comments, comment, true);
               // The cursor given to the new comment is released only after the comment has been
               // attached.
               if (pos != null) {
                  pos.release();
               }
            }
         } else if (childNode instanceof Run) {
            attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)childNode, offsetBase + offsetInLine);
         } else if (childNode instanceof RevisionGroup) {
            // All runs inside a revision group get the group's starting offset; the position is
            // not advanced per run within the group.
            NodeList runsNodeList = ((RevisionGroup)childNode).children;

            // The count is read again on every pass, so items added to the group during the loop
            // are visited too.
            for(int i = 0; i < ArchiveCodec.countItems((ArrayValue)runsNodeList); ++i) {
               ContentNode node = (ContentNode)ArchiveCodec.itemAt((ArrayValue)runsNodeList, i);
               if (node instanceof Run) {
                  attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)node, offsetBase + offsetInLine);
               } else if (node instanceof RevisionGroup) {
                  applyNestedRuns(context, doc, paragraph, commentMarkers, comments, (RevisionGroup)node, offsetBase + offsetInLine);
               }
            }
         }

         // Every child, markers included, moves the offset on by its own length; with lengths 3, 0
         // and 5 the third child starts at offsetBase + 3.
         offsetInLine += childNode.getLength();
      }

   }

   /**
    * Walks a revision group depth first, and every run at any depth gets the same offsetBase
    * passed in by the caller.
    */
   public static void applyNestedRuns(ConvertContext context, DocumentEditor doc, DataCell paragraph, NodeList commentMarkers, NodeList comments, RevisionGroup root, int offsetBase) {
      NodeList childList = root.children;

      for(int i = 0; i < ArchiveCodec.countItems((ArrayValue)childList); ++i) {
         ContentNode node = (ContentNode)ArchiveCodec.itemAt((ArrayValue)childList, i);
         if (node instanceof Run) {
            attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)node, offsetBase);
         } else if (node instanceof RevisionGroup) {
            applyNestedRuns(context, doc, paragraph, commentMarkers, comments, (RevisionGroup)node, offsetBase);
         }
      }

   }
}
