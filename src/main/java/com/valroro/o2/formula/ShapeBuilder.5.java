package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.o2.formula.datetime.OffsetPoint;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Builds presentation shapes from DrawingML elements: placeholder and
// custom-prompt settings, preset geometry, picture crop and image sources,
// table cell layout and borders, and the shadow, recolor and blip-related effects.
public class ShapeBuilder extends BaseValue {
    /**
     * Only the first matching type branch runs. Whatever type named is, the custom-prompt flag and
     * inherited style are applied afterwards, even when no branch matched.
     */
    public static void applyPlaceholderStyle(DiagramShape2 shape, Element element, BaseValue named){
        if(shape != null){
            if(named instanceof Shape4Group){
                applyPlaceholderType(shape, (Shape2) named, element);
            } else if(named instanceof SlideContainer){
                applyPlaceholderKind(shape, element);
            } else if(named instanceof LayoutSlide){
                // Layout slides get both the placeholder type and the placeholder kind.
                applyPlaceholderType(shape, (Shape2) named, element);
                applyPlaceholderKind(shape, element);
            } else if(named instanceof PlaceholderShape){
                applyNotesPlaceholderType(shape, element);
            } else if(named instanceof ShapeFactoryBase){
                applyPlaceholderMatch(shape, (Shape2) named, element);
            }

            setCustomPrompt(shape, element);
            applyInheritedPlaceholderStyle(shape, element, named);
        }
    }

    /**
     * Sets the flag only when a placeholder child exists. hasCustomPrompt equal to "true" or "1"
     * gives true. Any other value, or no attribute, gives false.
     */
    public static void setCustomPrompt(DiagramShape2 shape, Element element){
        Element child = AttributeUtil.findPlaceholder(element);

        if(child != null){
            MutableString str = child.getAttributeValue("hasCustomPrompt");
            boolean mirrored = false;

            if(str != null){
                if(ArchiveCodec.isEqualValue(str, new MutableString("true"))){
                    mirrored = true;
                } else if(ArchiveCodec.isEqualValue(str, new MutableString("1"))){
                    mirrored = true;
                }

                if(str != null){
                    str.release();
                }
            }

            shape.setMirrored(mirrored);
        }
    }

    public static void applyPresetGeometry(DiagramShape2 shape, ShapeNode shapeNode) {
        if(shapeNode != null){
            Element element = shapeNode.findShapeChild(new MutableString("a"), "prstGeom");

            if(element != null){
                MutableDouble adjustment = new MutableDouble(0.0d);

                if(shape instanceof LineShape){
                    // Straight connectors never take curvature, even when an adjust value is
                    // present.
                    if(((LineShape) shape).getConnectorType() != TextEnums.ConnectorType._ct_straight
                        && AttributeUtil.readAdjust1Default(element, adjustment)){
                        ((LineShape) shape).setCurvature(adjustment.getValue());
                    }
                } else if(shape instanceof Triangle){
                    if(AttributeUtil.readAdjustmentDefault(element, adjustment)){
                        ((Triangle) shape).storeRatio(adjustment.getValue());
                    }
                }

                // This check runs separately from the line and triangle branch above. Each av
                // entry's name is looked up in prstGeom and stored under the slot that classify
                // picks for it.
                if(shape instanceof FreeformShape){
                    Element avElement = element.getChildByName(new MutableString("a:avLst"), 0);

                    if(avElement != null){
                        NodeList avList = avElement.getChildren();
                        int avCount = ArchiveCodec.countItems((ArrayValue) avList);

                        for(int index = 0; index < avCount; ++index){
                            MutableString avName = ((Element) ArchiveCodec.itemAt2(avList, index)).getAttributeValue("name");

                            // Entries whose value cannot be read are skipped, but their name is
                            // still released.
                            if(AttributeUtil.readAdjustment(element, avName, adjustment)){
                                int classify = ConstraintSolver.classify(avName);
                                ((FreeformShape) shape).storeAdjustValue(classify, adjustment.getValue());
                            }

                            if(avName != null){
                                avName.release();
                            }
                        }
                    }
                }
            }
        }
    }

