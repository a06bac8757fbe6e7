package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Drawing-position, drawing-size and font-table helpers.
public class DrawingXmlUtil extends BaseValue {

    // Reads the anchor position of a w:drawing shape. Returns true if an anchor was found.
    public static boolean readAnchorPosition(MutableDouble offsetX, MutableDouble offsetY,
            ChartStockSeries.HorizontalAlignSetter hAlignSetter, ChartStockSeries.VerticalAlignSetter vAlignSetter,
            ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter,
            ShapeWrapper shape) {
        // All outputs are reset before any check, so a false return still leaves callers with
        // offset 0, absolute alignment, and column/paragraph as the reference. readAnchorSize
        // differs: on false it leaves its outputs untouched.
        if (offsetX != null) {
            offsetX.setValue(0.0);
        }
        if (offsetY != null) {
            offsetY.setValue(0.0);
        }

        // Defaults: absolute alignment relative to column/paragraph.
        if (hAlignSetter != null) {
            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
        }
        if (vAlignSetter != null) {
            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_absolute);
        }
        if (hRelSetter != null) {
            hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
        }
        if (vRelSetter != null) {
            vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
        }

        // Every return after this point first puts localCopy back into shape.element, so the shape
        // is left as it was before resolveDrawing ran. Any new exit path must do the same.
        Element localCopy = resolveDrawing(shape);
        if (!((PathPattern) shape.element).equalsName("w:drawing")) {
            shape.element = localCopy;
            return false;
        }
        Element anchor = shape.getAnchorElement();
        if (anchor == null) {
            shape.element = localCopy;
            return false;
        }
        // Horizontal position
        {
            Element positionH = AttributeUtil.findAlternateChild(anchor, "wp:positionH", "wp14");
            if (positionH != null) {
                Element pctPosH = positionH.getChild("wp14:pctPosHOffset", 0);
                Element posOffH = positionH.getChild("wp:posOffset", 0);
                // If both a percentage and a posOffset are present, the percentage wins and
                // posOffset is ignored.
                if (pctPosH != null) {
                    // Percentage-based horizontal position
                    MutableString pctH = pctPosH.getValue(false);
                    if (offsetX != null) {
                        offsetX.setValue(AttributeUtil.toFraction(pctH));
                    }
                    if (pctH != null) {
                        pctH.release();
                    }
                    if (hAlignSetter != null) {
                        hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_percentage);
                    }
                } else if (posOffH != null) {
                    // Absolute offset in EMU (914 400 EMU = 1 inch)
                    MutableString offStr = posOffH.getValue(false);
                    if (offsetX != null) {
                        // For example, a posOffset of 457200 gives an offsetX of 0.5 inches.
                        offsetX.setValue(offStr.toInt() / 914400.0);
                    }
                    if (offStr != null) {
                        offStr.release();
                    }
                    if (hAlignSetter != null) {
                        hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_absolute);
                    }
                }

                // relativeFrom attribute
                MutableString relFrom = positionH.getAttributeValue("relativeFrom");
                // Only these exact names change the reference. A missing or unknown relativeFrom
                // leaves the column default set at the start.
                if (ArchiveCodec.equalsText(relFrom, "margin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_margin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "page")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_page);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "column")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_column);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "character")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_character);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "leftMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_leftMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "rightMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_rightMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "insideMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_insideMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "outsideMargin")) {
                    if (hRelSetter != null) {
                        hRelSetter.set(ChartStockSeries.HorizontalRelativeFrom._dhrt_outsideMargin);
                    }
                }
                if (relFrom != null) {
                    relFrom.release();
                }

