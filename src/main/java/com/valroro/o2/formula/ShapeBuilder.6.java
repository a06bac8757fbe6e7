package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Applies fill, line, effect, geometry, text run and bullet formatting to shapes, text and paragraphs.
public class ShapeBuilder extends BaseValue {
    /**
     * e1 must be a PathPattern, because its element name decides the fill kind. A colour that
     * fails to read still sets the initial buffer value.
     */
    public static void applyFill(OpcPackage pkg, DiagramShape2 diagramShape, Element e1, Element e2, ShapeLayout layout) {

        if (((PathPattern)e1).equalsName("a:solidFill")) {
            ByteBuf value = new ByteBuf(-256);
            readSolidFillColor(pkg, e1, e2, null, value, layout);
            diagramShape.setFillColor(value.getValue());
        }
        else if (((PathPattern)e1).equalsName("a:gradFill")) {
            applyGradientFillFromShape(e1, e2, null, diagramShape, layout);
        }
        else if (((PathPattern)e1).equalsName("a:blipFill")) {
        }
    }
    /**
     * The shadow and colour change read effectLst from the shape node. Glow and soft edge are read
     * from e1, and the geometry effect runs only when at least one of them exists. Either one may
     * be passed as null.
     */
    public static void applyEffects(OpcPackage pkg, DiagramShape2 filledShape2, Element e1, ShapeNode shapeNode, ShapeLayout layout){
        Element ea = shapeNode.findShapeChild(new MutableString("a"), "effectLst");
        applyShadowEffect(pkg, ea, filledShape2.getEffectTarget(), layout);
        applyColorChange(ea, filledShape2.getFilledShape(), layout);
        ScaledItem scaledItem = filledShape2.getScaledItem();

        Element e2 = e1.getChild("a:glow", 0);
        Element e3 = e1.getChild("a:softEdge", 0);
        if ((e2 != null) || (e3 != null))
            applyGeometryEffect(pkg, e2, e3, scaledItem, layout);
    }

    /**
     * lineNode and fillNode are in/out holders. Both are always written back at the end. A fontRef
     * replaces them with the theme font and the fontRef element, and otherwise they keep what the
     * caller put in.
     */
    public static void applyLineStyle(OpcPackage opcPackage
            , DiagramShape2 filledShape
            , ShapeNode shapeNode
            , CellHolder lineNode
            , CellHolder fillNode
            , ShapeLayout layout) {
        Element lineNodeValue = (Element) lineNode.getCell();
        Element fillNodeValue = (Element) fillNode.getCell();
        // A shape that takes its fill from its group skips the theme fill reference below.
        boolean hasGroup = shapeNode.findShapeChild(new MutableString("a"), "grpFill") != null;
        Element lineRef = shapeNode.findShapeChild(new MutableString("a"), "lnRef");

        if (lineRef != null) {
            MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "lnRef", "idx").getValue(true);
            int lnIdx = mutableString.toInt();
            if (mutableString != null)
                mutableString.release();
            Element refLineNode = copyElement(lineRef);

            // The lnRef idx picks a theme line. If there is no theme line for it, nothing is
            // applied. The copied lnRef element is passed with it as the override.
            Element themeElement = getThemeLine(lnIdx, layout);
            if (themeElement != null)
                applyLineProperties(opcPackage, filledShape, themeElement, refLineNode, layout);
        }

