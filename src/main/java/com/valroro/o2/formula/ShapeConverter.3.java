package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// This file holds one section of the converter that maps document markup onto shape
// and paragraph models: watermarks, text runs, paragraph lists, numbering levels,
// picture relations, rotation and extents.
public class ShapeConverter extends ShapeBuilder {
   // Decodes the watermark identifier into the watermark type enum.
   public static void readWatermark(Element element, EngineObject shape) {
      TextEnums.WatermarkType wmType = TextEnums.WatermarkType._watermark_none;

      MutableString id = element.getAttributeValue("id");
      if (!ArchiveCodec.isEmptyString(id)) {
         // The image marker is tested first, so an id that contains both markers becomes an image
         // watermark. An empty id, or an id with neither marker, leaves the type as none.
         if (ArchiveCodec.indexOfText(id, "WordPictureWatermark") != -1) {
            wmType = TextEnums.WatermarkType._watermark_image;
         } else if (ArchiveCodec.indexOfText(id, "PowerPlusWaterMarkObject") != -1) {
            wmType = TextEnums.WatermarkType._watermark_text;
         }
      }

      if (id != null) {
         id.release();
      }

      shape.setWatermarkType(wmType);
   }

   // addTextRuns
   // copies the text of the a:t children of an element to a text run. The element should be a:r.
   public static void addTextRuns(Element element, TextRun2 run) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);
      int position = 0;

      for (int i = 0; i < count; ++i) {
         Element child = (Element) (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:t")) {
            MutableString text = child.getValue(true);
            run.insertText(position, text);
            // Each a:t text is inserted at the end of what is already in the run, so the pieces
            // keep their document order.
            position = position + ArchiveCodec.lengthOf(text);
            if (text != null) {
               text.release();
            }
         }
      }
   }

   // applyImageRelation
   // applies the image relationship to the shape.
   public static void applyImageRelation(SheetObject shape, MutableString rId, DocumentEditor editor, ShapeSelectionState selection) {
      CellHolder holder = new CellHolder();
      // Nothing is loaded when no entry index is available for the editor.
      if (selection.findEntryIndex(editor, holder)) {
         EntryIndex index = (EntryIndex) holder.detachCell();

         shape.type = AttributeUtil.parseImageType(rId);

         // The relation target is used both for the image type and for the archive path. If no key
         // can be made, the path is just "word/".
         TextBuilder path = ArchiveCodec.makeKeyOrNull(rId, false);
         if (path == null) {
            path = new TextBuilder();
         }

         ArchiveCodec.prefixWith(path, new MutableString("word/"));

         ZipEntry2 entry = index.findEntryByPath(path);
         // When no archive entry matches the path, the shape keeps its current formula.
         if (entry != null) {
            BytesValue content = ZipArchives.extractEntry(entry);
            shape.setFormula(content);
            if (content != null) {
               content.release();
            }
         }

         if (path != null) {
            path.release();
         }
      }

      if (holder != null) {
         holder.release();
      }
   }

   // applyPictureRelation
   // loads the picture from the relationship.
   public static void applyPictureRelation(SheetObject shape, MutableString rId, Section section, ShapeSelectionState selection) {
      CellHolder holder = new CellHolder();
      if (selection.writeSourceId(section.headerFooters, holder)) {
         RelationshipRegistrar relationships = (RelationshipRegistrar) holder.detachCell();
         // The relation target, not the id, is passed on as rId, so applyImageRelation derives the
         // type and path from the target.
         MutableString relationPath = relationships.getTarget(rId);
         applyImageRelation(shape, relationPath, section.headerFooters, selection);
      }

      if (holder != null) {
         holder.release();
      }
   }

   // convertParagraphs
   // Converts paragraphs into the text engine paragraphs.
   public static void convertParagraphs(CellHolder holder, ParagraphContainer container, ShapeSelectionState selection, boolean flag) {
      Document2 doc = (Document2) holder.getCell();

      int count = container.getChildCount();

      for (int i = 0; i < count; ++i) {
         NodeAdapter node = container.childAt(i);
         if (node instanceof Paragraph) {
            Paragraph srcParagraph = (Paragraph) node;
            NumberingDoc para = srcParagraph.getProperties();

            DataCell paragraph = null;

            // inside a field the paragraph goes into the field result, except an empty paragraph under a TOC field.
            if (!ArchiveCodec.isEmptyElements((ArrayValue) selection.fieldStack)) {
               ComplexField field = (ComplexField) ArchiveCodec.lastEntry(selection.fieldStack);
               // Inside a field, the paragraph goes into the innermost field's result run. An
               // empty paragraph under a TOC field, or a field with no result run, falls through
               // to the document body.
               if (field.getFieldType() != TextEnums.FieldType._ft_toc || !srcParagraph.isEmpty()) {
                  if (field.resultRun != null) {
                     paragraph = field.resultRun.newLineAt(Integer.MAX_VALUE);
                  }
               }
            }

            if (paragraph == null) {
               // Integer.MAX_VALUE as the index appends at the end.
               paragraph = doc.insertAt(Integer.MAX_VALUE);
            }

            paragraph.bindSource((Paragraph) node);

            convertParagraph(paragraph, srcParagraph, selection, flag);

            SectionProperties sectProps = para.getSectionProperties();
            // A paragraph with section properties closes the current section. It is un-numbered,
            // the section takes its content and properties, and a new container is appended. That
            // container is stored in the holder so later paragraphs, and the caller, continue in
            // it.
            if (sectProps.hasParent()) {
               if (paragraph != null) {
                  paragraph.setNumbered(false);
               }

               ((SectionPage) doc).setContent(srcParagraph);

               applyParagraphProperties((SectionPage) doc, sectProps, selection);

               Document2 editor = ((DocumentEditor3) doc.getOwner()).newContainer(Integer.MAX_VALUE);

               doc = editor;
               holder.setCell(doc);
            }
         } else if (node instanceof SectionContainerNode) {
            convertParagraphs(holder, ((SectionContainerNode) node).childContainer, selection, flag);
            // The nested call may have started a new section through the holder, so doc is
            // reloaded from it before the next child.
            doc = (Document2) holder.getCell();
         } else if (node instanceof Table) {
            // A table gets a new paragraph appended at the end of the current section to hold it.
            convertTable(doc.buildParagraph(Integer.MAX_VALUE), (Table) node, selection);
         } else if (node instanceof ValueNode) {
            // not handled
         } else if (node instanceof PlainIndexNode) {
            // not handled
         }
      }
   }

   // convertRuns
   // Converts the paragraph content (multiple runs and break lines) to the text engine.
   public static void convertRuns(DocumentEditor editor, DocumentBodyNode bodyNode, DataCell docCell, Element element, Element docPr, Element levelPr, Element colorRef, Element shFill, Element prstStyle, Element pPr, double scale, ParagraphSpacing spacing, CharacterProperties cp) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      ParagraphSpacing currentSpacing = spacing;
      DataCell paragraphCell = docCell;

      for (int i = 0; i < count; ++i) {
         Element child = (Element) (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:r")) {
            // Runs are appended to the current piece, which changes after each a:br.
            TextRun2 textRun = paragraphCell.newLineAt(Integer.MAX_VALUE);
            CharacterProps style = textRun.getStyle5();
            CellHolder attrValue = new CellHolder();
            Element rPr = child.getChild("a:rPr", 0);

            applyFontStyle("b", attrValue, style, rPr, docPr, levelPr);
            applyFontStyle("i", attrValue, style, rPr, docPr, levelPr);
            applyFontStyle("u", attrValue, style, rPr, docPr, levelPr);

            ByteBuf color = new ByteBuf(255);

            boolean colorSet = false;
            if (rPr != null) {
               // Colour lookup order is run properties, then the paragraph defaults, then the
               // list-style level defaults, then the shape fill. The first source that yields a
               // colour wins.
               colorSet = ShapeBuilder.readColor(editor, rPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && docPr != null) {
               colorSet = ShapeBuilder.readColor(editor, docPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && levelPr != null) {
               colorSet = ShapeBuilder.readColor(editor, levelPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && shFill != null) {
               colorSet = ShapeBuilder.readFillColor(editor, shFill, null, colorRef, color, bodyNode);
            }

            style.setHighlight(color.getValue());

            boolean sizeFound = false;
            if (rPr != null) {
               // Size uses the same run, paragraph, level fallback order, but with no shape-fill
               // step.
               sizeFound = rPr.readAttribute("sz", attrValue);
            }
            if (!sizeFound && docPr != null) {
               sizeFound = docPr.readAttribute("sz", attrValue);
            }
            if (!sizeFound && levelPr != null) {
               levelPr.readAttribute("sz", attrValue);
            }

            MutableString size = attrValue.detachAsText();
            if (size != null) {
               // size is a string representation of integer in pt * 100
               double fontsize = 1.0 * size.toInt() / 100;

               style.setFontSize(fontsize, scale);
               if (size != null) {
                  size.release();
               }
            }

            Element latin = null;
            if (rPr != null) {
               // Typeface lookup order is run properties, then the paragraph properties, then the
               // preset style.
               latin = rPr.getChild("a:latin", 0);
            }
            if (latin == null && pPr != null) {
               latin = pPr.getChild("a:latin", 0);
            }
            if (latin == null && prstStyle != null) {
               latin = prstStyle.getChild("a:latin", 0);
            }
            if (latin != null) {
               latin.readAttribute("typeface", attrValue);
               MutableString typeface = attrValue.detachAsText();
               if (typeface != null) {
                  style.setTypeface(typeface);
                  if (typeface != null) {
                     typeface.release();
                  }
               }
            }

            // copy the text
            addTextRuns(child, textRun);

            if (attrValue != null) {
               attrValue.release();
            }
         } else if (((PathPattern) child).equalsName("a:br")) {
            // line return
            // set the space after the current piece to zero
            currentSpacing.setSpaceAfter(0.0);

            // split the paragraph so the text after the break line goes into a new piece with its own spacing.
            paragraphCell = paragraphCell.splitAt(paragraphCell.getStart() + paragraphCell.getLength(), null);
            CharacterProperties paraProps = (CharacterProperties) (CharacterProperties) paragraphCell.getFormat();
            currentSpacing = paraProps.getSpacing();

            // set the space before the new piece to zero
            currentSpacing.setSpaceBefore(0.0);
         }
      }
   }

   // convertTextBoxParagraphs
   // convert from the text box paragraph node to the text engine paragraph.
   public static void convertTextBoxParagraphs(DocumentEditor editor, DocumentBodyNode bodyNode, SectionPage section, Element element, Element lstStyle, Element colorRef, Element prstStyle, Element shFill, double scale) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element child = (Element) (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:p")) {
            DataCell paragraph = section.insertAt(Integer.MAX_VALUE);
            Paragraph3 para = paragraph.getFormat();
            CharacterProperties cp = (CharacterProperties) (CharacterProperties) para;

            ParagraphSpacing spacing = para.getSpacing();

            // set the paragraph space after to zero
            spacing.setSpaceAfter(0.0);

            Element docPr = null;
            int lvl = 0;

            Element pPr = child.getChild("a:pPr", 0);
            if (pPr != null) {
               docPr = pPr.getChild("a:defRPr", 0);

               // The lvl attribute chooses which level of lstStyle supplies the level defaults. It
               // starts at 0 when there is no a:pPr.
               lvl = AttributeUtil.getIntAttributeDefault(pPr, "lvl");

               // see if we have a bullet set.
               BulletDetector bullet = new BulletDetector();
               bullet.readBullet(pPr);
               ShapeBuilder.applyBullet(bullet, para);
               if (bullet != null) {
                  bullet.release();
               }
            }

            // The level's defRPr is the third source in the run-formatting fallback, after the run
            // and paragraph properties.
            Element detail = AttributeUtil.getLevelPPr(lstStyle, lvl);

            Element levelPr = null;
            if (detail != null) {
               levelPr = detail.getChild("a:defRPr", 0);
            }

            convertRuns(editor, bodyNode, paragraph, child, docPr, levelPr, colorRef, shFill, prstStyle, pPr, scale, spacing, cp);
         }
      }
   }

   // convertNumbering
   // Converts the numbering levels.
   public static void convertNumbering(DocumentEditor editor, ListLevels nLevels, NumberingLevel abstractNum) {
      NumberingDefinition numLevel = new NumberingDefinition(abstractNum);
      numLevel.part = abstractNum.getDocument().loadPart(abstractNum.getPartName(), true);

      Element abstractNumElement = numLevel.part.getRoot();
      nLevels.setDefinition(numLevel);

      MutableString string = abstractNumElement.getPrefix();
      NodeList children = abstractNumElement.getChildren();
      CellHolder pStringIDPointer = new CellHolder();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element containedElem = (Element) (Element) ArchiveCodec.itemAt2(children, i);
         // lvl children are matched using the root element's prefix, and their ilvl gives the slot
         // in nLevels they fill.
         if (((PathPattern) containedElem).matchesPath(string, "lvl")) {
            containedElem.readAttribute(string, "ilvl", pStringIDPointer);

            MutableString pStringID = pStringIDPointer.detachAsText();

            int index = pStringID.toInt();

            ListLevel listLevel = new ListLevel();
            convertListLevel(editor, listLevel, containedElem);
            nLevels.setLevel(index, listLevel);

            if (listLevel != null) {
               listLevel.release();
            }

            if (pStringID != null) {
               pStringID.release();
            }
         }
      }

      if (pStringIDPointer != null) {
         pStringIDPointer.release();
      }
      if (string != null) {
         string.release();
      }
      // The local reference is released only after setDefinition has been given numLevel.
      if (numLevel != null) {
         numLevel.release();
      }
   }

   /* example of a list level
    *
    * <w:numFmt w:val="custom"/>
    * <w:suff w:val="space"/>
    * <w:start w:val="1"/>
    * <w:lvlText w:val="%1"/>
    * <w:lvlJc w:val="left"/>
    * <w:pPr>
    *   <w:ind w:left="720" w:hanging="432" />
    * </w:pPr>
    * <w:rPr>
    *   <w:rStyle w:val="32" />
    *   <w:rFonts w:ascii="Garamond" w:h-ansi="Garamond" w:cs="Courier New" />
    *   <wx:font wx:val="Garamond" />
    *   <w:sz w:val="48" />
    *   <w:sz-cs w:val="24" />
    * </w:rPr>
    */
   // convertListLevel
   public static void convertListLevel(DocumentEditor editor, ListLevel listLevel, Element lvl) {
      MutableString string = lvl.getPrefix();
      CellHolder holder = new CellHolder();

      // w/w14:numFmt
      Element numFmt = AttributeUtil.findChild(lvl, "w:numFmt", "w14");
      if (numFmt != null) {
         numFmt.readAttribute(string, "val", holder);
         MutableString value = holder.detachAsText();
         // For a "custom" format, the format attribute replaces the value when it is present.
         // Without it, "custom" itself goes to parseNumberFormat.
         if (ArchiveCodec.equalsText(value, "custom")) {
            // read the format to get the real value.
            if (numFmt.readAttribute(string, "format", holder)) {
               MutableString customValue = holder.detachAsText();
               if (value != null) {
                  value.release();
               }

               value = customValue;
            }
         }

         listLevel.setListType(parseNumberFormat(value));

         if (value != null) {
            value.release();
         }
      }

      // read w/w14:start
      // read w/w14:lvlText
      // read w/w14:lvlJc
      NodeList children = lvl.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element child = (Element) (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).matchesPath(string, "start")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            int startAt = value.toInt();

            listLevel.setStartAt(startAt);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "numFmt")) {
            // already handled above.
         } else if (((PathPattern) child).matchesPath(string, "lvlText")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();

            listLevel.setBorder(value);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "lvlJc")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            AnimationTypes.Alignment alignment = parseJustification(value);

            listLevel.setAlignment(alignment);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "pPr")) {
            Element indent = child.getChild(string, "ind", 0);
            if (indent != null) {
               if (indent.readAttribute(string, "left", holder)) {
                  MutableString value = holder.detachAsText();
                  // Indents are in twips, 1440 per inch, so left 720 gives 0.5 inch. The short
                  // cast keeps only 16 bits, so values above 32767 wrap.
                  short indentTwips = (short) value.toInt();
                  double indentInch = indentTwips / 1440.0;

                  listLevel.setLeftIndent(indentInch);
                  if (value != null) {
                     value.release();
                  }
               }

               if (indent.readAttribute(string, "hanging", holder)) {
                  MutableString value = holder.detachAsText();
                  short hangingTwips = (short) value.toInt();
                  double hangingInch = hangingTwips / 1440.0;

                  // A hanging indent is stored as a negative first-line indent. For example,
                  // hanging 432 gives -0.3 inch.
                  listLevel.setFirstLineIndent(-hangingInch);
                  if (value != null) {
                     value.release();
                  }
               }
            }

            Element tabs = child.getChild(string, "tabs", 0);
            if (tabs != null) {
               // Only the first tab child is read. Any existing tab stops are cleared and replaced
               // by one left stop at its pos, so 720 gives a single stop at 0.5 inch.
               if (tabs.getChild(string, "tab", 0).readAttribute(string, "pos", holder)) {
                  MutableString value = holder.detachAsText();

                  short indentTwips = (short) value.toInt();
                  double indentInch = indentTwips / 1440.0;

                  NumericSeries2 tabStopList = listLevel.getTabStops();
                  tabStopList.clear();

                  tabStopList.addTabStop(indentInch, TextEnums.TabStopType._tst_left, TextEnums.TabStopLeader._tslt_none);

                  if (value != null) {
                     value.release();
                  }
               }
            }
         } else if (((PathPattern) child).matchesPath(string, "rPr")) {
            RunProperties runProperties = new RunProperties(null);
            runProperties.element = child;
            runProperties.load(false);

            CharacterProps style = new CharacterProps();
            applyRunProperties(runProperties, style);

            listLevel.setNumbering(style);

            if (style != null) {
               style.release();
            }
            if (runProperties != null) {
               runProperties.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "isLgl")) {
            // The presence of isLgl alone sets keep-lines; its val attribute is not read.
            listLevel.setKeepLines(true);
         } else if (((PathPattern) child).matchesPath(string, "lvlRestart")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            int level = value.toInt();

            listLevel.setIndent2(level);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "lvlPicBulletId")) {
            child.readAttribute(string, "val", holder);

            MutableString pStringIDPointer = holder.detachAsText();
            NamedValue imageEntry = editor.numbering2.findPictureBullet(pStringIDPointer);

            // A picture bullet is set only when the id is present and findPictureBullet finds an
            // entry for it.
            if ((pStringIDPointer != null) && (imageEntry != null)) {
               BulletPicture imageControl = new BulletPicture(editor, imageEntry.getName(), imageEntry.getValue());
               listLevel.setPictureBullet(imageControl);

               if (imageControl != null) {
                  imageControl.release();
               }
            }

            if (pStringIDPointer != null) {
               pStringIDPointer.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "suff")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            LayoutEnums.LevelSuffix trailing = parseTrailingCharacter(value);

            listLevel.setSuffix(trailing);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "pStyle")) {
            // ignore it
         }
      }

      if (holder != null) {
         holder.release();
      }
      if (string != null) {
         string.release();
      }
   }

   // convertRotationAndFlip
   // takes the element and convert the rotation and flip properties.
   public static void convertRotationAndFlip(ShapeWrapper shapeElement, Element element, EngineObject shape) {
      Element dstElement = DrawingXmlUtil.currentElement(shapeElement);
      boolean isDrawing = ((PathPattern) shapeElement.element).equalsName("w:drawing");
      if (isDrawing) {
         Element container = shapeElement.getAnchorElement();
         if (container == null) {
            container = shapeElement.getDrawingElement();
         }
         if (container != null) {
            Element spPr = shapeElement.getShapeProperties();
            if (spPr != null) {
               Element xfrm = spPr.getChild("a:xfrm", 0);
               if (xfrm != null) {
                  int rotAttr = xfrm.getIntAttribute("rot");
                  int rotClockwise = -1 == rotAttr ? 0 : rotAttr;
                  // The rot attribute is in 60000ths of a degree, and the integer division drops
                  // any fraction before conversion to radians. For example, rot 5400000 gives 90
                  // degrees, or about 1.5708 radians, and rot 5430000 also gives 90. A value of -1
                  // is treated as no rotation.
                  double rotRadians = 1.0 * (rotClockwise / 60000) / 360.0 * 6.28318530717958;
                  shape.setRotation(rotRadians);

                  boolean flipH = xfrm.getBoolAttribute("flipH", false);
                  boolean flipV = xfrm.getBoolAttribute("flipV", false);
                  shape.setFlipHorizontal(flipH);
                  shape.setFlipVertical(flipV);
               }
            }
         }
      } else {
         MutableString style = (element.getAttributeValue("style"));
         if (style != null) {
            // handle flip: x, y or both.
            MutableString string = DrawingXmlUtil.getStyleValue(new MutableString("flip"), (MutableString) style);
            if (string != null) {
               if (ArchiveCodec.equalsText(string, "x")) {
                  // The flip value is matched as a whole: "x", "y", or both axes in either order
                  // with or without a space. Any other text leaves both flips unchanged.
                  shape.setFlipHorizontal(true);
               } else if (ArchiveCodec.equalsText(string, "y")) {
                  shape.setFlipVertical(true);
               } else if (ArchiveCodec.equalsText(string, "xy") || ArchiveCodec.equalsText(string, "yx")) {
                  shape.setFlipHorizontal(true);
                  shape.setFlipVertical(true);
               } else if (ArchiveCodec.equalsText(string, "x y") || ArchiveCodec.equalsText(string, "y x")) {
                  shape.setFlipHorizontal(true);
                  shape.setFlipVertical(true);
               }

               if (string != null) {
                  string.release();
               }
            }

            // handle rotation, degree.
            string = DrawingXmlUtil.getStyleValue(new MutableString("rotation"), (MutableString) style);
            if (string != null) {
               double rotAttr = string.toDouble();

               if (ArchiveCodec.indexOfString2(string, new MutableString("fd")) != -1) {
                  // A value carrying the "fd" marker is in 60000ths of a degree and is scaled to
                  // degrees here, so 5400000 becomes 90. Without the marker the value is already
                  // in degrees.
                  rotAttr = rotAttr / 60000;
               }

               // 6.28318530717958 is 2π, so 90 degrees becomes about 1.5708 radians and 180
               // degrees about 3.1416.
               double rotRadians = rotAttr * 1.0 / 360.0 * 6.28318530717958;

               shape.setRotation(rotRadians);

               if (string != null) {
                  string.release();
               }
            }

            if (style != null) {
               style.release();
            }
         }
      }

      // dstElement was read on entry, before the anchor, drawing and property lookups, and is
      // written back into the wrapper here on both branches.
      shapeElement.element = dstElement;
   }

   // convertExtent
   // converts the size to inches.
   public static void convertExtent(ShapeWrapper group, PictureShape picture) {
      Element drawing = group.getDrawingElement();
      if (drawing != null) {
         Element extent = drawing.getChild("wp:extent", 0);
         // If the drawing has no wp:extent, the picture size is left unchanged.
         if (extent != null) {
            CellHolder holder = new CellHolder();

            extent.readAttribute("cx", holder);
            MutableString cx = holder.detachAsText();
            extent.readAttribute("cy", holder);
            MutableString cy = holder.detachAsText();

            // 914400 EMUs per inch, so cx 1828800 gives 2.0 inches.
            picture.setWidth(cx.toInt() / 914400.0);  // EMUs per inch
            picture.setHeight(cy.toInt() / 914400.0);

            if (cx != null) {
               cx.release();
            }
            if (cy != null) {
               cy.release();
            }
            if (holder != null) {
               holder.release();
            }
         }
      } else {
         // handle VML
         ByteBuf widthCell = new ByteBuf(0);
         ByteBuf heightCell = new ByteBuf(0);

         group.readSize(widthCell, heightCell);

         // Outside a drawing the size comes from VML, converted to twips. A short holds at most
         // 32767 twips, about 22.75 inches.
         short width = DrawingXmlUtil.toTwips(widthCell.getValue()); // twips
         short height = DrawingXmlUtil.toTwips(heightCell.getValue());

         // 1440 twips per inch, so 2880 gives 2.0 inches.
         picture.setWidth(width / 1440.0);  // twips per inch
         picture.setHeight(height / 1440.0);
      }
   }

}