                // wp:align overrides
                Element posAlign = positionH.getChild("wp:align", 0);
                // wp:align is read after the offset, so a recognised value here replaces the
                // percentage or absolute alignment set above. The offset value itself is kept. An
                // unrecognised value leaves the earlier alignment in place.
                if (posAlign != null) {
                    MutableString alignVal = posAlign.getValue(false);
                    if (ArchiveCodec.equalsText(alignVal, "left")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_left);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "right")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_right);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "center")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_center);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "inside")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_inside);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "outside")) {
                        if (hAlignSetter != null) {
                            hAlignSetter.set(ChartStockSeries.HorizontalAlign._dha_outside);
                        }
                    }
                    if (alignVal != null) {
                        alignVal.release();
                    }
                }
            }
        }
        // Vertical position
        {
            Element positionV = AttributeUtil.findAlternateChild(anchor, "wp:positionV", "wp14");
            if (positionV != null) {
                Element pctPosV = positionV.getChild("wp14:pctPosVOffset", 0);
                Element posOffV = positionV.getChild("wp:posOffset", 0);
                if (pctPosV != null) {
                    // Percentage-based vertical position
                    MutableString pctV = pctPosV.getValue(false);
                    if (offsetY != null) {
                        offsetY.setValue(AttributeUtil.toFraction(pctV));
                    }
                    if (pctV != null) {
                        pctV.release();
                    }
                    if (vAlignSetter != null) {
                        vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_percentage);
                    }
                } else if (posOffV != null) {
                    // Absolute offset in EMU
                    MutableString offStr = posOffV.getValue(false);
                    if (offsetY != null) {
                        offsetY.setValue(offStr.toInt() / 914400.0);
                    }
                    if (offStr != null) {
                        offStr.release();
                    }
                    if (vAlignSetter != null) {
                        vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_absolute);
                    }
                }

                // relativeFrom attribute
                MutableString relFrom = positionV.getAttributeValue("relativeFrom");
                // A missing or unknown relativeFrom keeps the paragraph default set at the start.
                if (ArchiveCodec.equalsText(relFrom, "margin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_margin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "page")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_page);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "paragraph")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_paragraph);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "line")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_line);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "topMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_topMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "bottomMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_bottomMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "insideMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_insideMargin);
                    }
                } else if (ArchiveCodec.equalsText(relFrom, "outsideMargin")) {
                    if (vRelSetter != null) {
                        vRelSetter.set(ChartStockSeries.VerticalRelativeFrom._dvrt_outsideMargin);
                    }
                }
                if (relFrom != null) {
                    relFrom.release();
                }

                // wp:align overrides
                Element posAlign = positionV.getChild("wp:align", 0);
                if (posAlign != null) {
                    MutableString alignVal = posAlign.getValue(false);
                    if (ArchiveCodec.equalsText(alignVal, "top")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_top);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "bottom")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_bottom);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "center")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_center);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "inside")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_inside);
                        }
                    } else if (ArchiveCodec.equalsText(alignVal, "outside")) {
                        if (vAlignSetter != null) {
                            vAlignSetter.set(ChartStockSeries.VerticalAlign._dva_outside);
                        }
                    }
                    if (alignVal != null) {
                        alignVal.release();
                    }
                }
            }
        }

        // Restore the shape's original element.
        shape.element = localCopy;
        // True means an anchor was found, even if it had neither positionH nor positionV. In that
        // case the outputs keep their defaults.
        return true;
    }

    // Reads the size of a w:drawing shape from its extent and its relative-size elements.
    // Returns true if the shape is a drawing.
    public static boolean readAnchorSize(MutableDouble width, MutableDouble height,
            ChartStockSeries.WidthTypeSetter widthTypeSetter, ChartStockSeries.HeightTypeSetter heightTypeSetter,
            ChartStockSeries.HorizontalRelativeSetter hRelSetter, ChartStockSeries.VerticalRelativeSetter vRelSetter,
            ShapeWrapper shape) {
        // The results are gathered in locals and written to the outputs only once the shape is
        // known to be a w:drawing. A false return never changes the caller's values.
        double extentWidth = 0.0;
        double extentHeight = 0.0;
        ChartStockSeries.WidthType widthType = ChartStockSeries.WidthType._dwt_absolute;
        ChartStockSeries.HeightType heightType = ChartStockSeries.HeightType._dht_absolute;
        ChartStockSeries.HorizontalRelativeFrom hRel = ChartStockSeries.HorizontalRelativeFrom._dhrt_invalid;
        ChartStockSeries.VerticalRelativeFrom vRel = ChartStockSeries.VerticalRelativeFrom._dvrt_invalid;
        if (shape.element != null) {
            Element localCopy = resolveDrawing(shape);
            // When the name does not match, this path returns false without assigning localCopy
            // back to shape.element.
            if (((PathPattern) shape.element).equalsName("w:drawing")) {
                // Extent in EMU
                ExtentSize extent = shape.getExtent();
                if (extent != null) {
                    // 914400 EMU make one inch, so cx = 1828800 gives a width of 2.0. A missing
                    // extent leaves both sizes at 0.
                    extentWidth = extent.cx.toInt() / 914400.0;
                    extentHeight = extent.cy.toInt() / 914400.0;
                }
                // Only wp:anchor is searched for relative size. A drawing without it reports just
                // the extent size, with absolute types and invalid references.
                Element anchor = shape.element.getChild("wp:anchor", 0);
                double resultWidth;
                double resultHeight;
                if (anchor != null) {
                    // Relative width
                    Element sizeRelH = anchor.getChild("wp14:sizeRelH", 0);
                    if (sizeRelH != null) {
                        Element pctWidth = sizeRelH.getChild("wp14:pctWidth", 0);
                        if (pctWidth != null) {
                            MutableString pctW = pctWidth.getValue(false);
                            resultWidth = AttributeUtil.toFraction(pctW);
                            if (pctW != null) {
                                pctW.release();
                            }
                            // A percentage of zero, or one that gives no positive fraction, falls
                            // back to the EMU extent. The width type then stays absolute and hRel
                            // stays invalid.
                            if (resultWidth > 0.0) {
                                widthType = ChartStockSeries.WidthType._dwt_percentage;
                                MutableString relFrom = sizeRelH.getAttributeValue("relativeFrom");
                                // This list has no "column" or "character", unlike the position
                                // reader. Any other or missing relativeFrom keeps _dhrt_invalid.
                                hRel = ArchiveCodec.equalsText(relFrom, "margin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_margin
                                        : ArchiveCodec.equalsText(relFrom, "page") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_page
                                        : ArchiveCodec.equalsText(relFrom, "leftMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_leftMargin
                                        : ArchiveCodec.equalsText(relFrom, "rightMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_rightMargin
                                        : ArchiveCodec.equalsText(relFrom, "insideMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_insideMargin
                                        : ArchiveCodec.equalsText(relFrom, "outsideMargin") ? ChartStockSeries.HorizontalRelativeFrom._dhrt_outsideMargin
                                        : hRel;
                                if (relFrom != null) {
                                    relFrom.release();
                                }
                            } else {
                                resultWidth = extentWidth;
                            }
                        } else {
                            resultWidth = extentWidth;
                        }
                    } else {
                        resultWidth = extentWidth;
                    }
                    // Relative height
                    Element sizeRelV = anchor.getChild("wp14:sizeRelV", 0);
                    if (sizeRelV != null) {
                        Element pctHeight = sizeRelV.getChild("wp14:pctHeight", 0);
                        if (pctHeight != null) {
                            MutableString pctH = pctHeight.getValue(false);
                            resultHeight = AttributeUtil.toFraction(pctH);
                            if (pctH != null) {
                                pctH.release();
                            }
                            if (resultHeight > 0.0) {
                                heightType = ChartStockSeries.HeightType._dht_percentage;
                                MutableString relFrom = sizeRelV.getAttributeValue("relativeFrom");
                                // Here "paragraph" and "line" are not accepted. Anything outside
                                // this list keeps _dvrt_invalid.
                                vRel = ArchiveCodec.equalsText(relFrom, "margin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_margin
                                        : ArchiveCodec.equalsText(relFrom, "page") ? ChartStockSeries.VerticalRelativeFrom._dvrt_page
                                        : ArchiveCodec.equalsText(relFrom, "topMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_topMargin
                                        : ArchiveCodec.equalsText(relFrom, "bottomMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_bottomMargin
                                        : ArchiveCodec.equalsText(relFrom, "insideMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_insideMargin
                                        : ArchiveCodec.equalsText(relFrom, "outsideMargin") ? ChartStockSeries.VerticalRelativeFrom._dvrt_outsideMargin
                                        : vRel;
                                if (relFrom != null) {
                                    relFrom.release();
                                }
                            } else {
                                resultHeight = extentHeight;
                            }
                        } else {
                            resultHeight = extentHeight;
                        }
                    } else {
                        resultHeight = extentHeight;
                    }
                } else {
                    resultWidth = extentWidth;
                    resultHeight = extentHeight;
                }
                // Restore the shape's original element.
                shape.element = localCopy;
                // The meaning of width depends on widthType. With the percentage type it is the
                // fraction from toFraction; otherwise it is inches taken from the extent.
                if (width != null) {
                    width.setValue(resultWidth);
                }
                if (height != null) {
                    height.setValue(resultHeight);
                }
                if (widthTypeSetter != null) {
                    widthTypeSetter.set(widthType);
                }
                if (heightTypeSetter != null) {
                    heightTypeSetter.set(heightType);
                }
                if (hRelSetter != null) {
                    hRelSetter.set(hRel);
                }
                if (vRelSetter != null) {
                    vRelSetter.set(vRel);
                }
                return true;
            }
        }
        return false;
    }

    // True if the numbering properties carry a non-empty numId.
    public static boolean hasNumId(NumberingProperties numbering, DocumentEditor paragraph) {
        // numbering must not be null. The paragraph argument plays no part in the result.
        return !ArchiveCodec.isEmptyString(numbering.getNumIdValue());
    }

    // Maps a length preset ("short"/"long", anything else medium) to a relative length.
    public static double lengthFromPreset(MutableString lineLen) {
        // Any value other than "short" or "long" gives the medium length of 0.5.
        double len = 0.5;
        if (ArchiveCodec.equalsText(lineLen, "short")) {
            len = 0.15;
        } else if (ArchiveCodec.equalsText(lineLen, "long")) {
            len = 0.75;
        }
        return len;
    }

    // Maps a relative width to the "narrow"/"wide" preset name, or null if medium.
    public static MutableString widthToPreset(double length) {
        MutableString result = null;
        // The bounds are exclusive. 0.15 gives "narrow", 0.75 gives "wide", and anything from 0.3
        // to 0.6 inclusive gives null.
        if (length < 0.3) {
            result = new MutableString("narrow");
        } else if (length > 0.6) {
            result = new MutableString("wide");
        }
        return result;
    }

    // Extracts the value for a given key from a semicolon-delimited "key:value;..." string.
    public static MutableString findStyleValue(MutableString key, MutableString str) {
        // For example, the key "height" in "width:10pt;height:5pt" returns "5pt". With no matching
        // key the result is null.
        NodeList pairs = ArchiveCodec.getDefaultState();
        ArchiveCodec.splitByDelimiter(str, ';', pairs);
        int count = ArchiveCodec.countItems((ArrayValue) pairs);
        TextBuilder found = null;
        for (int pi = 0; pi < count; ++pi) {
            MutableString pair = (MutableString) ArchiveCodec.itemAt2(pairs, pi);
            CellHolder outK = new CellHolder();
            CellHolder outV = new CellHolder();
            ArchiveCodec.splitAtChar(pair, ':', outK, outV);
            TextBuilder keyStr = (TextBuilder) outK.takeCell();
            TextBuilder valStr = (TextBuilder) outV.takeCell();
            if (ArchiveCodec.isEqualValue((MutableString) keyStr, key)) {
                // Ownership of the matching value passes to the caller, so it is not released
                // here. Every other key and value string is released inside the loop.
                found = valStr;
                if (keyStr != null) {
                    keyStr.release();
                }
                // The first pair whose key matches wins. Later duplicates of the same key are
                // never looked at.
                break;
            }
            if (keyStr != null) {
                keyStr.release();
            }
            if (valStr != null) {
                valStr.release();
            }
        }
        // The split items are released before the list that holds them.
        ArchiveCodec.releaseChildren(pairs);
        if (pairs != null) {
            pairs.release();
        }
        return found;
    }

    // Builds the w:fonts document with common Windows font definitions.
    public static XmlDeclaration createFontTable() {
        XmlDeclaration doc = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(doc.encodingAttrs);
        ((PathPattern) doc.standaloneAttrs).setName(new MutableString("w:fonts"));
        doc.standaloneAttrs.addAttribute("xmlns:r", new MutableString(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        doc.standaloneAttrs.addAttribute("xmlns:w", new MutableString(
                "http://schemas.openxmlformats.org/wordprocessingml/2006/main"));

        // The entries are added in call order. Every argument after the font name is a fixed
        // string passed straight to addFontEntry, so keep them in their current order.
        addFontEntry(doc, new MutableString("Symbol"), new MutableString("05050102010706020507"),
            new MutableString("02"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("00000000"), new MutableString("10000000"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("80000000"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Times New Roman"), new MutableString("02020603050405020304"),
            new MutableString("00"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("E0002AEF"), new MutableString("C0007841"),
            new MutableString("00000009"), new MutableString("00000000"),
            new MutableString("000001FF"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Courier New"), new MutableString("02070309020205020404"),
            new MutableString("00"), new MutableString("modern"), new MutableString("fixed"),
            new MutableString("E0002AFF"), new MutableString("C0007843"),
            new MutableString("00000009"), new MutableString("00000000"),
            new MutableString("000001FF"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Wingdings"), new MutableString("05000000000000000000"),
            new MutableString("02"), new MutableString("auto"), new MutableString("variable"),
            new MutableString("00000000"), new MutableString("10000000"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("80000000"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Calibri"), new MutableString("020F0502020204030204"),
            new MutableString("00"), new MutableString("swiss"), new MutableString("variable"),
            new MutableString("A00002EF"), new MutableString("4000207B"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("0000009F"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Verdana"), new MutableString("020B0604030504040204"),
            new MutableString("00"), new MutableString("swiss"), new MutableString("variable"),
            new MutableString("A10006FF"), new MutableString("4000205B"),
            new MutableString("00000010"), new MutableString("00000000"),
            new MutableString("0000019F"), new MutableString("00000000"));
        addFontEntry(doc, new MutableString("Cambria"), new MutableString("02040503050406030204"),
            new MutableString("00"), new MutableString("roman"), new MutableString("variable"),
            new MutableString("A00002EF"), new MutableString("4000004B"),
            new MutableString("00000000"), new MutableString("00000000"),
            new MutableString("0000009F"), new MutableString("00000000"));

        return doc;
    }

}
