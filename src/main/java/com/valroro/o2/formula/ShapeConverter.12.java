package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BytesValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class ShapeConverter extends ShapeBuilder {

    /**
     * Loads a document from a compound file opened with the path in options. The result is null
     * when options or the path is missing, when any stage yields nothing, or when an exception is
     * thrown.
     */
    public static TargetDocument readTextRun(RecordReader reader, CellValue cellValue, ExportOptions options) {
        TargetDocument doc = null;
        try {
            if (options != null && !ArchiveCodec.isEmptyString(options.getPath())) {
                MutableString path = options.getPath();
                SurfaceCache surface = CompoundDocumentCodec.readDocument(reader, cellValue);
                if (surface != null) {
                    if (ShapeBuilder.applyImageFill(surface, path)) {
                        BytesValue packageBytes = DocumentDecryptor.decryptPackage(surface, path);
                        if (packageBytes != null) {
                            TargetDocument loaded = loadFromBlob(packageBytes, cellValue, options);
                            try {
                                if (loaded != null) {
                                    ((ContentHolder) loaded.payload).content.surface = (SurfaceCache) (surface == null ? null : surface.getRoot());
                                }
                                // The decrypted package bytes are released once the document has
                                // been built from them. If this block throws, the loaded document
                                // is returned at once, ahead of the surface release.
                                packageBytes.release();
                                doc = loaded;
                            } catch (Exception e) {
                                return loaded;
                            }
                        }
                        else {
                            doc = null;
                        }
                    }
                    else {
                        // When applyImageFill rejects the path, a different status is recorded.
                        // The surface is still released below.
                        cellValue.setStatus(32770);
                    }
                    // The surface is released whether or not the image-fill check passed.
                    surface.release();
                }
            }
            else {
                // Without options or with an empty path, only the status is set and null is
                // returned.
                cellValue.setStatus(32768);
            }
        } catch (Exception e) {
            // Any failure leaves the result null
        }
        return doc;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.DropCapType parseDropCapType(MutableString value) {
        LayoutEnums.DropCapType result = LayoutEnums.DropCapType._ddct_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "drop")) result = LayoutEnums.DropCapType._ddct_drop;
            else if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.DropCapType._ddct_margin;
            else if (ArchiveCodec.equalsText(value, "none")) result = LayoutEnums.DropCapType._ddct_none;
        }
        return result;
    }

    /**
     * Works in two passes. The first creates an entry for each character, table and paragraph
     * style. The second links each entry to its base style and its next style by name. Linking
     * must wait until every entry exists, because a base or next style may come later in the list.
     */
    public static void importStyles(TargetDocument target, DocumentEditor document) {
        SectionProps sec;
        ParagraphStyles.StyleType sType;
        TextPart styles = document.getWordDocumentPart();
        int len = ArchiveCodec.countItems((ArrayValue) styles.items);
        boolean added = false;
        for (int i = 0; i < len; i++) {
            sec = (SectionProps) ArchiveCodec.itemAt2(styles.items, i);
            sType = ParagraphStyles.StyleType._named_style_invalid;
            switch (sec.getKind()) {
                case _docx_style_character:
                    added = true;
                    sType = ParagraphStyles.StyleType._named_style_character;
                    break;
                // A list style gets a type, but added stays false, so no entry is created for it.
                case _docx_style_list:
                    sType = ParagraphStyles.StyleType._named_style_list;
                    break;
                case _docx_style_table:
                    added = true;
                    sType = ParagraphStyles.StyleType._named_style_table;
                    break;
                case _docx_style_paragraph:
                    added = true;
                    sType = ParagraphStyles.StyleType._named_style_paragraph;
                    break;
                default:
                    break;
            }
            if (added) {
                StyleEntry2 newStyle = new StyleEntry2(target);
                newStyle.setType(sType);
                newStyle.setName(sec.getName());
                newStyle.setNextName(sec.nextStyleName);
                newStyle.setSectionProps(sec);
                // The style definition is applied only when a next-style name is present.
                if (newStyle.getNextName() != null) {
                    applyStyleDefinition(target, document, sec, newStyle);
                }
                ParagraphProps sectionStyle = newStyle.getParaProps();
                if (sectionStyle != null) {
                    applyParagraphStyle(target, document, sec, sectionStyle);
                }
                CharacterProps runStyle = newStyle.getCharProps();
                if (runStyle != null) {
                    applyRunPropertiesFromParagraph(sec, runStyle);
                }
                // The local reference is released after the style has been added to the target.
                target.styles.addStyle(newStyle);
                if (newStyle != null) {
                    newStyle.release();
                }
            }
            // Resetting here keeps one section's kind from carrying over to the next one.
            added = false;
        }
        // Link each style to its base style and to its following style
        ArrayValue styleList = target.styles.getStyleList();
        len = ArchiveCodec.countItems(styleList);
        for (int i = 0; i < len; i++) {
            StyleEntry2 style = (StyleEntry2) ArchiveCodec.itemAt2(styleList, i);
            sec = style.getSectionProps();
            MutableString basedOnName = sec.getBasedOn();
            if (!ArchiveCodec.isEmptyString(basedOnName)) {
                // A base name or next name that matches no entry leaves that link unset.
                StyleEntry2 parent = findStyleByName(target, basedOnName);
                if (parent != null) {
                    style.setParent(parent);
                }
            }
            basedOnName = sec.getNextStyleName();
            if (!ArchiveCodec.isEmptyString(basedOnName)) {
                StyleEntry2 next = findStyleByName(target, basedOnName);
                if (next != null) {
                    style.setNext(next);
                }
            }
        }
        // The style found by paragraph type becomes the default. A table style with no base is
        // then given it as parent, and only when such a paragraph style exists.
        StyleEntry2 paraStyle = findStyleByType(target, ParagraphStyles.StyleType._named_style_paragraph);
        if (paraStyle != null) {
            target.styles.setDefaultParagraphStyle(paraStyle);
            StyleEntry2 tableStyle = findStyleByType(target, ParagraphStyles.StyleType._named_style_table);
            if (tableStyle != null && tableStyle.getParent() == null) {
                tableStyle.setParent(paraStyle);
            }
        }
    }

    public static void importEvenOddHeaders(TargetDocument target, DocumentEditor document, ImportContext context) {
        XmlDeclaration settings = document.getSettingsRoot();
        if (settings != null) {
            Element evenOdd = settings.standaloneAttrs.findChild("w:evenAndOddHeaders", 0);
            if (evenOdd != null) {
                // If w:evenAndOddHeaders is absent, the current setting is left unchanged.
                target.styles.setEvenAndOddHeaders(AttributeUtil.readFlag(evenOdd, "val"));
            }
        }
    }

    public static void convertShape(DrawingShape shape, ShapeSource source, ImportContext context) {
        // Frame properties are read before the content is created, because createFrameContent
        // works from the frame. The wrapper is applied last, after shape.frame is set.
        ShapeFrame frame = new ShapeFrame(shape);
        ShapeWrapper wrapper = source.wrapper;
        readFrameProperties(frame, wrapper, context);
        FrameContent content = createFrameContent(frame, source, context);
        frame.setContent(content);
        if (content != null) {
            // The local reference to the content is released once the frame holds it.
            content.release();
        }
        shape.frame = frame;
        applyWrapperToShape(wrapper, shape);
    }

    public static void readDrawingExtent(DrawingObject drawing, ShapeWrapper element) {
        short dxa;
        short dya;
        Element docElement = element.getObjectElement();
        if (docElement != null) {
            ByteBuf px1 = new ByteBuf();
            ByteBuf py1 = new ByteBuf();
            ByteBuf px2 = new ByteBuf();
            ByteBuf py2 = new ByteBuf();
            element.readOffset(py1, px1);
            element.readSize(py2, px2);
            // Positions and sizes are in EMUs, 914400 per inch
            double xa = px1.getValue() / 914400.0;
            double ya = py1.getValue() / 914400.0;
            double xb = xa + px2.getValue() / 914400.0;
            // Bounds are in inches, since 914400 EMUs make one inch; an offset of 457200 gives
            // 0.5. This call passes the y values before the x values, while the a:xfrm path below
            // passes x first.
            drawing.setBounds(ya, xa, ya + py2.getValue() / 914400.0, xb);
            // The cast to short keeps only the low 16 bits, so a value above 32767 wraps to a
            // negative number. A value of -1 falls back to one derived from the size read above.
            short dxaOrig = (short) docElement.getAttributeValue("w:dxaOrig");
            dxa = (dxaOrig == -1) ? DrawingXmlUtil.toPointUnits(py2.getValue()) : dxaOrig;
            short dyaOrig = (short) docElement.getAttributeValue("w:dyaOrig");
            dya = (dyaOrig == -1) ? DrawingXmlUtil.toPointUnits(px2.getValue()) : dyaOrig;
            drawing.extent.x = dxa;
            drawing.extent.y = dya;
        } else {
            // On this path docElement is looked up first and stored into element.element at the
            // end. The w:drawing name test still sees the old element, and the store happens even
            // when that test fails.
            docElement = DrawingXmlUtil.findDrawingElement(element);
            if (((PathPattern) element.element).equalsName("w:drawing")) {
                Element pic = element.getInlineElement();
                // The inline element is preferred, and the anchor element is used only when there
                // is no inline one.
                if (pic == null) {
                    pic = element.getAnchorElement();
                }
                if (pic != null) {
                    Element graphic = pic.getChild(new MutableString("a:graphic"), 0);
                    if (graphic != null) {
                        Element graphicData = graphic.getChild(new MutableString("a:graphicData"), 0);
                        if (graphicData != null) {
                            Element pic2 = graphicData.getChild(new MutableString("pic:pic"), 0);
                            if (pic2 != null) {
                                Element spPr = pic2.getChild(new MutableString("pic:spPr"), 0);
                                if (spPr != null) {
                                    Element peakHeight = spPr.findChild("a:xfrm", 0);
                                    if (peakHeight != null) {
                                        // If a:off or a:ext is missing, its values stay zero, so
                                        // the bounds collapse to the origin or to a zero size.
                                        double xPo = 0.0;
                                        double yPo = 0.0;
                                        double wPo = 0.0;
                                        double hPo = 0.0;
                                        Element offs = peakHeight.findChild("a:off", 0);
                                        Element exts = peakHeight.findChild("a:ext", 0);
                                        if (offs != null) {
                                            MutableString xValue = offs.getAttribute("x");
                                            MutableString yValue = offs.getAttribute("y");
                                            xPo = xValue.toInt() / 914400.0;
                                            yPo = yValue.toInt() / 914400.0;
                                            if (xValue != null) {
                                                xValue.release();
                                            }
                                            if (yValue != null) {
                                                yValue.release();
                                            }
                                        }
                                        if (exts != null) {
                                            MutableString wValue = exts.getAttribute("cx");
                                            MutableString hValue = exts.getAttribute("cy");
                                            wPo = wValue.toInt() / 914400.0;
                                            hPo = hValue.toInt() / 914400.0;
                                            if (wValue != null) {
                                                wValue.release();
                                            }
                                            if (hValue != null) {
                                                hValue.release();
                                            }
                                        }
                                        drawing.setBounds(xPo, yPo, xPo + wPo, yPo + hPo);
                                        // The inch value is turned back into whole EMUs, rounding
                                        // half away from zero. For example, 1.25 inches gives
                                        // 1143000.
                                        int a = (int) ((wPo * 914400.0) < 0 ? ((wPo * 914400.0) - 0.5) : ((wPo * 914400.0) + 0.5));
                                        int b = (int) ((hPo * 914400.0) < 0 ? ((hPo * 914400.0) - 0.5) : ((hPo * 914400.0) + 0.5));
                                        dxa = DrawingXmlUtil.toPointUnits(a);
                                        dya = DrawingXmlUtil.toPointUnits(b);
                                        drawing.extent.x = dxa;
                                        drawing.extent.y = dya;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            element.element = docElement;
        }
    }

    public static LayoutEnums.HorzPositionRelativeTo parseHorzPositionRelativeTo(MutableString value) {
        LayoutEnums.HorzPositionRelativeTo result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_page;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_margin;
            else if (ArchiveCodec.equalsText(value, "page")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_page;
            else if (ArchiveCodec.equalsText(value, "text")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_column;
        }
        return result;
    }

    public static void importComments(TargetDocument target, DocumentEditor document) {
        MutableString commentKey = document.cursor.findTarget(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments"));
        if (commentKey != null) {
            TextBuilder commentName = ArchiveCodec.makeKeyOrNull(commentKey, false);
            if (commentName == null) {
                commentName = new TextBuilder();
            }
            // The relationship target is taken relative to the word/ folder. If no key could be
            // built, an empty builder gets only the prefix.
            ArchiveCodec.prefixWith(commentName, new MutableString("word/"));
            document.comments = document.loadPartFrom(commentName);
            if (commentName != null) {
                commentName.release();
            }
            if (document.comments != null) {
                CellHolder attrVal = new CellHolder();
                int len = ArchiveCodec.countItems((ArrayValue) document.comments.standaloneAttrs.children);
                int i;
                // Keep the next free comment id above every id already in use
                for (i = 0; i < len; i++) {
                    Element comment = (Element) ArchiveCodec.itemAt2(document.comments.standaloneAttrs.children, i);
                    comment.readAttribute("w:id", attrVal);
                    MutableString idVal = attrVal.detachAsText();
                    int id = idVal.toInt();
                    if (idVal != null) {
                        idVal.release();
                    }
                    // With ids 0, 3 and 1, nestingDepth ends at 4 unless it was already higher.
                    document.nestingDepth = MathUtil.max(document.nestingDepth, id + 1);
                }
                if (attrVal != null) {
                    attrVal.release();
                }
                NodeList headerList = ArchiveCodec.getDefaultState();
                NodeList footerList = ArchiveCodec.getDefaultState();
                // Section properties, with their header and footer lists, are applied only when
                // the comments part loaded.
                int len2 = target.styles.getSectionCount();
                for (i = 0; i < len2; i++) {
                    SectionPage sec = (SectionPage) target.styles.getSection(i);
                    applySectionProps(target, document, sec, headerList, footerList);
                }
                // The target is flushed after every section has been applied and before the shared
                // lists are released.
                target.flush();
                ArchiveCodec.releaseChildren(headerList);
                if (headerList != null) {
                    headerList.release();
                }
                ArchiveCodec.releaseChildren(footerList);
                if (footerList != null) {
                    footerList.release();
                }
            }
        }
    }

    public static void importTrackRevisions(TargetDocument target, DocumentEditor document, ImportContext context) {
        XmlDeclaration settings = document.getSettingsRoot();
        // The element's presence alone turns tracking on. Its attributes are not read, and
        // tracking is never turned off here.
        if (settings != null && settings.standaloneAttrs.findChild("w:trackRevisions", 0) != null) {
            target.setTrackChanges(true);
        }
    }

    /**
     * Null or unrecognised text gives auto.
     */
    public static LayoutEnums.HeightRule parseHeightRule(MutableString value) {
        LayoutEnums.HeightRule result = LayoutEnums.HeightRule._dhrt_auto;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "atLeast")) result = LayoutEnums.HeightRule._dhrt_atLeast;
            else if (ArchiveCodec.equalsText(value, "auto")) result = LayoutEnums.HeightRule._dhrt_auto;
            else if (ArchiveCodec.equalsText(value, "exact")) result = LayoutEnums.HeightRule._dhrt_exact;
        }
        return result;
    }

    public static void importBody(TargetDocument target, DocumentEditor document) {
        // The body part is walked from its first element.
        advanceElements(target, document.bodyPart, 0);
    }

    /**
     * The built-in bullet and number definitions are added before any levels from the document, so
     * they come first. When numbering2 is null, only the built-ins are added.
     */
    public static void importNumberingDefinitions(TargetDocument target, DocumentEditor document, ImportContext context) {
        ListDefinition bullet = ListDefinitions.getBulletDefinition();
        target.addBulletDefinition(bullet);
        if (bullet != null) {
            bullet.release();
        }
        ListDefinition number = ListDefinitions.getNumberDefinition();
        target.addNumberDefinition(number);
        if (number != null) {
            number.release();
        }
        if (document.numbering2 != null) {
            int len = ArchiveCodec.countItems((ArrayValue) document.numbering2.levels);
            for (int i = 0; i < len; i++) {
                NumberingLevel level = (NumberingLevel) ArchiveCodec.itemAt2(document.numbering2.levels, i);
                ListLevels levels = new ListLevels(false, false);
                applyNumberingLevels(document, levels, level);
                target.addListLevels(levels);
                if (levels != null) {
                    levels.release();
                }
            }
        }
    }

    public static LayoutEnums.VertPositionRelativeTo parseVertPositionRelativeTo(MutableString value) {
        LayoutEnums.VertPositionRelativeTo result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_page;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_margin;
            else if (ArchiveCodec.equalsText(value, "page")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_page;
            else if (ArchiveCodec.equalsText(value, "text")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_paragraph;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives around.
     */
    public static LayoutEnums.WrapType parseWrapType(MutableString value) {
        LayoutEnums.WrapType result = LayoutEnums.WrapType._dwt_around;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "around")) result = LayoutEnums.WrapType._dwt_around;
            else if (ArchiveCodec.equalsText(value, "auto")) result = LayoutEnums.WrapType._dwt_auto;
            else if (ArchiveCodec.equalsText(value, "none")) result = LayoutEnums.WrapType._dwt_none;
            else if (ArchiveCodec.equalsText(value, "notBeside")) result = LayoutEnums.WrapType._dwt_notBeside;
            else if (ArchiveCodec.equalsText(value, "through")) result = LayoutEnums.WrapType._dwt_through;
            else if (ArchiveCodec.equalsText(value, "tight")) result = LayoutEnums.WrapType._dwt_tight;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.HorzPositionAlign parseHorzPositionAlign(MutableString value) {
        LayoutEnums.HorzPositionAlign result = LayoutEnums.HorzPositionAlign._dtp_horz_position_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "left")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_left;
            else if (ArchiveCodec.equalsText(value, "center")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_center;
            else if (ArchiveCodec.equalsText(value, "right")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_right;
            else if (ArchiveCodec.equalsText(value, "inside")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_inside;
            else if (ArchiveCodec.equalsText(value, "outside")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_outside;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.VertPositionAlign parseVertPositionAlign(MutableString value) {
        LayoutEnums.VertPositionAlign result = LayoutEnums.VertPositionAlign._dtp_vert_position_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "top")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_top;
            else if (ArchiveCodec.equalsText(value, "bottom")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_bottom;
            else if (ArchiveCodec.equalsText(value, "center")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_center;
            else if (ArchiveCodec.equalsText(value, "inside")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_inside;
            else if (ArchiveCodec.equalsText(value, "outside")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_outside;
            else if (ArchiveCodec.equalsText(value, "inline")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_inline;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives tab.
     */
    public static LayoutEnums.TrailingCharacter parseTrailingCharacter(MutableString value) {
        LayoutEnums.TrailingCharacter result = LayoutEnums.TrailingCharacter._ns_tab;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "tab")) result = LayoutEnums.TrailingCharacter._ns_tab;
            else if (ArchiveCodec.equalsText(value, "space")) result = LayoutEnums.TrailingCharacter._ns_space;
            else if (ArchiveCodec.equalsText(value, "nothing")) result = LayoutEnums.TrailingCharacter._ns_nothing;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives both sides.
     */
    public static LayoutEnums.TextWrapSide parseTextWrapSide(MutableString value) {
        LayoutEnums.TextWrapSide result = LayoutEnums.TextWrapSide._dwtt_both_sides;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "bothSides")) result = LayoutEnums.TextWrapSide._dwtt_both_sides;
            else if (ArchiveCodec.equalsText(value, "largest")) result = LayoutEnums.TextWrapSide._dwtt_largest;
            else if (ArchiveCodec.equalsText(value, "left")) result = LayoutEnums.TextWrapSide._dwtt_left;
            else if (ArchiveCodec.equalsText(value, "right")) result = LayoutEnums.TextWrapSide._dwtt_right;
        }
        return result;
    }

    /**
     * The order matters: &amp; is replaced after &lt; and &gt;. As a result, "&amp;lt;" becomes
     * "&lt;" and not "<".
     */
    public static TextBuilder unescapeXml(MutableString xml) {
        TextBuilder result = ArchiveCodec.makeKeyOrNull(xml, false);
        ArchiveCodec.appendReplaceStrings(result, "&lt;", "<", false);
        ArchiveCodec.appendReplaceStrings(result, "&gt;", ">", false);
        ArchiveCodec.appendReplaceStrings(result, "&amp;", "&", false);
        ArchiveCodec.appendReplaceStrings(result, "&quot;", "\"", false);
        return result;
    }

    public static PageLayout.ParagraphAlignmentType parseTextAlignment(MutableString value) {
        PageLayout.ParagraphAlignmentType result = PageLayout.ParagraphAlignmentType._ta_left;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "left")) result = PageLayout.ParagraphAlignmentType._ta_left;
            else if (ArchiveCodec.equalsText(value, "center")) result = PageLayout.ParagraphAlignmentType._ta_center;
            else if (ArchiveCodec.equalsText(value, "right")) result = PageLayout.ParagraphAlignmentType._ta_right;
            else if (ArchiveCodec.equalsText(value, "both")) result = PageLayout.ParagraphAlignmentType._ta_justified;
            else if (ArchiveCodec.equalsText(value, "lowKashida")) result = PageLayout.ParagraphAlignmentType._ta_left;
        }
        return result;
    }

    /**
     * Unrecognised text gives a new-page break, the same as "nextPage".
     */
    public static PageLayout.BreakType parseSectionBreakType(MutableString value) {
        PageLayout.BreakType breakType = PageLayout.BreakType._sbt_new_page;
        if (ArchiveCodec.equalsString(value, "continuous")) {
            breakType = PageLayout.BreakType._sbt_continuous;
        }
        else if (ArchiveCodec.equalsString(value, "nextColumn")) {
            breakType = PageLayout.BreakType._sbt_new_column;
        }
        else if (ArchiveCodec.equalsString(value, "nextPage")) {
            breakType = PageLayout.BreakType._sbt_new_page;
        }
        else if (ArchiveCodec.equalsString(value, "evenPage")) {
            breakType = PageLayout.BreakType._sbt_even_page;
        }
        else if (ArchiveCodec.equalsString(value, "oddPage")) {
            breakType = PageLayout.BreakType._sbt_odd_page;
        }
        return breakType;
    }

    public static double readMeasure(MutableString value) {
        // A fresh zero buffer is passed, and whatever is written into it is discarded.
        return parseNumericValue(value, new ByteBuf(0));
    }
}
