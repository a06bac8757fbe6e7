package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.datetime.TextValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Applies DrawingML OLE objects, fills, geometry, chart styling, placeholders,
// text body and picture stretch settings to shapes.
public class ShapeBuilder extends BaseValue {

    public static void applyOleObjects(Element shapeElement, Element alternateContent, BaseValue context, NodeList visibility, Bounds bounds, ShapeLayout shapeLayout, NamedCellMap cellMap) {
        // OLE content is taken only from the mc:Fallback branch. Missing fallback or oleObj
        // elements end the call quietly.
        Element fallback = alternateContent.getChild("mc:Fallback", 0);
        if (fallback == null) return;
        Element oleObj = fallback.getChild("p:oleObj", 0);
        if (oleObj == null) return;
        NodeList elements = oleObj.getChildren();
        int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) elements);
        // Every child of the OLE object is built as its own shape tree, using the shared bounds
        // and layout.
        for (int i = 0; i < count; i++) {
            Element base = (Element) ArchiveCodec.itemAt2(elements, i);
            ShapeBuilder.buildShapeTree(base, context, visibility, bounds, shapeLayout, cellMap);
        }
    }

    public static void applyShapeFillColors(Element pattern, Element element, Element name, Fill container, ShapeLayout shapeLayout) {
        OpcPackage opc = shapeLayout.getLayoutRoot();
        FillTarget2 fill = container.ensurePattern();
        MutableString ns = pattern.getLocalName();

        Element fg = pattern.getChild(ns, "fgClr", 0);
        Element bg = pattern.getChild(ns, "bgClr", 0);

        // Both colours start from the same default, so a missing fgClr or bgClr keeps that value.
        ByteBuf fgColor = new ByteBuf(0xFFFFFF00);
        ByteBuf bgColor = new ByteBuf(0xFFFFFF00);

        if (bg != null) {
            ShapeBuilder.applyBlipFill(opc, bg, element, name, fgColor, shapeLayout);
        }
        if (fg != null) {
            ShapeBuilder.applyBlipFill(opc, fg, element, name, bgColor, shapeLayout);
        }

        fill.setForeColor(fgColor.getValue());
        fill.setBackColor(bgColor.getValue());

        // The preset string is released after parsing, together with the namespace name read at
        // the start.
        MutableString prst = pattern.getAttributeValue("prst");
        fill.setPatternType(AttributeUtil.parsePatternType(prst));
        if (prst != null) prst.release();
        if (ns != null) ns.release();
    }

    public static void applyGroupFillColors(Element pattern, Element element, Element name, FilledShape group, ShapeLayout shapeLayout) {
        // ensureFill gives the group a Fill to write into before the shared fill logic runs.
        Fill fill = group.ensureFill();
        ShapeBuilder.applyShapeFillColors(pattern, element, name, fill, shapeLayout);
    }

    public static void applyShapeFillStyle(RoundRect shape, Element element, int row, int col, int rowCount, int colCount, BorderSpec2 tableProps, TableStyle cells, ShapeLayout shapeLayout) {
        boolean done = false;

        // noFill check
        Element noFill = element.getChild("a:noFill", 0);
        // An explicit noFill wins over every other source and skips all table lookups.
        if (noFill != null) {
            shape.setFillType(TextEnums.FillKind._ft_empty);
            return;
        }

        OpcPackage opc = shapeLayout.getLayoutRoot();
        Element empty = shapeLayout.getNullElement();

        // Try the cell's own tcPr
        StyleList rowStyles = (StyleList) ArchiveCodec.itemAt2(tableProps.rows, row);
        // Requires tableProps.rows to hold an entry for this row, and that entry to hold one for
        // this column.
        StyleEntry cellProps = (StyleEntry) ArchiveCodec.itemAt2(rowStyles.rows, col);

        if (cellProps.tcPr != null) {
            Element solidFill = cellProps.tcPr.element.getChild("a:solidFill", 0);
            if (solidFill != null) {
                ByteBuf color = new ByteBuf(0xFFFFFF00);
                if (ShapeBuilder.applyBlipFill(opc, solidFill, null, empty, color, shapeLayout)) {
                    shape.setFillColor(color.getValue());
                }
                // Finding a solidFill ends the search even when its colour could not be resolved,
                // so the table-level and style-part fills never override it.
                done = true;
            }
        }

        // Try table properties solidFill
        if (!done && tableProps.tableProperties != null) {
            Element solidFill = tableProps.tableProperties.element.getChild("a:solidFill", 0);
            if (solidFill != null) {
                ByteBuf color = new ByteBuf(0xFFFFFF00);
                if (ShapeBuilder.applyBlipFill(opc, solidFill, null, empty, color, shapeLayout)) {
                    shape.setFillColor(color.getValue());
                }
                done = true;
            }
        }

        // Fall back to the table style parts
        if (!done) {
            boolean bandCol = tableProps.tableProperties != null ? tableProps.tableProperties.isBandCol() : false;
            boolean bandRow = tableProps.tableProperties != null ? tableProps.tableProperties.isBandRow() : false;
            boolean firstCol = tableProps.tableProperties != null ? tableProps.tableProperties.isFirstCol() : false;
            boolean firstRow = tableProps.tableProperties != null ? tableProps.tableProperties.isFirstRow() : false;
            boolean lastCol = tableProps.tableProperties != null ? tableProps.tableProperties.isLastCol() : false;
            boolean lastRow = tableProps.tableProperties != null ? tableProps.tableProperties.isLastRow() : false;

            // Table style parts are tried in a fixed order: first row, first column, last row,
            // last column, then row bands, then column bands. Only the first matching branch runs,
            // and wholeTable fills in only when that branch applied nothing.
            if (cells != null) {
                if (firstRow && row == 0) {
                    if (cells.firstRow != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.firstRow, tableProps, cells, shapeLayout);
                } else if (firstCol && col == 0) {
                    if (cells.firstColumn != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.firstColumn, tableProps, cells, shapeLayout);
                } else if (lastRow && row == rowCount - 1) {
                    if (cells.lastRow != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.lastRow, tableProps, cells, shapeLayout);
                } else if (lastCol) {
                    if (cells.lastColumn != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.lastColumn, tableProps, cells, shapeLayout);
                } else if (bandRow) {
                    // With firstRow on, row 0 belongs to the header, so odd rows take band1H. For
                    // example, rows 1 and 3 get band1H and rows 2 and 4 get band2H. With firstRow
                    // off, rows 0 and 2 get band1H.
                    if (row % 2 == (firstRow ? 1 : 0)) {
                        if (cells.band1H != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band1H, tableProps, cells, shapeLayout);
                    } else {
                        if (cells.band2H != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band2H, tableProps, cells, shapeLayout);
                    }
                } else if (bandCol) {
                    // Column banding uses the same parity rule, shifted by one when firstCol is
                    // on.
                    if (col % 2 == (firstCol ? 1 : 0)) {
                        if (cells.band1V != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band1V, tableProps, cells, shapeLayout);
                    } else {
                        if (cells.band2V != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band2V, tableProps, cells, shapeLayout);
                    }
                }
                if (!done && cells.wholeTable != null) {
                    ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.wholeTable, tableProps, cells, shapeLayout);
                }
            }
        }
    }

    public static void applyChartSpaceFill(ChartBase base, ChartSpace shape, Category catAxis, OpcPackage shapeLayout) {
        // hasFill is cleared explicitly, so a ChartBase that is reused does not keep an earlier
        // fill.
        if (shape.spPr.fill != null) {
            base.hasFill = true;
            base.fillColor = ShapeBuilder.resolveColorValue(shape.spPr.fill.color);
        } else {
            base.hasFill = false;
        }
    }

    public static void applyChartStyle(ChartBase base, ChartSpace shape, Category catAxis, ShapeLayout shapeLayout) {
        Element clrMap = AttributeUtil.findOrCreateFallback(shape.element, "c:style");
        if (clrMap == null) {
            Element altContent = AttributeUtil.findOrCreateFallback(shape.element, "mc:AlternateContent");
            if (altContent != null) {
                Element choice = AttributeUtil.findOrCreateFallback(shape.element, "mc:Choice");
                if (choice != null) {
                    clrMap = AttributeUtil.findOrCreateFallback(shape.element, "c14:style");
                } else if (AttributeUtil.findOrCreateFallback(shape.element, "mc:Fallback") != null) {
                    clrMap = AttributeUtil.findOrCreateFallback(shape.element, "c:style");
                }
            }
        }
        // A missing style element falls back to style 2.
        int style = clrMap != null ? clrMap.getAttributeIndex("val") : 2;
        // c14:style values sit 100 above the matching c:style values, so 102 becomes style 2.
        if (style > 100) style -= 100;
        base.styleIndex = style;

        // Bar charts take one colour per data point, while other charts take one per series. The
        // item count is passed along so the tint can be spread across all items.
        if (base instanceof BarChart) {
            // Color each data point
            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) base.points);
            for (int i = 0; i < count; i++) {
                Object pt = ArchiveCodec.itemAt2(base.points, i);
                if (pt != null) {
                    ChartSeriesPoint pto = (ChartSeriesPoint) pt;
                    int finalStyle = style;
                    pto.colorValue = ShapeBuilder.resolveTintedColor(i, count, finalStyle, shapeLayout, catAxis.declaration);
                }
            }
        } else {
            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) base.series);
            for (int i = 0; i < count; i++) {
                Object ser = ArchiveCodec.itemAt2(base.series, i);
                if (ser != null) {
                    ChartSeries so = (ChartSeries) ser;
                    int finalStyle = style;
                    so.colorValue = ShapeBuilder.resolveTintedColor(i, count, finalStyle, shapeLayout, catAxis.declaration);
                }
            }
        }
    }

    public static void applyStretchInsets(Fill fill, Element blipFill) {
        Element stretch = blipFill.getChild("a:stretch", 0);
        if (stretch == null) return;
        Element fillRect = stretch.getChild("a:fillRect", 0);
        if (fillRect == null) return;

        CellHolder holder = new CellHolder();

        // One holder is reused for all four reads. Each value is detached before the next
        // attribute is read into it.
        fillRect.readAttribute("l", holder);
        MutableString l = holder.detachAsText();
        fillRect.readAttribute("r", holder);
        MutableString r = holder.detachAsText();
        fillRect.readAttribute("t", holder);
        MutableString t = holder.detachAsText();
        fillRect.readAttribute("b", holder);
        MutableString b = holder.detachAsText();

        // Edges are passed in left, top, right, bottom order, which differs from the order they
        // are read in.
        fill.setEdges(
            AttributeUtil.toFraction(l),
            AttributeUtil.toFraction(t),
            AttributeUtil.toFraction(r),
            AttributeUtil.toFraction(b)
        );

        // Each string is released only after the fractions have been computed from it.
        if (l != null) l.release();
        if (r != null) r.release();
        if (t != null) t.release();
        if (b != null) b.release();
        if (holder != null) holder.release();
    }

    public static void applyPlaceholderType(DiagramShape2 layoutShape, Element element) {
        // Only a shape still typed as other reads the ph type attribute. Shapes that already carry
        // a slide-level type are moved to the master variant of that type.
        if (TextEnums.PlaceholderType._st_other == layoutShape.shapeType) {
            Element ph = AttributeUtil.findPlaceholder(element);
            if (ph == null) return;
            MutableString type = ph.getAttributeValue("type");
            // Without a type attribute, the shape type is left unchanged.
            if (type == null) return;

            // Map OOXML placeholder type to shape type
            TextEnums.PlaceholderType result = TextEnums.PlaceholderType._st_other;
            if (ArchiveCodec.isEqualValue(type, new MutableString("body"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_body);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("ctrTitle"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_center_title);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("dt"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_date);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("ftr"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_footer);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("hdr"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_header);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_slide_number);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_sub_title);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("title"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_title);
            } else {
                // Type strings not listed above are resolved from the shape and its element.
                layoutShape.setShapeType(getPlaceholderType(layoutShape, type, element));
            }
            if (type != null) type.release();
        } else if (TextEnums.PlaceholderType._st_body == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_body);
        } else if (TextEnums.PlaceholderType._st_center_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_center_title);
        } else if (TextEnums.PlaceholderType._st_slide_number == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_slide_number);
        } else if (TextEnums.PlaceholderType._st_sub_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_sub_title);
        } else if (TextEnums.PlaceholderType._st_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_title);
        }
    }

    public static void applyPlaceholderMatch(DiagramShape2 shape, Element element, BaseValue base) {
        // Only placeholders on a master or layout slide are linked to a parent shape.
        if (!shape.isPlaceholder()) return;
        if (base instanceof MasterSlide || base instanceof LayoutSlide) {
            Shape2 parent = (Shape2) base;
            Element ph = AttributeUtil.findPlaceholder(element);
            MutableString idx = ph.getAttributeValue("idx");
            // A placeholder with no idx is matched by its type instead.
            if (idx == null) {
                idx = ph.getAttributeValue("type");
            }

            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) parent.parent.children.elements);
            for (int i = 0; i < count; i++) {
                Object child = ArchiveCodec.itemAt2(parent.parent.children.elements, i);
                EngineObject eo = (EngineObject) child;

                if (eo.isPlaceholder() && eo instanceof DiagramShape2) {
                    DiagramShape2 ds = (DiagramShape2) eo;

                    Element shapePh = AttributeUtil.findPlaceholder(ds.customShape);
                    if (shapePh == null) continue;

                    MutableString shapeIdx = shapePh.getAttributeValue("idx");
                    // When the sibling has no idx, types are compared. On layouts, title and
                    // ctrTitle also count as a match for each other.
                    if (shapeIdx == null) {
                        MutableString targetType = ph.getAttributeValue("type");
                        if (targetType != null) {
                            shapeIdx = shapePh.getAttributeValue("type");
                            if (ArchiveCodec.isEqualValue(targetType, shapeIdx)) {
                                shape.setParent(ds);
                            } else if (parent.parent instanceof LayoutSlide) {
                                if (ArchiveCodec.equalsText(targetType, "title")) {
                                    if (ArchiveCodec.equalsText(shapeIdx, "ctrTitle")) {
                                        shape.setParent(ds);
                                    }
                                }
                            } else if (parent instanceof LayoutSlide) {
                                if (ArchiveCodec.equalsText(targetType, "ctrTitle")) {
                                    if (ArchiveCodec.equalsText(shapeIdx, "title")) {
                                        shape.setParent(ds);
                                    }
                                }
                            }
                            if (targetType != null) targetType.release();
                        }
                    } else {
                        if (ArchiveCodec.isEqualValue(idx, shapeIdx)) {
                            shape.setParent(ds);
                        }
                    }
                    if (shapeIdx != null) shapeIdx.release();

                    // The first sibling that becomes the parent ends the search, so later siblings
                    // with the same idx are never considered.
                    if (shape.getMatchedPlaceholder() != null) {
                        break;
                    }
                }
            }
            if (idx != null) idx.release();
        }
    }

    public static void applyShapeTransform(DiagramShape2 shape, Element xfrm, Bounds bounds) {
        MutableString rot = xfrm.getAttributeValue("rot");
        if (rot != null) {
            // The helper result is treated as degrees and turned into radians. For example, 90
            // gives 90 / 360 * 6.283 ≈ 1.571.
            shape.setRotationRadians(AttributeUtil.toRotationDegrees(rot) * 1.0 / 360.0 * 6.28318530717958);
        }
        if (rot != null) rot.release();

        MutableString flipH = xfrm.getAttributeValue("flipH");
        if (flipH != null) {
            boolean b = AttributeUtil.booleanValue(flipH);
            shape.setIgnoreSnap(b);
        }
        if (flipH != null) flipH.release();

        MutableString flipV = xfrm.getAttributeValue("flipV");
        if (flipV != null) {
            boolean v = AttributeUtil.booleanValue(flipV);
            shape.setEnabled(v);
        }
        if (flipV != null) flipV.release();

        Element off = xfrm.getChild("a:off", 0);
        Element ext = xfrm.getChild("a:ext", 0);

        double l = 0;
        double t = 0;
        if (off != null) {
            MutableString x = off.getAttributeValue("x");
            MutableString y = off.getAttributeValue("y");
            // Offsets are in EMU, at 914400 per inch, so an x of 914400 gives 1.0. When there is
            // no a:off element, the shape stays at 0, 0.
            l = x.toInt() / 914400.0;
            t = y.toInt() / 914400.0;
            if (x != null) x.release();
            if (y != null) y.release();
        }

        // Without an extent the shape collapses to its offset
        double r = l;
        double b = t;
        if (ext != null) {
            MutableString cx = ext.getAttributeValue("cx");
            MutableString cy = ext.getAttributeValue("cy");
            // Width is added to the offset to get the right and bottom edges. With x = 914400 and
            // cx = 1828800, l is 1.0 and r is 3.0.
            double w = cx.toInt() / 914400.0;
            double h = cy.toInt() / 914400.0;
            r = l + w;
            b = t + h;
            if (cx != null) cx.release();
            if (cy != null) cy.release();
        }

        shape.setBoundsAndRefresh(l, t, r, b);
    }

    public static void applyTextStyle(DiagramShape2 shape, LayoutGroup group) {
        // The camera is applied only when both the scene properties and their element are present.
        if (group.cues.sceneProperties != null) {
            SceneProperties scene = group.cues.sceneProperties;
            if (scene.element != null) {
                applyCamera(shape, scene.element, true);
            }
        }
    }

    public static void applyBodyProperties(DiagramShape2 shape, ShapeNode sceneProperties) {
        TextBodyProperties props = shape.getTextBodyProperties();
        TextStyleChain chain = sceneProperties.copyNode();
        Element bodyPr = chain.findChildElement(new MutableString("a"), "bodyPr");

        if (bodyPr != null) {
            TextValue vert = chain.findAttrValue(new MutableString("a"), "bodyPr", "vert");
            TextValue anchor = chain.findAttrValue(new MutableString("a"), "bodyPr", "anchor");
            TextValue lIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "lIns");
            TextValue rIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "rIns");
            TextValue tIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "tIns");
            TextValue bIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "bIns");
            TextValue wrap = chain.findAttrValue(new MutableString("a"), "bodyPr", "wrap");

            if (vert != null) {
                MutableString v = vert.getValue(true);
                props.applyTextDirection(v);
                if (v != null) v.release();
            }
            if (anchor != null) {
                MutableString v = anchor.getValue(true);
                props.applyAnchor(v);
                if (v != null) v.release();
            }
            if (lIns != null) {
                MutableString v = lIns.getValue(true);
                // Insets are in EMU, at 914400 per inch, so 91440 becomes a 0.1 margin.
                props.setLeftMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (rIns != null) {
                MutableString v = rIns.getValue(true);
                props.setRightMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (tIns != null) {
                MutableString v = tIns.getValue(true);
                props.setTopMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (bIns != null) {
                MutableString v = bIns.getValue(true);
                props.setBottomMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (wrap != null) {
                MutableString v = wrap.getValue(true);
                // Only wrap="none" changes the fit setting. Any other value leaves it as it was.
                if (ArchiveCodec.equalsString(v, "none")) {
                    props.setFitShape(false);
                }
                if (v != null) v.release();
            }

            // Check autofit
            if (bodyPr.getChild(new MutableString("a"), "noAutofit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_none);
            } else if (bodyPr.getChild(new MutableString("a"), "normAutofit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_resize_text);
            } else if (bodyPr.getChild(new MutableString("a"), "spAutoFit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_resize_shape);
            }
        }
        // The copied style chain is released only after every value read from it has been used.
        if (chain != null) chain.release();
    }

    public static void applyNotesPlaceholderType(DiagramShape2 shape, Shape2 layoutShape, Element element) {
        Element ph = AttributeUtil.findPlaceholder(element);
        if (ph == null) return;

        MutableString type = ph.getAttributeValue("type");
        // Type is preferred. When only an idx is present, it is resolved to a name through the
        // layout shape, and the idx string is released in favour of the resolved one.
        if (type == null) {
            type = ph.getAttributeValue("idx");
            if (type != null) {
                MutableString resolved = ShapeBuilder.resolveShapeName(shape, type, layoutShape);
                if (type != null) type.release();
                type = resolved;
            }
        }
        if (type == null) return;

        TextEnums.PlaceholderType result = TextEnums.PlaceholderType._st_other;
        if (ArchiveCodec.isEqualValue(type, new MutableString("body"))) {
            // Notes slides map body and the slide image to notes-specific types, and sldNum,
            // subTitle and title to slide-level types rather than master ones.
            shape.setShapeType(TextEnums.PlaceholderType._st_notes_body);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("dt"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_date);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("ftr"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_footer);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("hdr"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_header);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldImg"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_notes_slide_image);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_slide_number);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_sub_title);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("title"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_title);
        } else {
            shape.setShapeType(getPlaceholderType(shape, type, element));
        }
        if (type != null) type.release();
    }

    public static void applyPictureStretchRect(PictureShape2 shape, Element blipFill) {
        Element stretch = blipFill.getChild("a:stretch", 0);
        if (stretch == null) return;
        Element fillRect = stretch.getChild("a:fillRect", 0);
        if (fillRect == null) return;

        CellHolder holder = new CellHolder();
        // The same read-and-detach sequence as applyStretchInsets, with one holder reused for all
        // four attributes.
        fillRect.readAttribute("l", holder);
        MutableString l = holder.detachAsText();
        fillRect.readAttribute("r", holder);
        MutableString r = holder.detachAsText();
        fillRect.readAttribute("t", holder);
        MutableString t = holder.detachAsText();
        fillRect.readAttribute("b", holder);
        MutableString b = holder.detachAsText();

        shape.scaleX = AttributeUtil.toFraction(l);
        shape.skewX = AttributeUtil.toFraction(r);
        shape.scaleY = AttributeUtil.toFraction(t);
        shape.skewY = AttributeUtil.toFraction(b);

        if (l != null) l.release();
        if (r != null) r.release();
        if (t != null) t.release();
        if (b != null) b.release();
        if (holder != null) holder.release();
    }

}
