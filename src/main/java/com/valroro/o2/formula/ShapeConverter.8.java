package com.valroro.o2.formula;

/**
 * Converts DrawingML into the layout shape/cell model: shape properties, bounds,
 * fill/outline, text bodies, anchoring, and grouped children.
 */
public class ShapeConverter extends ShapeBuilder {
  /**
   * Splits text on ',' and ';' and passes each segment to parseFixedPoint, once per delimiter and
   * once more after the loop. So "1,2;3" gives three calls, a trailing segment without a delimiter
   * is still parsed, and empty text still produces the final call.
   */
  public static void writeSplitText(GradientFill property,
                                    com.valroro.text.MutableString text) {
    {
      int length = com.valroro.datetime.ArchiveCodec.lengthOf(text);
      com.valroro.text.TextBuilder segment = com.valroro.datetime.ArchiveCodec.newStringBuilder();
      for (int index = 0; index < length; index++) {
        char ch = com.valroro.datetime.ArchiveCodec.charAt2(text, index);
        // ',' and ';' end a segment
        if (ch != ',' && ch != ';') {
          // A null builder is replaced before use, so appends never go to null.
          if (segment == null) {
            segment = new com.valroro.text.TextBuilder();
          }
          com.valroro.datetime.ArchiveCodec.appendChar(segment, ch);
        } else {
          ShapeConverter.parseFixedPoint(property, segment);
          if (segment == null) {
            segment = new com.valroro.text.TextBuilder();
          }
          com.valroro.datetime.ArchiveCodec.appendEmpty(segment);
        }
      }
      ShapeConverter.parseFixedPoint(property, segment);
      if (segment != null) segment.release();
    }
  }

  /**
   * Images, embedded objects and object groups are left untouched. Every other kind loses its
   * fill, and only those with no watermark also get the solid outline style.
   */
  public static void resetShapeOutline(DiagramShape2 property) {
    {
      switch (property.getKind()) {
        case st_image:
        case st_documentobject:
        case st_objectgroup:
          break;
        default:
          if (property.getWatermarkKind() == FieldEnums.WatermarkKind._watermark_none) {
            property.setFilled(false);
            property.applyStyle(0xff, 0.75d,
                com.valroro.datetime.Constants.LineStyle._ls_solid);
            break;
          }
          property.setFilled(false);
          break;
      }
    }
  }

  /**
   * The node's parent style is set from the wrapper's shape properties before applyShapeContent
   * runs. All four temporaries are released afterwards.
   */
  public static void convertShape(DiagramShape2 property,
                                  ShapeWrapper wrapper, ShapeSelectionState state) {
    {
      DocumentEditor editor = ((DocumentEditor) state.document);
      DocumentBodyNode bodyNode = new DocumentBodyNode(editor);
      com.valroro.datetime.CellHolder fillHolder = new com.valroro.datetime.CellHolder();
      com.valroro.datetime.CellHolder lineHolder = new com.valroro.datetime.CellHolder();
      com.valroro.datetime.Element shapeProperties = wrapper.getShapeProperties();
      ShapeNode node = new ShapeNode();
      node.setParentStyle(shapeProperties);
      ShapeBuilder.applyShapeContent(editor, property, node, fillHolder, lineHolder, bodyNode);
      if (bodyNode != null) bodyNode.release();
      if (fillHolder != null) fillHolder.release();
      if (lineHolder != null) lineHolder.release();
      if (node != null) node.release();
    }
  }