    public static void applyImageSource(PictureShape2 shape, MutableString root, ColorScheme2 rels, EntryIndex relationships, MutableString filePath) {
        MutableString relationshipTarget = rels.resolveRelationship(root);

        // The image type is stored before the lookup. An unknown type stops loading. A missing zip
        // entry leaves the type set and the data unchanged.
        shape.imageData.imageType = AttributeUtil.parseImageType(relationshipTarget);
        if(shape.imageData.imageType != Constants.BlipKind._it_unknown){
            ZipEntry2 entry = relationships.findEntryRelative(filePath, relationshipTarget);

            if(entry != null){
                BytesValue entryData = ZipArchives.extractEntry(entry);
                shape.imageData.setData(entryData);

                if(entryData != null){
                    entryData.release();
                }
            }
        }
    }

    public static void applyTableCells(TableShape shape, TableGrid model, Element tableRow, Table3 table, TableStyle styleRef, int tableRowIndex, int tableCellIndex, double x, double y, ShapeLayout layout) {
        TableRow3 row = (TableRow3) ArchiveCodec.itemAt2(table.rows, tableRowIndex);
        int numCells = ArchiveCodec.countItems2((ArrayValue) row.rows);
        NodeList children = tableRow.getChildren();
        // One holder is reused for every attribute read in the row. Each value is copied out with
        // getAsText before the next read, and the holder is released once after the loop.
        CellHolder otuput = new CellHolder();
        int j = 0;
        int size = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < size; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if(((PathPattern) child).equalsName("a:tc")){
                int cellSpan = AttributeUtil.getIntAttribute(child, "gridSpan", 1);
                boolean hMerge = AttributeUtil.readFlag(child, "hMerge");
                int rowSpan = AttributeUtil.getIntAttribute(child, "rowSpan", 1);
                boolean vMerge = AttributeUtil.readFlag(child, "vMerge");
                StyleRefs cell = model.createCell(cellSpan, hMerge, rowSpan, vMerge);
                cell.element = child;
                // Horizontally or vertically merged cells still get a model cell and still advance
                // j, but they get no shape, text, anchor or fill, and they never move x.
                if(!hMerge && !vMerge){
                    double width = 0.0d;
                    // Width is summed only when the whole span fits inside shape.totalSpan.
                    // Otherwise it stays 0, and the cell gets zero width and x does not advance.
                    // The lookup uses i, the child's position among all row children, not j.
                    if(shape.totalSpan > 0 && i + cellSpan - 1 < shape.totalSpan){
                        for (int a = 0; a < cellSpan; a++) {
                            width += shape.cellWidths[i + a];
                        }
                    }
                    RoundRect shapeRef = cell.getShape();
                    shapeRef.element = child;
                    shapeRef.setBounds(x, y, x + width, y + model.width);

                    MarginItem textHolder = shapeRef.ensureTextBody(true);
                    TextParagraph text = textHolder.getContent();

                    // Each cell's first run loses its indent and its font size and a style flag
                    // are reset before the cell's own text body is applied. Values from txBody
                    // then override these defaults, not the other way round.
                    text.getRun(0).setIndent(0);
                    CharacterProps charStyle = text.getRunList().getStyle();
                    charStyle.setFontSize(0.0d, 1.0d);
                    ((RunCharStyle) charStyle).clearFlag(' ');

                    Element tableCellPr = child.getChild("a:tcPr", 0);
                    Element txBody = child.getChild("a:txBody", 0);

                    if(txBody != null){
                        shapeRef.setSelected2(true);

                        InheritedShapeProps group = new InheritedShapeProps(null);
                        layout.applyTextBody(textHolder.getOrCreateContent(), group, txBody, null, null);
                        if(group != null){
                            group.release();
                        }

                        TextBodyProperties textBodyProps = shapeRef.getBodyProperties();

                        if(tableCellPr != null){
                            if(tableCellPr.readAttribute("vert" ,otuput)){
                                MutableString textDir = otuput.getAsText();
                                textBodyProps.applyTextDirection(textDir);
                                if(textDir != null){
                                    textDir.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marL", otuput)){
                                MutableString leftMargin = otuput.getAsText();
                                // Margins are in EMUs and there are 914400 EMUs to the inch, so
                                // marL="91440" becomes 0.1.
                                textBodyProps.setLeftMargin(leftMargin.toInt() / 914400.0d);
                                if(leftMargin != null){
                                    leftMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marT", otuput)){
                                MutableString topMargin = otuput.getAsText();
                                textBodyProps.setTopMargin(topMargin.toInt() / 914400.0d);
                                if(topMargin != null){
                                    topMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marR", otuput)){
                                MutableString rightMargin = otuput.getAsText();
                                textBodyProps.setRightMargin(rightMargin.toInt() / 914400.0d);
                                if(rightMargin != null){
                                    rightMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marB", otuput)){
                                MutableString bottomMargin = otuput.getAsText();
                                textBodyProps.setBottomMargin(bottomMargin.toInt() / 914400.0d);
                                if(bottomMargin != null){
                                    bottomMargin.release();
                                }
                            }
                        }

                        // Borders are applied only to cells that have a txBody. Fill (below) is
                        // applied to every unmerged cell.
                        applyTableCellBorders(shapeRef, tableCellPr, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);
                    }

                    if(tableCellPr != null){
                        Constants.TextAnchor top = Constants.TextAnchor._etat_top;
                        boolean anchorCenteredAttr = AttributeUtil.readFlag(tableCellPr, "anchorCtr");
                        tableCellPr.readAttribute("anchor", otuput);
                        MutableString anchor = otuput.getAsText();

                        // A missing or empty anchor counts as "t". With anchorCtr each choice
                        // becomes its centered variant.
                        if(ArchiveCodec.isEmptyString(anchor ) || ArchiveCodec.equalsText(anchor, "t")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_top_centered : Constants.TextAnchor._etat_top;
                        } else if(ArchiveCodec.equalsText(anchor, "ctr")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_middle_centered : Constants.TextAnchor._etat_middle;
                        } else if(ArchiveCodec.equalsText(anchor, "b")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_bottom_centered : Constants.TextAnchor._etat_bottom;
                        } else if(ArchiveCodec.equalsText(anchor, "dist")){

                        } else if(ArchiveCodec.equalsText(anchor, "just")){

                        }
                        if(anchor != null){
                            anchor.release();
                        }
                        textHolder.setState(top);
                    }

                    // Fill runs after the text body and anchor are set. The cell-level fill is
                    // then applied to the model cell as well as to its shape.
                    applyShapeFillStyle(shapeRef, tableCellPr, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);
                    applyCellFill(cell, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);

                    x += width;

                    if(textHolder != null){
                        textHolder.release();
                    }
                }

                // j counts only a:tc children, so it is the logical cell index passed to the
                // border and fill helpers. i also counts non-cell children of the row.
                j++;
            }
        }

        if(otuput != null){
            otuput.release();
        }

    }

    /**
     * Only the whole-table style's borders are used. Each side is copied to the matching shape
     * border, and a null side leaves that shape border untouched.
     */
    public static void applyTableBorders(TableShape shape, TableStyle style, ShapeLayout layout) {
        if(style.wholeTable != null){
            TableCellStyle destination = style.wholeTable.cellStyle;

            if(destination != null){
                CellBorders3 fill = destination.fill;

                if(fill != null){
                    TopBorder leftBorder = fill.left;
                    BottomBorder rightBorder = fill.right;
                    LeftBorder topBorder = fill.top;
                    RightBorder bottomBorder = fill.bottom;

                    if(leftBorder != null){
                        applyLeftBorder(shape.getLeftBorder(), leftBorder, layout);
                    }

                    if(rightBorder != null){
                        applyRightBorder(shape.getRightBorder(), rightBorder, layout);
                    }

                    if(topBorder != null){
                        applyTopBorder(shape.getTopBorder(), topBorder, layout);
                    }

                    if(bottomBorder != null){
                        applyBottomBorder(shape.getBottomBorder(), bottomBorder, layout);
                    }
                }
            }
        }
    }

    public static void applyGeometryEffect(OpcPackage layoutRoot, Element effect, Element defelement, ScaledItem value, ShapeLayout shapeLayout){
        if(effect != null){
            MutableString radAttr = effect.getAttributeValue("rad");

            if(radAttr != null){
                // rad is in EMUs and is stored in points (12700 per point). From the effect it
                // sets the scale; from defelement it sets the Y offset.
                value.setScale(radAttr.toInt() / 12700.0d);
                if(radAttr != null){
                    radAttr.release();
                }
            }

            double opacity = getOpacity(effect);
            // A negative opacity leaves the X offset as it was.
            if(opacity >= 0.0f){
                value.setOffsetX(opacity);
            }

            OffsetPoint style = buildShapeStyle(layoutRoot, effect, shapeLayout);

            if(style != null){
                value.setTransform(style);
                if(style != null){
                    style.release();
                }
            }
        }

        if(defelement != null){
            MutableString radAttr2 = defelement.getAttributeValue("rad");

            if(radAttr2 != null){
                value.setOffsetY(radAttr2.toInt() / 12700.0d);

                if(radAttr2 != null){
                    radAttr2.release();
                }
            }
        }
    }

    public static void applyShadowEffect(OpcPackage layoutRoot, Element child, EffectTarget value, ShapeLayout shapeLayout){
        // The first matching child wins: outer, then inner, then preset. A preset shadow is
        // recorded as an outer shadow.
        Element shadowElement = child.getChild("a:outerShdw", 0);
        if(shadowElement == null){
            shadowElement = child.getChild("a:innerShdw", 0);

            if(shadowElement == null){
                shadowElement = child.getChild("a:prstShdw", 0);

                if(shadowElement != null){
                    value.setShadowKind(Constants.ShadowKind._ss_outer);
                }
            } else {
                value.setShadowKind(Constants.ShadowKind._ss_inner);
            }
        } else {
            value.setShadowKind(Constants.ShadowKind._ss_outer);
        }

        if(shadowElement != null){
            value.setVisibleFlag(true);

            MutableString dirAttr = shadowElement.getAttributeValue("dir");
            MutableString distAttr = shadowElement.getAttributeValue("dist");
            MutableString blurRadAttr = shadowElement.getAttributeValue("blurRad");
            MutableString sxAttr = shadowElement.getAttributeValue("sx");
            MutableString syAttr = shadowElement.getAttributeValue("sy");
            MutableString kxAttr = shadowElement.getAttributeValue("kx");
            MutableString kyAttr = shadowElement.getAttributeValue("ky");

            if(distAttr != null){
                // Distance and blur are EMUs converted to points at 12700 per point, so
                // dist="38100" becomes 3.0.
                value.setDistance(distAttr.toInt() / 12700.0d);

                if(distAttr != null){
                    distAttr.release();
                }
            }
            if(dirAttr != null){
                // The angle is mirrored before storing. A direction that converts to 45 degrees is
                // stored as 315.
                value.setDirection(360.0d - AttributeUtil.toRotationDegrees(dirAttr));

                if(dirAttr != null){
                    dirAttr.release();
                }
            }
            if(blurRadAttr != null){
                value.setBlur(blurRadAttr.toInt() / 12700.0d);

                if(blurRadAttr != null){
                    blurRadAttr.release();
                }
            }
            if(sxAttr != null){
                value.setSx(AttributeUtil.toFraction(sxAttr));

                if(sxAttr != null){
                    sxAttr.release();
                }
            }
            if(syAttr != null){
                value.setSy(AttributeUtil.toFraction(syAttr));

                if(syAttr != null){
                    syAttr.release();
                }
            }
            if(kxAttr != null ){
                value.setKx(360.0d - AttributeUtil.toRotationDegrees(kxAttr));

                if(kxAttr != null){
                    kxAttr.release();
                }
            }
            if(kyAttr != null){
                value.setKy(360.0d - AttributeUtil.toRotationDegrees(kyAttr));

                if(kyAttr != null){
                    kyAttr.release();
                }
            }

            // Alpha and offset are set for every shadow that is found, even when no geometry
            // attributes are present.
            value.setAlpha(getOpacity(shadowElement));
            OffsetPoint offset = buildShapeStyle(layoutRoot, shadowElement, shapeLayout);
            value.setOffset(offset);

            if(offset != null){
                offset.release();
            }
        }
    }

    public static void applyColorRecolor(OpcPackage layoutRoot, Element effect, ShapeLayout shapeLayout, BlipFill shapeEffect, Element blip){
        Element child6 = blip.getChild("a:duotone", 0);

        if(child6 != null){
            Element colorElem = child6.getChildAt(0);
            Element colorElem2 = child6.getChildAt(1);
            MutableString fillElemName = child6.getTextValue();

            TextBuilder builder = ArchiveCodec.newStringBuilder();
            if(builder == null){
                builder = new TextBuilder();
            }

            ArchiveCodec.appendIfNotNull(builder, fillElemName);
            if(builder == null){
                builder = new TextBuilder();
            }

            ArchiveCodec.appendIfNotNull(builder, new MutableString(":wrapper"));
            char[] charBuffer = new char[ArchiveCodec.lengthOf2((MutableString) builder)];
            builder.getChars(charBuffer);

            // Each duotone colour child is read on its own under a synthetic element named "<text
            // value>:wrapper", so readSolidColor sees a single colour element.
            Element wrappedColor = new Element(charBuffer, 0, ArchiveCodec.lengthOf2((MutableString) builder), false, false);

            if(builder != null){
                builder.release();
            }

            if(fillElemName != null){
                fillElemName.release();
            }

            // Both buffers start from the same default value. If readSolidColor writes nothing,
            // the default is what reaches the colour choices.
            ByteBuf color1 = new ByteBuf(-256);
            ByteBuf colorArgb2 = new ByteBuf(-256);

            wrappedColor.appendValue(colorElem, false);
            readSolidColor(wrappedColor, color1, effect, shapeLayout);
            // The first colour is removed before the second is added. Otherwise the second read
            // would see both children.
            wrappedColor.clearChildren();

            wrappedColor.appendValue(colorElem2, false);
            readSolidColor(wrappedColor, colorArgb2, effect, shapeLayout);

            if(wrappedColor != null){
                wrappedColor.release();
            }

            OffsetPoint color2Choice = new OffsetPoint();
            OffsetPoint color1Choice = new OffsetPoint();

            // The first duotone child becomes the start colour and the second becomes the end
            // colour, whatever the local names suggest.
            color2Choice.setArgb(color1.getValue());
            color1Choice.setArgb(colorArgb2.getValue());

            shapeEffect.setStartColor(color2Choice);
            shapeEffect.setEndColor(color1Choice);
            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_duotone);

            if(color2Choice != null){
                color2Choice.release();
            }

            if(color1Choice != null){
                color1Choice.release();
            }

        } else {
            Element child7 = blip.getChild("a:biLevel", 0);
            if(child7 != null){
                MutableString threshold = child7.getAttributeValue("thresh");

                if(threshold != null){
                    // thresh is in thousandths of a percent, so 50000 means 50%. Only 25000, 50000
                    // and 75000 map to a kind. Any other value, or a missing thresh, leaves the
                    // recolor kind unchanged.
                    switch(threshold.toInt()){
                        case 25000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_25_pct);
                            break;
                        case 50000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_50_pct);
                            break;
                        case 75000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_75_pct);
                            break;
                    }
                }
                if(threshold != null){
                    threshold.release();
                }
            } else if(blip.getChild("a:grayscl", 0) != null){
                shapeEffect.setRecolorKind(Constants.RecolorKind._rt_greyscale);
            } else {
                shapeEffect.setRecolorKind(Constants.RecolorKind._rt_no_recolor);
            }
        }