        if (!hasGroup) {
            Element fillRef = shapeNode.findShapeChild(new MutableString("a"), "fillRef");
            if (fillRef != null) {
                MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "fillRef", "idx").getValue(true);
                int fillIdx = mutableString.toInt();
                if (mutableString != null)
                    mutableString.release();
                Element refNode = copyElement(fillRef);

                Element themeElement = getThemeFillStyle(fillIdx, layout);
                if (themeElement != null)
                    applyFill(opcPackage, filledShape, themeElement, refNode, layout);
            }
        }
        Element effectList = shapeNode.findShapeChild(new MutableString("a"), "effectLst");
        if (effectList != null)
            applyEffects(opcPackage, filledShape, effectList, shapeNode, layout);

        Element shape3D = shapeNode.findShapeChild(new MutableString("a"), "sp3d");
        Element scene3D = shapeNode.findShapeChild(new MutableString("a"), "scene3d");
        // Either 3D element alone triggers the 3D pass, which may receive null for the other. The
        // camera needs scene3d.
        if ((shape3D != null) || (scene3D != null)) {
            applyShape3D(opcPackage, filledShape, shape3D, scene3D, layout);
            if (scene3D != null)
                applyCamera(filledShape, scene3D, true);
        }
        Element fontRef = shapeNode.findShapeChild(new MutableString("a"), "fontRef");
        if(fontRef != null) {
            MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "fontRef", "idx").getValue(true);
            lineNodeValue = getThemeFont(mutableString, layout);
            if (mutableString != null) {
                mutableString.release();

            }
            fillNodeValue = fontRef;
        }

        lineNode.setCell(lineNodeValue);
        fillNode.setCell(fillNodeValue);
    }

    /**
     * Offset and extent are read independently, so each missing attribute leaves its own bound as
     * it was.
     */
    public static void applyOffsetAndExtent(OpcPackage pkg, ShapeLayout layout, DiagramShape2 filledShape2, ShapeNode shapeNode) {
        ShapeBounds shapeBounds = filledShape2.getShapeBounds();
        TextValue textValue1 = shapeNode.findShapeAttr(new MutableString("a"), "off", "x");
        TextValue textValue2 = shapeNode.findShapeAttr(new MutableString("a"), "off", "y");
        if (null != textValue1) {
            MutableString mutableString = textValue1.getValue(true);
            // DrawingML positions are in EMU, 914400 per inch, so 1828800 becomes 2.0 inches. A
            // missing attribute leaves that bound as it was.
            shapeBounds.setLeft(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        if (null != textValue2) {
            MutableString mutableString = textValue2.getValue(true);
            shapeBounds.setTop(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        TextValue textValue3 = shapeNode.findShapeAttr(new MutableString("a"), "ext", "cx");
        TextValue textValue4 = shapeNode.findShapeAttr(new MutableString("a"), "ext", "cy");
        if (null != textValue3) {
            MutableString mutableString = textValue3.getValue(true);
            shapeBounds.setExtentX(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        if (null != textValue4) {
            MutableString mutableString = textValue4.getValue(true);
            shapeBounds.setExtentY(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }

        TextValue textValue5 = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "l");
        TextValue textValue6  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "r");
        TextValue textValue7  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "t");
        TextValue textValue8  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "b");
        // Both edges of a pair must be present, or that axis is left uncropped.
        if (null != textValue5 && null != textValue6) {
            MutableString mutableString5 = textValue5.getValue(true);
            MutableString mutableString6 = textValue6.getValue(true);
            double d1 = AttributeUtil.toFraction(mutableString5);
            double d2 = AttributeUtil.toFraction(mutableString6);
            // Cropping widens the bounds so the visible part keeps its size. With left and right
            // fractions 0.1 and 0.1 and width 2.0, the new width is 2.0 / 0.8 = 2.5 and the start
            // offset is -0.1 * 2.5 = -0.25.
            double d3 = shapeBounds.getWidth() / (1.0D - (d2 + d1));
            shapeBounds.setWidth(d3);
            double d4 = -d1 * d3;
            shapeBounds.setOffsetX(d4 - (shapeBounds.getWidth() - d3) * 0.5D);
            if (mutableString5 != null)
                mutableString5.release();
            if (mutableString6 != null)
                mutableString6.release();
        }
        if (null != textValue7 && null != textValue8) {
            MutableString mutableString7 = textValue7.getValue(true);
            MutableString mutableString8 = textValue8.getValue(true);
            double d1 = AttributeUtil.toFraction(mutableString7);
            double d2 = AttributeUtil.toFraction(mutableString8);
            // Same as the horizontal case with top and bottom. With fractions 0.2 and 0 and height
            // 1.0, the new height is 1.25 and the start offset is -0.25.
            double d3 = shapeBounds.getHeight() / (1.0D - (d2 + d1));
            shapeBounds.setHeight(d3);
            double d4 = -d1 * d3;
            shapeBounds.setOffsetY(d4 - (shapeBounds.getHeight() - d3) * 0.5D);
            if (mutableString7 != null)
                mutableString7.release();
            if (mutableString8 != null)
                mutableString8.release();
        }

    }

    /**
     * Does nothing without an a:blip child.
     */
    public static void applyBlip(OpcPackage pkg, ShapeLayout layout, DiagramShape2 filledShape, ShapeNode blipFillNode, MutableString path) {
        ExtensionHandler extensionHandler = filledShape.getExtensionHandler();
        BlipFill blipFill = filledShape.getBlipFill();
        Element blipNode = blipFillNode.findShapeChild(new MutableString("a"), "blip");

        if (null != blipNode) {
            double d = readAlphaModulation(blipNode);
            // An alpha modulation of 1.0 means fully opaque and is not stored. A value of 0.75
            // becomes transparency 0.25.
            if (d != 1.0D)
                blipFill.setTransparency(1.0D - d);
            applyColorRecolor(pkg, null, layout, blipFill, blipNode);
            // The extLst lookup runs with flag 4 set. The flags go back to 0 right after, so later
            // lookups on this node run without it.
            blipFillNode.setFlags(4);
            Element e1 = blipFillNode.findShapeChild(new MutableString("a"), "extLst");
            blipFillNode.setFlags(0);
            if (null != e1) {
                NodeList nodeList = e1.getChildren();
                int i = ArchiveCodec.countItems((ArrayValue) nodeList);
                for (int j = 0; j < i; j++) {
                    Element e2 = (Element) ArchiveCodec.itemAt2(nodeList, j);
                    MutableString mutableString = e2.getAttributeValue("uri");
                    // Only the extension with this exact uri is handled. Other extensions are
                    // skipped, but each uri string is still released.
                    if (null != mutableString && ArchiveCodec.equalsString(mutableString, "{BEBA8EAE-BF5A-486C-A8C5-ECC9F3942E4B}")
                    ) {
                        Element noFill = e2;
                        applyNoFill(extensionHandler, noFill);
                    }
                    if (mutableString != null)
                        mutableString.release();
                }
            }

        }

    }

    /**
     * Nothing is set when the shape uses its group's fill. Otherwise a picture fill wins, and
     * after that gradient, pattern, a solid colour reference, and finally an explicit noFill, in
     * that order. If none match, the existing fill is left as is.
     */
    public static void applyFillProperties(ShapeNode shapeNode, FilledShape filledShape, ShapeLayout layout) {
        //  Check if the fill is inherited from the parent shape
        if (null == shapeNode.findShapeChild(new MutableString("a"), "grpFill")) {
            OpcPackage opcPackage = layout.getLayoutRoot();
            BoolHolder boolHolder = new BoolHolder(false);
            Element blipElement = shapeNode.getBlipFill();
            if (null == blipElement)
                blipElement = shapeNode.findShapeChildFlagged(new MutableString("a"), "blipFill", boolHolder);

            if (null != blipElement) {
                MutableDouble opacity = new MutableDouble(1.0);
                //  Create picture from the blip
                SheetObject sheetObject =
                        createPictureFromBlip(blipElement, opacity, boolHolder.getValue(), shapeNode, layout);
                //  Check if picture is valid
                if (null == sheetObject || sheetObject.type == Constants.BlipKind._it_unknown) {
                    //  Fall back to the alternate blip element
                    Element blipXml = shapeNode.getTextXfrm();
                    if (null != blipXml) {
                        //  Retry with the fallback element
                        if (sheetObject != null)
                            sheetObject.release();
                        blipElement = blipXml;
                        sheetObject = createPictureFromBlip(blipXml,
                                opacity,
                                boolHolder.getValue(),
                                shapeNode,
                                layout);
                    }
                }
                if (null != sheetObject) {
                    MutableDouble oleft = new MutableDouble(0.0);
                    MutableDouble otop = new MutableDouble(0.0);
                    filledShape.readOffset(oleft, otop);
                    //  Store the offset in twips, rounded half away from zero
                    sheetObject.left = (short) ((oleft.getValue() * 1440.0) < 0.0 ?
                            ((oleft.getValue() * 1440.0) - 0.5) :
                            ((oleft.getValue() * 1440.0) + 0.5));
                    sheetObject.top  = (short) ((otop.getValue() * 1440.0) < 0.0 ?
                            ((otop.getValue() * 1440.0) - 0.5) :
                            ((otop.getValue() * 1440.0) + 0.5));
                    // Pictures carry the image and crop directly. Other shapes receive it as an
                    // image fill on their fill object.
                    if (filledShape instanceof PictureShape2) {
                        ((PictureShape2) filledShape).setImageData(sheetObject);
                        //  Check whether the transparency is specified
                        if (opacity.getValue() != 1.0)
                            filledShape.setFillOpacity(opacity.getValue());

                        applyCropRect((PictureShape2) filledShape, blipElement);
                        applyPictureStretchRect((PictureShape2) filledShape, blipElement);
                    }
                    else {
                        Fill fill = filledShape.ensureFill();
                        fill.setImageData(sheetObject);
                        applySourceRect(fill, blipElement);
                        applyStretchInsets(fill, blipElement);
                    }
                    // The shape or fill has been given the picture, and this local reference is
                    // released.
                    if (null != sheetObject)
                        sheetObject.release();
                }
                // The colour change runs even when no picture could be made.
                applyColorChange(blipElement, filledShape, layout);
            }
            //  No picture fill: try gradient, pattern, then solid fill
            else {

                Element element = layout.getNullElement();
                Element gradFill = shapeNode.findShapeChild(new MutableString("a"), "gradFill");
                if (gradFill != null) {
                    applyGradientFillFromShape(gradFill, null, element, filledShape, layout);
                } else {
                    Element pattFill = shapeNode.findShapeChild(new MutableString("a"), "pattFill");
                    if (pattFill != null) {
                        applyPatternFill(pattFill, null, element, filledShape, layout);

                    } else {
                        ByteBuf byteBuf = new ByteBuf(-256);
                        // The colour is written only when the reference resolves. Otherwise an
                        // explicit noFill marks the fill as empty.
                        if (readFillColorRef(opcPackage, shapeNode, null, element, byteBuf, layout))
                            filledShape.setFillColor(byteBuf.getValue());
                        else if (AttributeUtil.hasNoFill(shapeNode))
                            filledShape.ensureFill().setType(TextEnums.FillKind._ft_empty);
                    }
                }
            }
        }
    }

    /**
     * An absent sz attribute leaves the font size unchanged.
     */
    public static void applyFontSize(IndentSetting indentSetting, double scale, CharacterProps charStyle) {
        MutableString mutableString = indentSetting.getAttrValue("sz");
        if (mutableString != null)
        { charStyle.setFontSize(1.0 * mutableString.toInt() / 100.0, scale); }
        if (mutableString != null)
            mutableString.release();
    }

    /**
     * Each helper reads only its own attribute or child, and an absent one leaves that part of the
     * style unchanged.
     */
    public static void applyRunProperties(IndentSetting indentSetting, ShapeLayout layout, Element mastTXStyle, double scale, CharacterProps charStyle) {
        applyBold(indentSetting, charStyle);
        applyItalic(indentSetting, charStyle);
        applyPaint(indentSetting, charStyle);
        applyRunFill(indentSetting, layout, mastTXStyle, charStyle);
        applyLatinFont(indentSetting, charStyle);
        applyFontSize(indentSetting, scale, charStyle);
        applyCapitals(indentSetting, charStyle);
        applyStrike(indentSetting, charStyle);
        applyBaseline(indentSetting, charStyle);
        applyRunEffects(indentSetting, layout, charStyle);
    }

    /**
     * The first solidFill or gradFill child is used. A solid fill is stored only when its colour
     * reads successfully.
     */
    public static void applyRunFill(IndentSetting indentSetting, ShapeLayout layout, Element element, CharacterProps charStyle) {
        Element highlight = indentSetting.findChildOfEither("a:solidFill", "a:gradFill", null, null);
        if (null != highlight)
            if (((PathPattern)highlight).equalsName("a:solidFill")) {
                ByteBuf value = new ByteBuf();
                if (readSolidFillColor(layout.getLayoutRoot(), highlight, null, element, value, layout))
                    charStyle.setHighlight(value.getValue());
            }
            else if (((PathPattern)highlight).equalsName("a:gradFill"))
                applyGradientFill(highlight, null, element, charStyle.getFill(), layout);
    }


    /**
     * Only the shadow from the run's effect list is applied.
     */
    public static void applyRunEffects(IndentSetting indentSetting, ShapeLayout layout, CharacterProps charStyle) {
        Element effectLst = indentSetting.findChild("a:effectLst");
        if (effectLst != null) {
            EffectTarget effectList = charStyle.getEffectTarget();
            applyShadowEffect(layout.getLayoutRoot(), effectLst, effectList, layout);
        }
    }

    /**
     * An absent b attribute leaves the bold flag unchanged.
     */
    public static void applyBold(IndentSetting indentSetting, CharacterProps charStyle) {
        MutableString value = indentSetting.getAttrValue("b");
        if (null != value)
            charStyle.setBoldFlag(AttributeUtil.isTruthyValue(value));
        if (value != null)
            value.release();
    }

    /**
     * The outline level is set first, then bullets, alignment, spacing and direction.
     */
    public static void applyParagraphProperties(BulletDetector bulletDetector, ShapeLayout layout, double scale, Paragraph3 paragraph) {
        int level = bulletDetector.getLevel();
        paragraph.setOutlineLevel(level);
        applyBullets(bulletDetector, layout, (BulletProps2)paragraph.getOwnNumberingLevel());
        applyAlignment(bulletDetector, paragraph);
        applyParagraphSpacing(bulletDetector, paragraph);
        applyLineSpacing(bulletDetector, paragraph, scale);
        applyDefaultTabSize(bulletDetector, paragraph);
        applyRtl(bulletDetector, paragraph);
    }

    /**
     * With no bullet info the type becomes undefined and any bullet char and font are cleared.
     * Otherwise the type defaults to none and is refined by list type. Font, size and colour are
     * then applied whatever the type is.
     */
    public static void applyBullets(BulletDetector bulletDetector, ShapeLayout layout, BulletProps2 bulletProps2) {
        AnimationTypes.BulletInfo bulletInfo = new AnimationTypes.BulletInfo();
        if (!bulletDetector.readBullet(bulletInfo)) {
            bulletProps2.setBulletType(ListStyles.BulletType._plt_undefined);
            if (null != bulletProps2.getBulletChar())
                bulletProps2.setBulletChar((MutableString)null);
            if (null != bulletProps2.getBulletFont())
                bulletProps2.setBulletFont((MutableString)null);
        }
        else {
            Element autoNum = bulletDetector.findChild("a:buAutoNum");
            Element buChar = bulletDetector.findChild("a:buChar");
            Element buBlip = bulletDetector.findChild("a:buBlip");
            Element buClr = bulletDetector.findChild("a:buClr");
            bulletDetector.findChild("a:buClrTx");
            Element buFont = bulletDetector.findChild("a:buFont");
            bulletDetector.findChild("a:buFontTx");
            Element buSzPct = bulletDetector.findChild("a:buSzPct");
            Element buSzPts = bulletDetector.findChild("a:buSzPts");
            bulletDetector.findChild("a:buSzTx");
            CellHolder cellHolder = new CellHolder();
            // A numbered list without buAutoNum, or a bulleted one with neither picture nor char,
            // stays at none.
            bulletProps2.setBulletType(ListStyles.BulletType._plt_none);
            if (bulletInfo.getType() == AnimationTypes.ListType._pls_none) {
                bulletProps2.setBulletType(ListStyles.BulletType._plt_none);
            }
            else if (bulletInfo.getType() == AnimationTypes.ListType._pls_bulleted) {
                if (null != buBlip) {
                    bulletProps2.setBulletType(ListStyles.BulletType._plt_bullet);
                    SheetObject sheetObject = createPictureFromBlip(buBlip, new MutableDouble(1.0), false, null, layout);
                    if (null != sheetObject) {
                        MutableString mutableString = getBlipEmbedId(buBlip);
                        BulletPicture value = new BulletPicture(sheetObject, mutableString);
                        bulletProps2.setBulletPicture(value);
                        if (value != null)
                            value.release();
                    }
                }
                else if (null != buChar) {
                    bulletProps2.setBulletType(ListStyles.BulletType._plt_bullet);
                    if (buChar.readAttribute("char", cellHolder)) {
                        MutableString mutableString = cellHolder.detachAsText();
                        bulletProps2.setBulletChar(mutableString);
                        if (mutableString != null)
                            mutableString.release();
                    }
                }
            }
            else if (bulletInfo.getType() == AnimationTypes.ListType._pls_numbered && autoNum != null) {
                // Numbering without a type attribute falls back to plain arabic.
                ListStyles.BulletType bulletType = ListStyles.BulletType._plt_arabicPlain;
                if (autoNum.readAttribute("type", cellHolder)) {
                    MutableString mutableString = cellHolder.detachAsText();
                    bulletType = AttributeUtil.parseNumberingScheme(mutableString);
                    if (mutableString != null)
                        mutableString.release();
                }
                bulletProps2.setBulletType(bulletType);
                int index = autoNum.getAttributeIndex("startAt");
                if (index != -1)
                    bulletProps2.setStartAt(index);
            }
            if (buFont != null && buFont.readAttribute("typeface", cellHolder)) {
                MutableString mutableString = cellHolder.detachAsText();
                // The values +mj-lt and +mn-lt refer to the theme's major and minor Latin fonts
                // rather than a typeface name.
                if (ArchiveCodec.equalsText(mutableString, "+mj-lt"))
                    bulletProps2.setUseMajorFont(true);
                else if (ArchiveCodec.equalsText(mutableString, "+mn-lt"))
                    bulletProps2.setUseMinorFont(true);
                else
                    bulletProps2.setBulletFont(mutableString);
                if (mutableString != null)
                    mutableString.release();
            }
            if (buSzPct != null && buSzPct.readAttribute("val", cellHolder)) {
                MutableString mutableString2 = cellHolder.detachAsText();
                bulletProps2.setBulletSize(AttributeUtil.toFraction(mutableString2), true);
                if (mutableString2 != null)
                    mutableString2.release();
            }
            // When both percentage and point sizes are present, the point size is applied last and
            // wins. Points are read in hundredths, so 1800 gives 18.0.
            if (buSzPts != null && buSzPts.readAttribute("val", cellHolder)) {
                MutableString mutableString2 = cellHolder.detachAsText();
                bulletProps2.setBulletSize(mutableString2.toInt() / 100.0, false);
                if (mutableString2 != null)
                    mutableString2.release();
            }
            if (null != buClr) {
                ByteBuf byteBuf = new ByteBuf(-256);
                if (readSolidColor(buClr, byteBuf, null, layout))
                    bulletProps2.setBulletColor(byteBuf.getValue());
            }
            // One holder is reused for every attribute read and released once here.
            if (cellHolder != null)
                cellHolder.release();
        }
    }

    /**
     * An absent or empty algn leaves the alignment untouched. An unrecognised value sets left.
     */
    public static void applyAlignment(BulletDetector bulletDetector, Paragraph3 paragraph) {
        MutableString value = bulletDetector.getAttrValue("algn");
        if (!ArchiveCodec.isEmptyString(value)) {
            TextEnums.ParagraphAlignmentType alignmentType = TextEnums.ParagraphAlignmentType._ta_left;
            if (ArchiveCodec.equalsText(value, "l")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_left;
            }
            else if (ArchiveCodec.equalsText(value, "ctr")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_center;
            }
            else if (ArchiveCodec.equalsText(value, "r")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_right;
            }
            else if (ArchiveCodec.isEqualValue(value, new MutableString("just"))) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_justified;
            }
            else if (ArchiveCodec.isEqualValue(value, new MutableString("dist"))) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_distributed;
            }
            paragraph.setAlignment(alignmentType);
        }
        if (value != null)
            value.release();
    }

    /**
     * Spacing is reset to 1.0 before reading, so a paragraph without lnSpc never keeps an earlier
     * value. A percentage takes precedence over points.
     */
    public static void applyLineSpacing(BulletDetector bulletDetector, Paragraph3 paragraph, double scale) {
        ParaSpacing paraSpacing = paragraph.ensureLineSpacing();
        paraSpacing.setValues(1.0, scale);
        Element lnSpc = bulletDetector.findChild("a:lnSpc");
        if (lnSpc != null) {
            Element spcPct = lnSpc.getChild("a:spcPct", 0);
            if (null != spcPct) {
                MutableString mutableString = spcPct.getAttributeValue("val");
                paraSpacing.setValues(AttributeUtil.toFraction(mutableString), scale);
                if (null != mutableString)
                    mutableString.release();
            }
            else {
                Element spcPts = lnSpc.getChild("a:spcPts", 0);
                if (null != spcPts)
                    paraSpacing.setLineSpacing(1.0 * AttributeUtil.getIntAttributeDefault(spcPts, "val") / 100.0, true);
            }
        }
    }

    /**
     * Borders are applied only when the cell has tcPr, and a null holder is not written. The
     * result is true only when all six holders are true. Because the return reads every holder,
     * all six must be non-null.
     */
    public static boolean applyStyleFlags(BoolHolder leftFlag, BoolHolder topFlag, BoolHolder rightFlag, BoolHolder bottomFlag, BoolHolder diagDownFlag, BoolHolder diagUpFlag, int rowIndex, int colIndex, Table3 table, StyleRefs tableStyle, ShapeLayout layout) {
        TableRow3 tableRow = (TableRow3)ArchiveCodec.itemAt2(table.rows, rowIndex);
        TableCell tableCell = (TableCell)ArchiveCodec.itemAt2(tableRow.cells, colIndex);
        if (tableCell.tcPr != null) {
            ShapeFormat lineRefer = tableStyle.getLineRef();
            ShapeFormat fillRefer = tableStyle.getFillRef();
            ShapeFormat effectRefer = tableStyle.getEffectRef();
            ShapeFormat textRefer = tableStyle.getTextRef();
            ShapeFormat downRefer = tableStyle.getOutlineRef();
            ShapeFormat upRefer = tableStyle.getShapeRef();
            boolean leftApplied = applyCellBorder(lineRefer, tableCell.tcPr.lnLeft, tableStyle, layout);
            if (null != leftFlag)
                leftFlag.setValue(leftApplied);
            boolean topApplied = applyCellBorder(effectRefer, tableCell.tcPr.lnTop, tableStyle, layout);
            if (null != topFlag)
                topFlag.setValue(topApplied);
            boolean rightApplied = applyCellBorder(fillRefer, tableCell.tcPr.lnRight, tableStyle, layout);
            if (null != rightFlag)
                rightFlag.setValue(rightApplied);
            boolean bottomApplied = applyCellBorder(textRefer, tableCell.tcPr.lnBottom, tableStyle, layout);
            if (null != bottomFlag)
                bottomFlag.setValue(bottomApplied);
            boolean diagDownApplied = applyCellBorder(downRefer, tableCell.tcPr.lnDiagDown, tableStyle, layout);
            if (null != diagDownFlag)
                diagDownFlag.setValue(diagDownApplied);
            boolean diagUpApplied = applyCellBorder(upRefer, tableCell.tcPr.lnDiagUp, tableStyle, layout);
            if (null != diagUpFlag)
                diagUpFlag.setValue(diagUpApplied);
        }
        return (leftFlag.getValue() &&
                rightFlag.getValue() &&
                topFlag.getValue() &&
                bottomFlag.getValue() &&
                diagDownFlag.getValue() &&
                diagUpFlag.getValue());
    }

}