  /**
   * Only non-"w:drawing" elements go through the v:textbox and v:textpath handling.
   * applyBodyProperties runs for every non-null element and leaves box.element replaced by its
   * resolved parent.
   */
  public static void convertTextBox(DiagramShape2 property,
                                    ShapeWrapper box, ShapeSelectionState parser,
                                    Section section) {
    {
      MarginItem margins = property.getTextMarginItem();
      if ((box.element) != null) {
        {
          TextBodyProperties bodyProps = property.getTextBodyProps();
          if (!((com.valroro.datetime.PathPattern) box.element).equalsName("w:drawing")) {
            com.valroro.datetime.Element vmlShape = DrawingXmlUtil.getVmlShape(box);
            if (vmlShape != null) {
              com.valroro.datetime.Element textBox = vmlShape.getChild("v:textbox", 0);
              if (textBox != null) {
                com.valroro.datetime.Element content = textBox.getChild("w:txbxContent", 0);
                if (content != null) {
                  // The layout is applied first and the inset afterwards, so inset values are
                  // written last.
                  ShapeConverter.applyTextBoxLayout(bodyProps, margins, box, content, parser);
                  com.valroro.text.MutableString inset = textBox.getAttributeValue("inset");
                  if (!com.valroro.datetime.ArchiveCodec.isEmptyString(inset)) {
                    ShapeConverter.applyTextInset(bodyProps, margins, inset);
                  }
                  if (inset != null) inset.release();
                  TextParagraph paragraphContent = margins.getContent();
                  if (paragraphContent != null) {
                    SectionPage page = paragraphContent.getPage(0);
                    if (page != null) {
                      for (int index = 0; index < page.getBorderCount(); index++) {
                        LayoutNode2 block = page.getBlock(0);
                        if (block instanceof DataCell) {
                          CharacterProps charStyle = ((DataCell) block).findPrimaryLink();
                          // The highlight comes from the shape style's font reference only in
                          // these cases: flag bit 8 of the run style is clear, the font reference
                          // has exactly one child, and the section has headerFooters to resolve
                          // the color against.
                          if (charStyle != null && (charStyle.getFlagBits() & 8) == 0) {
                            com.valroro.datetime.Element shapeStyle = box.getShapeStyle();
                            if (shapeStyle != null) {
                              com.valroro.datetime.Element fontRef = shapeStyle.getChild("a:fontRef", 0);
                              if (fontRef.getChildCount() == 1) {
                                com.valroro.datetime.Element colorElement = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec
                                    .itemAt2(fontRef.getChildren(), 0);
                                if (section.headerFooters != null) {
                                  ShapeLayout colorContext = new DocumentBodyNode(section.headerFooters);
                                  charStyle.setHighlight(ShapeBuilder.resolveColorElement(colorElement,
                                      (com.valroro.datetime.Element) null, colorContext));
                                  if (colorContext != null) colorContext.release();
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              com.valroro.datetime.Element textPath = vmlShape.getChild("v:textpath", 0);
              if (textPath != null) {
                ShapeConverter.applyTextStyle(property.getTextStyle(), bodyProps, margins, box,
                    textPath, parser);
              }
            }
          }
          ShapeConverter.applyBodyProperties(bodyProps, box);
        }
      }
      if (margins != null) margins.release();
    }
  }

  /**
   * Offsets and size are converted from twips at 1440 per inch. Bounds are left, top, left plus
   * width, and top plus height. Example: a left of 1440 and a width of 2880 twips give left 1.0
   * and right 3.0. Without an anchor both offsets are 0.
   */
  public static void setShapeBounds(DiagramShape2 parser,
                                    ElementCursor cursor) {
    {
      // Offsets and sizes are in twips; bounds are in inches
      double left = 0d;
      AnchorShape anchor = cursor.shape.getAnchorShape();
      double top;
      if (anchor != null) {
        if (anchor.leftOffset != null && anchor.leftOffset.valueHolder != null) {
          left = (DrawingXmlUtil.parseTwips(anchor.leftOffset.valueHolder.node.getText()) / 1440d);
        } else {
          left = 0d;
        }
        // The top edge is read from the anchor's rightOffset.
        if (anchor.rightOffset != null && anchor.rightOffset.valueHolder != null) {
          top = (DrawingXmlUtil.parseTwips(anchor.rightOffset.valueHolder.node.getText()) / 1440d);
        } else {
          top = 0d;
        }
      } else {
        top = 0d;
      }
      com.valroro.text.ByteBuf width = new com.valroro.text.ByteBuf(0);
      com.valroro.text.ByteBuf height = new com.valroro.text.ByteBuf(0);
      cursor.shape.readSize(width, height);
      parser.setBoundsAndRefresh(left, top, (DrawingXmlUtil.parseTwips(width
          .getValue()) / 1440d + left), (top + DrawingXmlUtil.parseTwips(height
          .getValue()) / 1440d));
    }
  }

  public static void applyPictureCrop(PictureShape2 picture,
                                      ShapeWrapper wrapper) {
    {
      com.valroro.datetime.Element blipFill = wrapper.getBlipFill();
      if (blipFill != null) {
        ShapeBuilder.applyCropRect(picture, blipFill);
      }
    }
  }

  public static void convertPicture(PictureShape2 transform,
                                    ShapeWrapper parser, ShapeSelectionState parseTransform) {
    {
      com.valroro.datetime.Element picElement = parser.getPicElement();
      if (picElement != null) {
        {
          ShapeNode node = new ShapeNode();
          node.setElement(picElement);
          DocumentEditor editor = ((DocumentEditor) parseTransform.document);
          DocumentBodyNode bodyNode = new DocumentBodyNode(editor);
          ShapeBuilder.applyPictureContent(editor, bodyNode, transform, node,
              new com.valroro.text.MutableString("pic"));
          if (node != null) node.release();
          if (bodyNode != null) bodyNode.release();
        }
      }
    }
  }

  /**
   * Shape properties are always attempted. applyShapeProperties and convertShape run only when a
   * shape element exists, and convertShape only for DiagramShape2.
   */
  public static void convertDrawingObject(EngineObject shape,
                                          ShapeWrapper parser, Section header, ShapeSelectionState parser1) {
    {
      ShapeConverter.convertShapeProperties(shape, parser, parser1);
      if ((parser.getShapeElement()) != null) {
        ShapeConverter.applyShapeProperties(shape, parser, header, parser1);
        if (shape instanceof DiagramShape2) {
          ShapeConverter.convertShape((DiagramShape2) shape, parser, parser1);
        }
      }
    }
  }

  public static void convertShapeProperties(EngineObject obj,
                                            ShapeWrapper wrapper, ShapeSelectionState state) {
    {
      com.valroro.datetime.Element shapeElement = wrapper.getShapeElement();
      if (shapeElement != null) {
        {
          // Shape types are registered even when obj is null.
          ShapeConverter.registerShapeTypes(shapeElement, state);
          if (obj != null) {
            {
              ShapeConverter.convertRotationAndFlip(wrapper, shapeElement, obj);
              // applyBounds runs only when readShapeBounds returns false.
              if ((!ShapeConverter.readShapeBounds(obj, wrapper))!=false) {
                ShapeConverter.applyBounds(obj, wrapper);
              }
              if (obj instanceof ConnectorShape) {
                ShapeConverter.applyConnectorTransform(wrapper,
                    ((ConnectorShape) obj));
              }
              ShapeConverter.readWatermark(shapeElement, obj);
            }
          }
        }
      }
    }
  }

  public static void convertAnchoredShape(EngineObject shape,
                                          ElementCursor cursor, ShapeSelectionState parser) {
    {
      Section section = cursor.context.host.resolveSection();
      ShapeConverter.applyShapeProperties(shape, cursor.shape, section, parser);
    }
  }

  public static void convertGroup(ConnectorShape group, ShapeWrapper wrapper,
                                  com.valroro.datetime.Element groupElement, Section header, ShapeSelectionState state) {
    {
      ShapeConverter.convertShapeProperties(group, wrapper, state);
      com.valroro.datetime.Element parentElement = wrapper.element;
      // Children are numbered from the group's own index plus one. A child's wrapper may advance
      // the counter, since a nested group uses several numbers, and the next child continues from
      // where it stopped. Example: a group at 4 with two plain children numbers them 5 and 6 and
      // leaves the wrapper at 6. With no children the wrapper stays at 4.
      int groupIndex = wrapper.getGroupIndex() + 1;
      com.valroro.text.MutableString groupName = groupElement.getName();
      com.valroro.text.NodeList children = groupElement.getChildren();
      int childCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.BaseList) children);
      for (int index = 0; index < childCount; index++) {
        {
          com.valroro.datetime.Element childElement = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec.itemAt2(children,
              index);
          if (DrawingXmlUtil.isShapeElement(childElement)) {
            {
              EngineObject child;
              if (((com.valroro.datetime.PathPattern) childElement).equalsName(groupName, "group")) {
                child = new ConnectorShape(group, false);
              } else {
                com.valroro.text.MutableString shapeName = DrawingXmlUtil.readShapeName(childElement,
                    state.shapeTypes);
                // A missing shape name falls back to st_complex_shape. A picture element is always
                // st_image, whatever its name.
                FieldEnums.ShapeKind kind = (shapeName == null) ? FieldEnums.ShapeKind.st_complex_shape
                    : ShapeBuilder.toGeometryType(shapeName);
                if (DrawingXmlUtil.isPictureElement(childElement)) {
                  kind = FieldEnums.ShapeKind.st_image;
                }
                child = EngineObject.createEngineObject(kind, shapeName, group);
              }
              // createEngineObject may return null. That child is then skipped without using a
              // group index.
              if (child != null) {
                {
                  ShapeWrapper childWrapper = new ShapeWrapper(wrapper.container, false);
                  childWrapper.parentScope = wrapper.parentScope;
                  // The wrapper points at the parent element while the group index is set, and at
                  // the child element during conversion.
                  childWrapper.element = parentElement;
                  childWrapper.setGroupIndex(groupIndex);
                  // The child is added to the group before it is converted.
                  group.addChild(child);
                  childWrapper.element = childElement;
                  ShapeConverter.convertDrawingObject(child, childWrapper, header, state);
                  groupIndex = childWrapper.getGroupIndex() + 1;
                  if (childWrapper != null) childWrapper.release();
                }
              }
            }
          }
        }
      }
      wrapper.setGroupIndex(groupIndex - 1);
      if (groupName != null) groupName.release();
    }
  }

  public static void applyBodyProperties(TextBodyProperties property,
                                         ShapeWrapper shape) {
    {
      // The parent is resolved before the name check, which still tests the original element.
      // shape.element is overwritten with that parent at the end, so callers see a different
      // element afterwards.
      com.valroro.datetime.Element parentElement = DrawingXmlUtil.resolveParentElement(shape);
      if (((com.valroro.datetime.PathPattern) shape.element).equalsName("w:drawing")) {
        com.valroro.datetime.Element shapeElement = shape.getShapeElement();
        if (shapeElement != null) {
          com.valroro.datetime.Element bodyPr = shapeElement.getChild("wps:bodyPr",
              0);
          if (bodyPr != null) {
            // "upright" defaults to false when absent, and it sets word wrap.
            property.setWordWrap(bodyPr.getBooleanAttribute("upright", false));
          }
        }
      }
      shape.element = parentElement;
    }
  }

  /**
   * Splits the inset on ','. Each part is converted from points to inches at 72 per inch, so a
   * part worth 7.2 points gives 0.1. Only the first four parts are used, with the mapping shown;
   * extra parts are ignored, and missing ones leave those margins unchanged. A null string does
   * nothing.
   */
  public static void applyTextInset(TextBodyProperties property,
                                    MarginItem box, com.valroro.text.MutableString parser) {
    {
      if (parser != null) {
        {
          com.valroro.text.NodeList parts = com.valroro.datetime.ArchiveCodec.getDefaultState();
          com.valroro.datetime.ArchiveCodec.splitByDelimiter(parser, ',', parts);
          int partCount = com.valroro.datetime.ArchiveCodec.countItems2((com.valroro.text.BaseList) parts);
          for (int index = 0; index < partCount; index++) {
            {
              // Inset values are in points; margins are in inches
              double value = (AttributeUtil.toPoints((com.valroro.text.MutableString) com.valroro.datetime.ArchiveCodec.itemAt2(parts,
                  index)) / 72d);
              switch (index) {
                case 0: {
                  property.setLeftMargin(value);
                  box.setRight(value);
                  break;
                }
                case 1: {
                  property.setTopMargin(value);
                  box.setLeft(value);
                  break;
                }
                case 2: {
                  property.setRightMargin(value);
                  box.setBottom(value);
                  break;
                }
                case 3: {
                  property.setBottomMargin(value);
                  box.setTop(value);
                  break;
                }
                default:
                  break;
              }
            }
          }
          // The items of parts are released before the list itself.
          com.valroro.datetime.ArchiveCodec.releaseChildren(parts);
          if (parts != null) parts.release();
        }
      }
    }
  }

  public static void applyTextBoxLayout(TextBodyProperties box,
                                        MarginItem margins, ShapeWrapper wrapper, com.valroro.datetime.Element header,
                                        ShapeSelectionState state) {
    {
      TextParagraph content = margins.getOrCreateContent();
      // The content flag is forced on during layout and restored to its previous value at the end.
      boolean previousFlag = content.setFlag(true);
      SectionPage page = (SectionPage) content.pages.get(0);
      // A temporary Section over the document, with header as its source element, supplies the
      // page styles. It and its selection state are released before returning.
      Section section = new Section();
      section.headerFooters = (DocumentEditor) state.document;
      section.sourceElement = header;
      section.resetLayout();
      ShapeSelectionState pageState = new ShapeSelectionState(section.headerFooters, state.selectionOwner);
      pageState.document = state.document;
      pageState.anchorShape = state.anchorShape;
      ShapeConverter.applyStyleProperties(page, section, pageState);
      // Both anchors start at top, so top remains when readTextAnchor does not change them.
      com.valroro.datetime.Constants.VerticalTextAnchor verticalAnchor = new com.valroro.datetime.Constants.VerticalTextAnchor(
          com.valroro.datetime.Constants.VerticalAnchorKind._tvat_top);
      com.valroro.datetime.Constants.TextBodyProps textAnchor = new com.valroro.datetime.Constants.TextBodyProps(
          com.valroro.datetime.Constants.TextAnchor._etat_top);
      wrapper.readTextAnchor(verticalAnchor, textAnchor);
      box.setVerticalAnchor(verticalAnchor.getValue());
      margins.changeState(textAnchor.getValue());
      box.setFitShape(wrapper.isTextWrapped());
      if (pageState != null) pageState.release();
      if (section != null) section.release();
      content.setFlag(previousFlag);
    }
  }

  public static void convertParagraph(DataCell container,
                                      Paragraph paragraph, ShapeSelectionState state, boolean hierarchy) {
    {
      DocumentEditor editor = ((DocumentEditor) state.document);
      ConversionContext context = state.selectionOwner;
      com.valroro.text.ByteBuf levelHolder = new com.valroro.text.ByteBuf(0);
      NumberingDefinition2 numbering = paragraph.getSettingsFor(levelHolder);
      com.valroro.text.MutableString styleId = paragraph.getNumId();
      NumberingDoc properties = paragraph.getProperties();
      Paragraph3 paraProps = container.ensureParaProps();
      ShapeConverter.applyParagraphProperties(context, editor,
          properties, (ParagraphFormat) paraProps);
      // A non-empty style id sets the style on both the paragraph properties and the container's
      // own format. An id with no matching style changes neither.
      if (!com.valroro.datetime.ArchiveCodec.isEmptyString(styleId)) {
        StyleEntry2 style = ShapeConverter.findStyleByName(context, styleId);
        if (style != null) {
          ((StyledElement) paraProps).setStyle(style);
          ((StyledElement) container.ownFormatOrNew()).setStyle(style);
        }
      }
      // The outline level comes from the paragraph's own ilvl, then from the inherited numbering's
      // ilvl, and otherwise is 0. It is set only for list paragraphs.
      if (paraProps.getListType() != AnimationTypes.ListType._pls_none) {
        NumberingProperties ownNumbering = properties.getNumbering();
        int level;
        if (ownNumbering != null && ownNumbering.getIlvlValue() != null) {
          level = paragraph.findLevelIndex(editor);
        } else if (numbering != null) {
          NumberingProperties inheritedNumbering = numbering.getProperties().getNumbering();
          if (inheritedNumbering != null && inheritedNumbering.getIlvlValue() != null) {
            level = inheritedNumbering.getIlvl();
          } else {
            level = 0;
          }
        } else {
          level = 0;
        }
        paraProps.setOutlineLevel(level);
      }
      container.setOwnFormat(properties.getCharStyle());
      DataCell outerFieldCell = null;
      int childCount = paragraph.getChildCount();
      for (int index = 0; index < childCount; index++) {
        {
          ContentNode child = paragraph.getChild(index);
          DataCell target;
          // While fields are open, content goes into the innermost field's result run, which is
          // created at position 0 if missing. A field without a result falls back to the
          // container.
          if (!com.valroro.datetime.ArchiveCodec.isEmptyList((com.valroro.text.BaseList) state.fieldStack)) {
            ComplexField field = (ComplexField) com.valroro.datetime.ArchiveCodec.lastEntry(state.fieldStack);
            if (field.result != null) {
              target = ((DataCell) field.result.getRunAt());
              if (target == null) {
                target = field.result.createRunAt(0, false);
                // For a TOC field the paragraph properties move from the container to the new
                // result run, so only one of them holds them.
                if (field.getFieldType() == FieldEnums.FieldType._ft_toc) {
                  Paragraph3 ownParaProps = container.getOwnParaProps();
                  if (ownParaProps != null) {
                    container.setParaProps((Paragraph3) null);
                    target.setParaProps(ownParaProps);
                  }
                }
              }
            } else {
              target = container;
            }
            // outerFieldCell is the head run of the outermost open field. It is captured once per
            // paragraph and cleared whenever the stack is empty, and it is marked numbered at the
            // end only if fields are still open.
            if (outerFieldCell == null) {
              ComplexField outerField = (ComplexField) com.valroro.datetime.ArchiveCodec
                  .firstElement(state.fieldStack);
              if (outerField.result != null) {
                outerFieldCell = ((DataCell) outerField.result.getHeadRun());
              }
            }
          } else {
            outerFieldCell = null;
            target = container;
          }
          if (target != null) {
            if (child instanceof Run) {
              ShapeConverter.addRunContents(target, ((Run) child), paragraph, null,
                  numbering, levelHolder.getValue(), state);
            } else if (child instanceof NumberedParagraph) {
              NumberedParagraph link = ((NumberedParagraph) child);
              com.valroro.text.MutableString url = ShapeConverter.resolveHyperlinkUrl(
                  link, state);
              com.valroro.text.MutableString anchor = link.getAnchorTarget();
              ComplexField field = target.addField();
              field.setFieldType(FieldEnums.FieldType._ft_hyperlink);
              HyperlinkInfo info = new HyperlinkInfo();
              // A URL takes precedence over an anchor. "_top" gives a top-of-document link and any
              // other anchor a bookmark; with neither, the link kind stays unset.
              if (url != null) {
                info.setLinkKind(FieldEnums.LinkType._hyperlink_url);
                info.setLinkTarget(url);
              } else if (com.valroro.datetime.ArchiveCodec.equalsText(anchor, "_top")) {
                info.setLinkKind(FieldEnums.LinkType._hyperlink_top);
              } else if (anchor != null) {
                info.setLinkKind(FieldEnums.LinkType._hyperlink_bookmark);
                info.setText(anchor);
              }
              info.setTooltip(link.getTooltip());
              field.setHyperlinkText(info);
              if (info != null) info.release();
              DataCell result = field.getResultParagraph();
              int runCount = link.getChildTotal();
              // Link runs are added without paragraph, revision or numbering.
              for (int runIndex = 0; runIndex < runCount; runIndex++) {
                ShapeConverter.addRunContents(result, link.getRun(runIndex),
                    null, null, null, levelHolder.getValue(), state);
              }
              field.setSourceNode(link, null);
            } else if (child instanceof ValueElement2) {
              ValueElement2 fieldNode = ((ValueElement2) child);
              com.valroro.text.MutableString code = fieldNode.getValue();
              ComplexField field = target.addField();
              // The order of the tests matters: "PAGEREF" contains both "PAGE" and "REF", so it
              // must be checked before either of them. A code that matches none of the names
              // leaves the field type unset, but the code text is still stored.
              if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "TOC") != -1) {
                field.setFieldType(FieldEnums.FieldType._ft_toc);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "INDEX") != -1) {
                field.setFieldType(FieldEnums.FieldType._ft_index);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "PAGEREF") != -1) {
                field.setFieldType(FieldEnums.FieldType._ft_page_ref);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "PAGE") != -1) {
                field.setFieldType(FieldEnums.FieldType._ft_page_number);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "REF") != -1) {
                field.setFieldType(FieldEnums.FieldType._ft_ref);
              }
              field.setCodeText(code);
              DataCell result = field.getResultParagraph();
              int runCount = fieldNode.getChildTotal();
              for (int runIndex = 0; runIndex < runCount; runIndex++) {
                ShapeConverter.addRunContents(result, fieldNode.getRun(runIndex),
                    null, null, null, levelHolder.getValue(), state);
              }
              field.setSourceNode(child, null);
            } else if (child instanceof RevisionGroup) {
              RevisionGroup revision = ((RevisionGroup) child);
              revision.loadChildren();
              int itemCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.BaseList) revision.children);
              for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                ContentNode item = (ContentNode) com.valroro.datetime.ArchiveCodec.itemAt2(
                    revision.children, itemIndex);
                if (item instanceof Run) {
                  Run run = ((Run) item);
                  // Runs of a non-deleted revision are added like ordinary runs, with the revision
                  // attached. A deleted run becomes a tracked holder if its cursor has an anchor,
                  // or an empty record otherwise.
                  if (!revision.deleted) {
                    ShapeConverter.addRunContents(target, run,
                        paragraph, revision, numbering, levelHolder.getValue(), state);
                  } else {
                    ElementCursor cursor = run.getCursor();
                    if (cursor != null && cursor.hasAnchor()) {
                      // Integer.MAX_VALUE requests the last position, after existing content.
                      TrackedRunHolder holder = target.addHolderAt(Integer.MAX_VALUE);
                      ShapeConverter.attachCursorHolder(holder, cursor,
                          levelHolder.getValue(), state);
                      holder.bindRun(run, cursor);
                      ShapeConverter.setGroupChild(revision, holder);
                    } else {
                      target.setRun((LayoutNode2) new ShapeTextRecord().createEmpty(),
                          Integer.MAX_VALUE);
                    }
                  }
                } else if (item instanceof RevisionGroup) {
                  RevisionGroup nested = ((RevisionGroup) item);
                  nested.loadChildren();
                  int nestedCount = com.valroro.datetime.ArchiveCodec.countItems(
                      (com.valroro.text.BaseList) nested.children);
                  for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
                    ContentNode nestedItem = (ContentNode) com.valroro.datetime.ArchiveCodec.itemAt2(
                        nested.children, nestedIndex);
                    if (nestedItem instanceof Run) {
                      Run nestedRun = ((Run) nestedItem);
                      com.valroro.text.BaseList cursors = nestedRun.getCursors();
                      int cursorCount = com.valroro.datetime.ArchiveCodec.countItems(cursors);
                      for (int cursorIndex = 0; cursorIndex < cursorCount; cursorIndex++) {
                        ElementCursor nestedCursor = (ElementCursor) com.valroro.datetime.ArchiveCodec.itemAt2(
                            cursors, cursorIndex);
                        // One holder is made per cursor of each run in a nested revision. It is
                        // named after the cursor and linked to both the nested and the outer
                        // revision group.
                        TrackedRunHolder holder = target.addHolderAt(Integer.MAX_VALUE);
                        com.valroro.text.MutableString cursorName = nestedCursor.getName();
                        com.valroro.text.TextBuilder nameBuilder = ShapeConverter.toTextBuilder(cursorName);
                        holder.setBuilder(nameBuilder);
                        if (nameBuilder != null) nameBuilder.release();
                        if (cursorName != null) cursorName.release();
                        holder.bindRun(nestedRun, nestedCursor);
                        ShapeConverter.setGroupChild(nested, holder);
                        ShapeConverter.linkRevisionItem(revision, (TrackedItem) holder);
                      }
                    }
                  }
                }
              }
            } else if (!(child instanceof InlineNode) && !(child instanceof MarkerNode) && child instanceof EmbeddedNode) {
            }
          }
        }
      }
      com.valroro.text.MutableString endStyleId = paragraph.getEndName();
      // An empty end name falls back to the paragraph style id. With neither, no mark style is
      // created unless sectionRef needs one.
      if (com.valroro.datetime.ArchiveCodec.isEmptyString(endStyleId)) {
        endStyleId = styleId;
      }
      CharacterProps markStyle;
      if (!com.valroro.datetime.ArchiveCodec.isEmptyString(endStyleId)) {
        markStyle = container.getOrCreateMarkStyle();
        StyleEntry2 style = ShapeConverter.findStyleByName(context, endStyleId);
        if (style != null) {
          ((StyledElement) markStyle).setStyle(style);
        }
      } else {
        markStyle = null;
      }
      com.valroro.datetime.Element sectionRef = properties.getSectionRef();
      if (sectionRef != null) {
        {
          // sectionRef is read as run properties and applied to the paragraph mark style, which is
          // created here if no end style produced one.
          RunProperties runProperties = new RunProperties(null);
          runProperties.element = sectionRef;
          runProperties.initialize(false);
          ShapeConverter.applyRunProperties(runProperties,
              markStyle == null ? container.getOrCreateMarkStyle() : markStyle);
          if (runProperties != null) runProperties.release();
        }
      }
      if (!com.valroro.datetime.ArchiveCodec.isEmptyList((com.valroro.text.BaseList) state.fieldStack)
          && outerFieldCell != null) {
        outerFieldCell.setNumbered(true);
      }
      // Layout is finished only after runs, fields and the mark style are in place.
      container.finishLayout();
    }
  }
}