        Element child8 = blip.getChild("a:lum", 0);
        if(child8 != null){
            MutableString brightAttr = child8.getAttributeValue("bright");
            MutableString contrastAttr = child8.getAttributeValue("contrast");
            // Recolor is enabled when either lum attribute is present. A missing one is still
            // passed to toFraction as null.
            if(brightAttr != null || contrastAttr != null){
                shapeEffect.setRecolorEnabled(true);
                double brightness = AttributeUtil.toFraction(brightAttr);
                double contrast = AttributeUtil.toFraction(contrastAttr);

                shapeEffect.setBrightness(brightness);
                shapeEffect.setContrast(contrast);
                if(brightAttr != null){
                    brightAttr.release();
                }
                if(contrastAttr != null){
                    contrastAttr.release();
                }
            }
        }
    }

    /**
     * Without a type attribute, the idx value is resolved to a name through resolveShapeName and
     * then matched like a type. Names that are not in the fixed list go to getPlaceholderType.
     */
    public static void applyPlaceholderType(DiagramShape2 shape, Shape2 shape2, Element element){
        Element child = AttributeUtil.findPlaceholder(element);

        if(child != null){
            MutableString type = child.getAttributeValue("type");

            if(type == null){
                type = child.getAttributeValue("idx");

                if(type != null){
                    MutableString shapeName = resolveShapeName(shape, type, shape2);

                    if(type != null){
                        type.release();
                    }
                    type = shapeName;
                }
            }

            if(type != null){
                TextEnums.PlaceholderType _st_other = TextEnums.PlaceholderType._st_other;

                if(ArchiveCodec.isEqualValue(type, new MutableString("body"))){
                    _st_other = TextEnums.PlaceholderType._st_body;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("dt"))){
                    _st_other = TextEnums.PlaceholderType._st_master_date;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("ftr"))){
                    _st_other = TextEnums.PlaceholderType._st_master_footer;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("hdr"))){
                    _st_other = TextEnums.PlaceholderType._st_master_header;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))){
                    _st_other = TextEnums.PlaceholderType._st_slide_number;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))){
                    _st_other  = TextEnums.PlaceholderType._st_sub_title;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("title"))){
                   _st_other = TextEnums.PlaceholderType._st_title;
                } else {
                    _st_other = getPlaceholderType(shape, type, element);
                }

                shape.setPlaceholderType(_st_other);

                if(type != null){
                    type.release();
                }
            }
        }
    }

    public static void applyBackgroundFill(DiagramShape2 shape, ColorChoice colorChoice, Table3 table, TableStyle style, ShapeLayout shapeLayout){
        // A noFill element skips colour resolution and leaves the shape's fill colour as it was.
        if (!((PathPattern) colorChoice.element).equalsName("a:noFill")) {
            OpcPackage layoutRoot = shapeLayout.getLayoutRoot();

            Element nullElement = shapeLayout.getNullElement();
            ByteBuf value2 = new ByteBuf(-256);
            // The fill colour is changed only when the colour resolves.
            if(resolveFillColor(layoutRoot, colorChoice.element, null, nullElement, value2, shapeLayout)){
                shape.setFillColor(value2.getValue());
            }
        }
    }

    public static void applyCropRect(PictureShape2 shape, Element element){
        Element srcRect = element.getChild("a:srcRect", 0);
        if(srcRect != null){
            CellHolder value = new CellHolder();
            srcRect.readAttribute("l", value);
            MutableString leftAttr = value.getAsText();
            srcRect.readAttribute("r", value);
            MutableString rightAttr = value.getAsText();
            srcRect.readAttribute("t", value);
            MutableString topAttr = value.getAsText();
            srcRect.readAttribute("b", value);
            MutableString bottomAttr = value.getAsText();

            // Each crop edge goes through toFraction whether or not its attribute was present.
            shape.cropLeft = AttributeUtil.toFraction(leftAttr);
            shape.cropRight = AttributeUtil.toFraction(rightAttr);
            shape.cropTop = AttributeUtil.toFraction(topAttr);
            shape.cropBottom = AttributeUtil.toFraction(bottomAttr);

            if(leftAttr != null){
                leftAttr.release();
            }

            if(rightAttr != null){
                rightAttr.release();
            }

            if(topAttr != null){
                topAttr.release();
            }

            if(bottomAttr != null){
                bottomAttr.release();
            }

            if(value != null){
                value.release();
            }
        }
    }

    public static void applyVmlImage(PictureShape2 shape, Element element, ColorScheme2 relationships, EntryIndex relationshipInfo, MutableString filePath){
        Element shapeElement = element.getChild("v:shape", 0);
        if(shapeElement != null){
            Element imagedataElement = shapeElement.getChild("v:imagedata", 0);

            if(imagedataElement != null){
                MutableString idAttr = imagedataElement.getAttributeValue("r:id");

                // An empty or missing r:id means no image is loaded.
                if(!ArchiveCodec.isEmptyString(idAttr)){
                    applyImageSource(shape, idAttr, relationships, relationshipInfo, filePath);
                }

                if(idAttr != null){
                    idAttr.release();
                }
            }
        }
    }

    public static void applyBlipFill(PictureShape2 shape, Element element, ColorScheme2 relationships, EntryIndex relationshipInfo, MutableString filePath, ShapeLayout shapeLayout){
        MutableString textValue = element.getTextValue();
        // blipFill is looked up under the prefix given by the element's text value.
        Element privatechild = element.getPrefixedChild(textValue, "blipFill", 0);

        if(privatechild != null){
            Element child = privatechild.getChild("a:blip", 0);

            if(child != null){
                MutableString embedresourceaddress = child.getAttributeValue("r:embed");

                // Source, crop, stretch and effects are read only when r:embed is non-empty. The
                // source is read first, so a crop is applied only to a shape whose blip has an
                // embed.
                if(!ArchiveCodec.isEmptyString(embedresourceaddress)){
                    applyImageSource(shape, embedresourceaddress, relationships, relationshipInfo, filePath);
                    applyCropRect(shape, privatechild);
                    applyPictureStretchRect(shape, privatechild);
                    applyBlipEffects(privatechild, shape, shapeLayout);
                    double amt = readAlphaModulation(child);

                    // An alpha modulation of exactly 1 leaves the shape's opacity untouched.
                    if(amt != 1.0f){
                        shape.setOpacity(amt);
                    }
                }

                if(embedresourceaddress != null){
                    embedresourceaddress.release();
                }
            }
        }

        if(textValue != null){
            textValue.release();
        }
    }

}
