package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.text.ByteBuf;

/**
 * Static helpers that turn drawing markup into shapes, look up styles and parse path data.
 */
public class ShapeConverter extends ShapeBuilder {

    // ==================== Utility - number format mapping ====================
    public static ParagraphStyles.NumberFormat2 parseNumberFormat(MutableString s) {
        // Every branch overwrites this value, and anything left undefined falls back to decimal
        // below, so _dlt_undefined is never returned.
        ParagraphStyles.NumberFormat2 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_undefined;

        if      (ArchiveCodec.equalsText(s, "aiueo"))                       oxmlFmt = ParagraphStyles.NumberFormat2._dlt_aiueo;
        else if (ArchiveCodec.equalsText(s, "aiueoFullWidth"))              oxmlFmt = ParagraphStyles.NumberFormat2._dlt_aiueoFullWidth;
        else if (ArchiveCodec.equalsText(s, "arabicAbjad"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_arabicAbjad;
        else if (ArchiveCodec.equalsText(s, "arabicAlpha"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_arabicAlpha;
        else if (ArchiveCodec.equalsText(s, "bahtText"))                    oxmlFmt = ParagraphStyles.NumberFormat2._dlt_bahtText;
        else if (ArchiveCodec.equalsText(s, "bullet"))                      oxmlFmt = ParagraphStyles.NumberFormat2._dlt_bullet;
        else if (ArchiveCodec.equalsText(s, "cardinalText"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_cardinalText;
        else if (ArchiveCodec.equalsText(s, "chicago"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_chicago;
        else if (ArchiveCodec.equalsText(s, "chineseCounting"))             oxmlFmt = ParagraphStyles.NumberFormat2._dlt_chineseCounting;
        else if (ArchiveCodec.equalsText(s, "chineseCountingThousand"))     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_chineseCountingThousand;
        else if (ArchiveCodec.equalsText(s, "chineseLegalSimplified"))      oxmlFmt = ParagraphStyles.NumberFormat2._dlt_chineseLegalSimplified;
        else if (ArchiveCodec.equalsText(s, "chosung"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_chosung;
        else if (ArchiveCodec.equalsText(s, "custom"))                      oxmlFmt = ParagraphStyles.NumberFormat2._dlt_custom;
        else if (ArchiveCodec.equalsText(s, "decimal"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimal;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedCircle"))       oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalEnclosedCircle;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedCircleChinese")) oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalEnclosedCircleChinese;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedFullstop"))     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalEnclosedFullstop;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedParen"))        oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalEnclosedParen;
        else if (ArchiveCodec.equalsText(s, "decimalFullWidth"))            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalFullWidth;
        else if (ArchiveCodec.equalsText(s, "decimalFullWidth2"))           oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalFullWidth2;
        else if (ArchiveCodec.equalsText(s, "decimalHalfWidth"))            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalHalfWidth;
        else if (ArchiveCodec.equalsText(s, "decimalZero"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimalZero;
        else if (ArchiveCodec.equalsText(s, "dollarText"))                  oxmlFmt = ParagraphStyles.NumberFormat2._dlt_dollarText;
        else if (ArchiveCodec.equalsText(s, "ganada"))                      oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ganada;
        else if (ArchiveCodec.equalsText(s, "hebrew1"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hebrew1;
        else if (ArchiveCodec.equalsText(s, "hebrew2"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hebrew2;
        else if (ArchiveCodec.equalsText(s, "hex"))                         oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hex;
        else if (ArchiveCodec.equalsText(s, "hindiConsonants"))             oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hindiConsonants;
        else if (ArchiveCodec.equalsText(s, "hindiCounting"))               oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hindiCounting;
        else if (ArchiveCodec.equalsText(s, "hindiNumbers"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hindiNumbers;
        else if (ArchiveCodec.equalsText(s, "hindiVowels"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_hindiVowels;
        else if (ArchiveCodec.equalsText(s, "ideographDigital"))            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographDigital;
        else if (ArchiveCodec.equalsText(s, "ideographEnclosedCircle"))     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographEnclosedCircle;
        else if (ArchiveCodec.equalsText(s, "ideographLegalTraditional"))   oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographLegalTraditional;
        else if (ArchiveCodec.equalsText(s, "ideographTraditional"))        oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographTraditional;
        else if (ArchiveCodec.equalsText(s, "ideographZodiac"))             oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographZodiac;
        else if (ArchiveCodec.equalsText(s, "ideographZodiacTraditional"))  oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ideographZodiacTraditional;
        else if (ArchiveCodec.equalsText(s, "iroha"))                       oxmlFmt = ParagraphStyles.NumberFormat2._dlt_iroha;
        else if (ArchiveCodec.equalsText(s, "irohaFullWidth"))              oxmlFmt = ParagraphStyles.NumberFormat2._dlt_irohaFullWidth;
        else if (ArchiveCodec.equalsText(s, "japaneseCounting"))            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_japaneseCounting;
        else if (ArchiveCodec.equalsText(s, "japaneseDigitalTenThousand"))  oxmlFmt = ParagraphStyles.NumberFormat2._dlt_japaneseDigitalTenThousand;
        else if (ArchiveCodec.equalsText(s, "japaneseLegal"))               oxmlFmt = ParagraphStyles.NumberFormat2._dlt_japaneseLegal;
        else if (ArchiveCodec.equalsText(s, "koreanCounting"))              oxmlFmt = ParagraphStyles.NumberFormat2._dlt_koreanCounting;
        else if (ArchiveCodec.equalsText(s, "koreanDigital"))               oxmlFmt = ParagraphStyles.NumberFormat2._dlt_koreanDigital;
        else if (ArchiveCodec.equalsText(s, "koreanDigital2"))              oxmlFmt = ParagraphStyles.NumberFormat2._dlt_koreanDigital2;
        else if (ArchiveCodec.equalsText(s, "koreanLegal"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_koreanLegal;
        else if (ArchiveCodec.equalsText(s, "lowerLetter"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_lowerLetter;
        else if (ArchiveCodec.equalsText(s, "lowerRoman"))                  oxmlFmt = ParagraphStyles.NumberFormat2._dlt_lowerRoman;
        else if (ArchiveCodec.equalsText(s, "none"))                        oxmlFmt = ParagraphStyles.NumberFormat2._dlt_none;
        else if (ArchiveCodec.equalsText(s, "numberInDash"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_numberInDash;
        else if (ArchiveCodec.equalsText(s, "ordinal"))                     oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ordinal;
        else if (ArchiveCodec.equalsText(s, "ordinalText"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_ordinalText;
        else if (ArchiveCodec.equalsText(s, "russianLower"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_russianLower;
        else if (ArchiveCodec.equalsText(s, "russianUpper"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_russianUpper;
        else if (ArchiveCodec.equalsText(s, "taiwaneseCounting"))           oxmlFmt = ParagraphStyles.NumberFormat2._dlt_taiwaneseCounting;
        else if (ArchiveCodec.equalsText(s, "taiwaneseCountingThousand"))   oxmlFmt = ParagraphStyles.NumberFormat2._dlt_taiwaneseCountingThousand;
        else if (ArchiveCodec.equalsText(s, "taiwaneseDigital"))            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_taiwaneseDigital;
        else if (ArchiveCodec.equalsText(s, "thaiCounting"))                oxmlFmt = ParagraphStyles.NumberFormat2._dlt_thaiCounting;
        else if (ArchiveCodec.equalsText(s, "thaiLetters"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_thaiLetters;
        else if (ArchiveCodec.equalsText(s, "thaiNumbers"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_thaiNumbers;
        else if (ArchiveCodec.equalsText(s, "upperLetter"))                 oxmlFmt = ParagraphStyles.NumberFormat2._dlt_upperLetter;
        else if (ArchiveCodec.equalsText(s, "upperRoman"))                  oxmlFmt = ParagraphStyles.NumberFormat2._dlt_upperRoman;
        else if (ArchiveCodec.equalsText(s, "vietnameseCounting"))          oxmlFmt = ParagraphStyles.NumberFormat2._dlt_vietnameseCounting;
        else if (ArchiveCodec.equalsText(s, "001, 002, 003, ..."))   // 001-style padding
            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_custom_001;
        else if (ArchiveCodec.equalsText(s, "0001, 0002, 0003, ..."))
            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_custom_0001;
        else if (ArchiveCodec.equalsText(s, "00001, 00002, 00003, ..."))
            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_custom_00001;

        // fall back to decimal for anything unrecognised
        if (oxmlFmt == ParagraphStyles.NumberFormat2._dlt_undefined)
            oxmlFmt = ParagraphStyles.NumberFormat2._dlt_decimal;

        return oxmlFmt;
    }

    // ==================== Utility - underline style mapping ====================
    public static ParagraphStyles.UnderlineKind underlineStyleFromCode(int code) {
        // Codes 0 to 17 map one-to-one. Any other code gives _dus_invalid, not _dus_none.
        ParagraphStyles.UnderlineKind result = ParagraphStyles.UnderlineKind._dus_none;
        switch (code) {
            case 0: result = ParagraphStyles.UnderlineKind._dus_none; break;
            case 1: result = ParagraphStyles.UnderlineKind._dus_single; break;
            case 2: result = ParagraphStyles.UnderlineKind._dus_dashed; break;
            case 3: result = ParagraphStyles.UnderlineKind._dus_dashdotdotheavy; break;
            case 4: result = ParagraphStyles.UnderlineKind._dus_dashdotheavy; break;
            case 5: result = ParagraphStyles.UnderlineKind._dus_dashedheavy; break;
            case 6: result = ParagraphStyles.UnderlineKind._dus_dashlong; break;
            case 7: result = ParagraphStyles.UnderlineKind._dus_dashlongheavy; break;
            case 8: result = ParagraphStyles.UnderlineKind._dus_dot_dash; break;
            case 9: result = ParagraphStyles.UnderlineKind._dus_dot_dot_dash; break;
            case 10: result = ParagraphStyles.UnderlineKind._dus_dotted; break;
            case 11: result = ParagraphStyles.UnderlineKind._dus_dottedheavy; break;
            case 12: result = ParagraphStyles.UnderlineKind._dus_double; break;
            case 13: result = ParagraphStyles.UnderlineKind._dus_thick; break;
            case 14: result = ParagraphStyles.UnderlineKind._dus_wave; break;
            case 15: result = ParagraphStyles.UnderlineKind._dus_wavydouble; break;
            case 16: result = ParagraphStyles.UnderlineKind._dus_wavyheavy; break;
            case 17: result = ParagraphStyles.UnderlineKind._dus_words; break;
            default: result = ParagraphStyles.UnderlineKind._dus_invalid; break;
        }
        return result;
    }

    // ==================== Shape builder ====================
    public static PictureShape buildShape(DataCell spPr, ElementCursor ctx, ShapeSelectionState style) {
        PictureShape pShape = null;
        ShapeWrapper wrapper = ctx.shape;

        // register the shape types declared under the shape's element
        registerShapeTypes(wrapper.element, style);

        // Without a shape element, nothing is built and null is returned.
        if (wrapper.getShapeElement() != null) {
            MutableString prstGeom = null;
            TextEnums.ShapeKind stype = TextEnums.ShapeKind.st_unknown;

            // Group shapes skip the geometry lookup, so prstGeom stays null for them.
            if (wrapper.isGroupShape()) {
                stype = TextEnums.ShapeKind.st_objectgroup;
            } else {
                prstGeom = wrapper.readDouble(style.owner);
                // A null result means there is no preset geometry, and the shape is treated as
                // st_complex_shape.
                if (prstGeom == null)
                    stype = TextEnums.ShapeKind.st_complex_shape;
                else
                    stype = ShapeBuilder.toGeometryType(prstGeom);
            }
            pShape = spPr.applyStyle(stype, prstGeom, Integer.MAX_VALUE);
            convertExtent(wrapper, pShape);

            // Apply shape position and size, then the connector-specific endpoints
            EngineObject oShape = pShape.getShape();
            ByteBuf emuX = new ByteBuf(0), emuY = new ByteBuf(0);
            wrapper.readOffset(emuX, emuY);
            ByteBuf emuCx = new ByteBuf(0), emuCy = new ByteBuf(0);
            wrapper.readSize(emuCx, emuCy);
            short offX = DrawingXmlUtil.toShortValue(emuX.getValue());
            short offY = DrawingXmlUtil.toShortValue(emuY.getValue());
            short cx = DrawingXmlUtil.toShortValue(emuCx.getValue());
            short cy = DrawingXmlUtil.toShortValue(emuCy.getValue());

            // Offsets and edges are all divided by 1440, so an offset of 720 becomes 0.5.
            double dOffX = offX / 1440.0;
            double dOffY = offY / 1440.0;
            // dCx and dCy hold the far edge (offset plus extent), not the width and height, so
            // setBounds receives two corners. The sum is cast back to short before dividing, so an
            // edge past 32767 wraps negative. For example, offX 1440 and cx 2880 give 4320 / 1440
            // = 3.0.
            double dCx = (short)(offX + cx) / 1440.0;
            double dCy = (short)(offY + cy) / 1440.0;

            // Connectors take only the start point from the offset. Their end comes from
            // applyConnectorEndpoints, so dCx and dCy go unused for them.
            if (oShape instanceof ConnectorShape) {
                ConnectorShape line = (ConnectorShape) oShape;
                line.setStartPoint(dOffX, dOffY);
                applyConnectorEndpoints(wrapper, line);
            } else
                oShape.setBounds(dOffX, dOffY, dCx, dCy);

            convertAnchoredShape(oShape, ctx, style);
        }

        return pShape;
    }

    // ==================== Style lookup ====================
    public static StyleEntry2 findStyleByName(DocumentContext ctx, MutableString styleId) {
        // Styles are scanned in list order and the first match wins. null means no style has that
        // name.
        ArrayValue values = ctx.rootParagraph.copyFromParent();
        int count = ArchiveCodec.countItems(values);
        for (int i = 0; i < count; ++i) {
            StyleEntry2 style = (StyleEntry2) (StyleEntry2)ArchiveCodec.itemAt2(values, i);
            if (ArchiveCodec.equalsValue(styleId, style.getSectionProps().styleName))
                return style;
        }
        return null;
    }

    public static StyleEntry2 findStyleByType(DocumentContext ctx, ParagraphStyles.StyleType styleType) {
        ArrayValue values = ctx.rootParagraph.copyFromParent();
        int count = ArchiveCodec.countItems(values);
        for (int i = 0; i < count; ++i) {
            StyleEntry2 style = (StyleEntry2)ArchiveCodec.itemAt2(values, i);
            // Only styles whose section props are active can match. The first active style of the
            // type is returned, or null if there is none.
            if (style.getType() == styleType && style.getSectionProps().isActive())
                return style;
        }
        return null;
    }

    // chartElement is loaded from the related part
    public static ShapeRoot loadRelatedPicture(BaseValue cx, ElementCursor ctx, ShapeSelectionState htmlCtx) {
        ShapeRoot shape = null;
        // null is returned when there is no chart element, the r:id has no relation target, or the
        // target part is not found.
        Element xGR = ctx.shape.getChartElement();

        if (xGR != null)	{
            // get r:id
            MutableString rId = xGR.getAttributeValue("r:id");
            Section section = ctx.context.partHolder.getSection();

            // find related resource
            MutableString path = section.headerFooters.relations.findTarget(rId);
            if (path != null) {
                // load resource, parse it (.xml)
                MutableString partPath = new MutableString("/word");
                XmlDeclaration xDecl = section.headerFooters.findPart(partPath, path);
                if (xDecl != null) {
                    // find .rels for theme resource, get theme
                    MutableString relsPath = AttributeUtil.getRelsPath(path);
                    XmlDeclaration plainR  = section.headerFooters.findPart(partPath, relsPath);
                    // The theme comes from the chart's own .rels part. It may be null, in which
                    // case null is passed to createShape.
                    ColorScheme2 theme = section.headerFooters.getPartTheme(plainR);
                    if (plainR != null) plainR.release();

                    ChartSpace xChartSpace = ChartSpace.parse(xDecl.standaloneAttrs, htmlCtx);
                    DocumentBodyNode sContent = new DocumentBodyNode(section.headerFooters);
                    shape = ShapeBuilder.createShape(cx, xChartSpace, partPath, theme, sContent);
                    if (sContent != null) sContent.release();
                    if (theme != null) theme.release();

                    if (xDecl != null) xDecl.release();
                    if (relsPath != null) relsPath.release();
                }
            }
            if (rId != null) rId.release();
            // Only a successfully created shape is registered.
            if (shape != null) registerChart(shape, ctx);
        }

        return shape;
    }

    // ==================== Path helper ====================
    public static PathBuilder applyPathSegment(FreeformShape path, PathBuilder ctx, TextEnums.PathPointType ppType, TextBuilder pointsText, MutableDouble px, MutableDouble py, boolean relative, double scaleX, double scaleY, double centerX, double centerY) {
        // When relative is true, px and py are read without a null check, so callers must pass
        // both in that mode.
        PathBuilder ret = ctx;
        double fX, fY;
        MutableDouble coord = new MutableDouble( 0.0);

        switch (ppType) {
            case _ppt_move_to:
            case _ppt_line_to:
            case _ppt_cubic_bez_to:
            case _ppt_close:
                // The point list is copied from path only on the first drawing command. For an
                // invalid type, ctx is returned unchanged, which may be null.
                if (ret == null) ret = path.getPointsCopy();

                switch (ppType) {
                    case _ppt_move_to:
                        readPathNumber(pointsText, coord);
                        fX = coord.getValue();
                        readPathNumber(pointsText, coord);
                        fY = coord.getValue();
                        if (relative) {
                            fX += px.getValue();
                            fY += py.getValue();
                        }
                        // Each point is mapped as (v - center) / scale. For example, v 150, center
                        // 100 and scale 50 give 1.0.
                        ret.moveTo((fX - centerX) / scaleX, (fY - centerY) / scaleY);
                        // px and py track the last absolute point, so the next relative command is
                        // offset from it.
                        if (px != null) px.setValue(fX);
                        if (py != null) py.setValue(fY);
                        break;
                    case _ppt_line_to:
                        // line_to consumes pairs until pointsText is empty. A trailing odd number
                        // is read with a missing y.
                        while (!ArchiveCodec.isZeroLength((MutableString) pointsText)) {
                            readPathNumber(pointsText, coord);
                            fX = coord.getValue();
                            readPathNumber(pointsText, coord);
                            fY = coord.getValue();
                            if (relative) {
                                fX += px.getValue();
                                fY += py.getValue();
                            }
                            ret.lineTo((fX - centerX) / scaleX, (fY - centerY) / scaleY);
                            if (px != null) px.setValue(fX);
                            if (py != null) py.setValue(fY);
                        }
                        break;
                    case _ppt_cubic_bez_to:
                        // Each segment consumes six numbers. The last pair is the endpoint and
                        // becomes the current point.
                        while (!ArchiveCodec.isZeroLength((MutableString) pointsText)) {
                            double tmpX0, tmpY0, tmpX1, tmpY1, tmpX2, tmpY2;
                            readPathNumber(pointsText, coord);
                            tmpX0 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY0 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpX1 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY1 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpX2 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY2 = coord.getValue();
                            if (relative) {
                                tmpX0 += px.getValue();
                                tmpY0 += py.getValue();
                                tmpX1 += px.getValue();
                                tmpY1 += py.getValue();
                                tmpX2 += px.getValue();
                                tmpY2 += py.getValue();
                            }
                            ret.curveTo((tmpX0 - centerX) / scaleX, (tmpY0 - centerY) / scaleY, (tmpX1 - centerX) / scaleX, (tmpY1 - centerY) / scaleY, (tmpX2 - centerX) / scaleX, (tmpY2 - centerY) / scaleY) ;
                            if (px != null) px.setValue(tmpX2);
                            if (py != null) py.setValue(tmpY2);
                        }
                        break;
                    case _ppt_close:
                        ret.close();
                        break;
                    default:
                        break;
                }
                break;
            case _ppt_path_point_invalid:
            default:
                break;
        }
        return ret;
    }

    // parses the next comma-separated integer from s
    public static void readPathNumber(TextBuilder s, MutableDouble pNumber) {
        double fValue = 0.0;
        int digit;
        int i = 0;
        final int count = ArchiveCodec.lengthOf((MutableString) s);
        boolean neg = false;

        while (i < count)	{
            digit = ArchiveCodec.charAt2((MutableString) s, i);
            if (digit == ',') {
                ++i;
                break;
            }
            if (digit == '-')
                neg = true;
            else
                fValue = fValue * 10 + (digit - '0');
            ++i;
        }
        if (neg) fValue = -fValue;

        // i is the number of characters consumed, including the trailing comma if one was found.
        ArchiveCodec.appendInt(s, i);

        if (pNumber != null) pNumber.setValue(fValue);
    }

    public static void readPathCoordinatePair(MutableString s, MutableDouble px, MutableDouble py) {
        double fX = 0.0, fY = 0.0;

        // An empty string gives (0, 0). y is read only when a comma directly follows x; otherwise
        // it stays 0.
        if (!ArchiveCodec.isEmptyString(s)) {
            ByteBuf iPos = new ByteBuf(0);
            fX = parseNumericValue(s, iPos);
            if (ArchiveCodec.charAt(s, iPos.getValue()) == ',') {
                iPos.setValue(iPos.getValue() + 1);
                fY = parseNumericValue(s, iPos);
            }
        }
        if (px != null) px.setValue(fX);
        if (py != null) py.setValue(fY);
    }

    // ==================== Shape registration ====================
    public static void registerShapeTypes(Element part, ShapeSelectionState style) {
        NodeList children = part.getChildren();
        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; ++i)
        {
            Element xShapeType = (Element) (Element)ArchiveCodec.itemAt2(children, i);
            // Only direct children named v:shapetype are considered. Each one is registered
            // whatever its id looks like.
            if (((PathPattern)xShapeType).equalsName("v:shapetype"))
            {
                ArchiveCodec.registerShapeType(style.owner, xShapeType, true);

                MutableString value = xShapeType.getAttributeValue("id");
                MutableString index = null;
                // The longer prefix "_x0000_t_" is tested first, because it also starts with
                // "_x0000_t". The offsets 9 and 8 equal the two prefix lengths. For example,
                // "_x0000_t202" gives index 202.
                if (ArchiveCodec.lastIndexOfString(value, new MutableString("_x0000_t_")) == 0)
                    index = ArchiveCodec.charValueAt(value, 9);
                else if (ArchiveCodec.lastIndexOfString(value, new MutableString("_x0000_t")) == 0)
                    index = ArchiveCodec.charValueAt(value, 8);
                if (index != null)
                {
                    int nIndex = index.toInt();
                    // Zero and negative indices are not passed to the group table.
                    if (nIndex > 0)
                        style.groupTable.setGroupIndex(nIndex);

                    if (index != null)
                        index.release();
                }
                if (value != null)
                    value.release();
            }
        }
    }

}
