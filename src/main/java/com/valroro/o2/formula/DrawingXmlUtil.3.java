package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Helpers that build WordprocessingML drawings, VML pictures, separator parts and the
// package and relationship parts.
public class DrawingXmlUtil extends BaseValue {

    /**
     * Maps a shading pattern kind to its WordprocessingML name and makes a new string on each
     * call. Any kind not listed here returns null, so callers must handle null.
     */
    public static MutableString createPattern(AnimationTypes.ValueKind patternType) {
        MutableString pattern = null;
        switch (patternType) {
            case _dspt_solid:
                pattern = new MutableString("solid");
                break;
            case _dspt_nil:
                pattern = new MutableString("nil");
                break;
            case _dspt_clear:
                pattern = new MutableString("clear");
                break;
            case _dspt_pct5:
                pattern = new MutableString("pct5");
                break;
            case _dspt_pct10:
                pattern = new MutableString("pct10");
                break;
            case _dspt_pct12:
                pattern = new MutableString("pct12");
                break;
            case _dspt_pct15:
                pattern = new MutableString("pct15");
                break;
            case _dspt_pct20:
                pattern = new MutableString("pct20");
                break;
            case _dspt_pct25:
                pattern = new MutableString("pct25");
                break;
            case _dspt_pct30:
                pattern = new MutableString("pct30");
                break;
            case _dspt_pct35:
                pattern = new MutableString("pct35");
                break;
            case _dspt_pct37:
                pattern = new MutableString("pct37");
                break;
            case _dspt_pct40:
                pattern = new MutableString("pct40");
                break;
            case _dspt_pct45:
                pattern = new MutableString("pct45");
                break;
            case _dspt_pct50:
                pattern = new MutableString("pct50");
                break;
            case _dspt_pct55:
                pattern = new MutableString("pct55");
                break;
            case _dspt_pct60:
                pattern = new MutableString("pct60");
                break;
            case _dspt_pct62:
                pattern = new MutableString("pct62");
                break;
            case _dspt_pct65:
                pattern = new MutableString("pct65");
                break;
            case _dspt_pct70:
                pattern = new MutableString("pct70");
                break;
            case _dspt_pct75:
                pattern = new MutableString("pct75");
                break;
            case _dspt_pct80:
                pattern = new MutableString("pct80");
                break;
            case _dspt_pct85:
                pattern = new MutableString("pct85");
                break;
            case _dspt_pct87:
                pattern = new MutableString("pct87");
                break;
            case _dspt_pct90:
                pattern = new MutableString("pct90");
                break;
            case _dspt_pct95:
                pattern = new MutableString("pct95");
                break;
            case _dspt_horzStripe:
                pattern = new MutableString("horzStripe");
                break;
            case _dspt_vertStripe:
                pattern = new MutableString("vertStripe");
                break;
            case _dspt_reverseDiagStripe:
                pattern = new MutableString("reverseDiagStripe");
                break;
            case _dspt_diagStripe:
                pattern = new MutableString("diagStripe");
                break;
            case _dspt_horzCross:
                pattern = new MutableString("horzCross");
                break;
            case _dspt_diagCross:
                pattern = new MutableString("diagCross");
                break;
            case _dspt_thinHorzStripe:
                pattern = new MutableString("thinHorzStripe");
                break;
            case _dspt_thinVertStripe:
                pattern = new MutableString("thinVertStripe");
                break;
            case _dspt_thinReverseDiagStripe:
                pattern = new MutableString("thinReverseDiagStripe");
                break;
            case _dspt_thinDiagStripe:
                pattern = new MutableString("thinDiagStripe");
                break;
            case _dspt_thinHorzCross:
                pattern = new MutableString("thinHorzCross");
                break;
            case _dspt_thinDiagCross:
                pattern = new MutableString("thinDiagCross");
                break;
        }
        return pattern;
    }

    /**
     * Builds a part whose root is named by separatorSet and holds two elementName children, the
     * separator and the continuation separator. Both carry identical spacing, so keep them in
     * step.
     */
    public static XmlDeclaration createSeparatorsPart(MutableString separatorSet, MutableString elementName) {
        XmlDeclaration xml = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(xml.encodingAttrs);
        ((PathPattern) xml.standaloneAttrs).setPrefix(separatorSet);
        xml.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
        xml.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        xml.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        xml.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        xml.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        xml.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
        xml.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        xml.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        xml.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));
        Element separatorElement = xml.standaloneAttrs.addChild(elementName, new MutableString("w:type"), new MutableString("separator"));
        // The separator gets the fixed id -1. The continuation separator takes its id from
        // getConstantString(1).
        separatorElement.addAttribute("w:id", new MutableString("-1"));
        Element separatorParagraph = separatorElement.addChild("w:p", false);
        Element separatorProperties = separatorParagraph.addChild("w:pPr", false);
        Element separatorSpacing = separatorProperties.addChild("w:spacing", false);
        separatorSpacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        // With lineRule auto, w:line is measured in 240ths of a line, so 240 means single spacing.
        separatorSpacing.addAttribute("w:line", new MutableString("240"));
        separatorSpacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element separatorRun = separatorParagraph.addChild("w:r", false);
        separatorRun.addChild("w:separator", false);
        Element continuationElement = xml.standaloneAttrs.addChild(elementName, new MutableString("w:type"), new MutableString("continuationSeparator"));
        continuationElement.addAttribute("w:id", ArchiveCodec.getConstantString(1));
        Element continuationParagraph = continuationElement.addChild("w:p", false);
        Element continuationProperties = continuationParagraph.addChild("w:pPr", false);
        Element continuationSpacing = continuationProperties.addChild("w:spacing", false);
        continuationSpacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        continuationSpacing.addAttribute("w:line", new MutableString("240"));
        continuationSpacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element continuationRun = continuationParagraph.addChild("w:r", false);
        continuationRun.addChild("w:continuationSeparator", false);
        return xml;
    }

    /**
     * Returns the first v:shapetype in shapeTypes whose id attribute equals the value
     * charValueAt(idValue, 1) derives, not idValue itself. Items with any other name are skipped.
     * An empty list or no match gives null.
     */
    public static Element findShapeTypeById(MutableString idValue, ArrayValue shapeTypes) {
        MutableString id = ArchiveCodec.charValueAt(idValue, 1);
        int itemCount = ArchiveCodec.countItems(shapeTypes);
        Element match = null;
        for (int i = 0; i < itemCount; i++) {
            Element shapeType = (Element) (Element) ArchiveCodec.itemAt2(shapeTypes, i);
            if (((PathPattern) shapeType).equalsName("v:shapetype")) {
                MutableString shapeTypeIdValue = shapeType.getAttributeValue("id");
                boolean match_result = ArchiveCodec.equalsValue(shapeTypeIdValue, id);
                // Each attribute value is released right after its compare. The derived id is
                // released once the loop ends, including after the early break. The returned
                // element is not released.
                if (shapeTypeIdValue != null) shapeTypeIdValue.release();
                if (match_result) {
                    match = shapeType;
                    break;
                }
            }
        }
        if (id != null) id.release();
        return match;
    }

    public static Element addInlineDrawing(Element paragraph, int drawingId, MutableString blipRelId, Constants.BlipKind blipKind, int paramK1, int drawingType, int shapeType, int paramK2) {
        Element drawing = paragraph.addChild("w:drawing", false);
        Element inline = drawing.addChild("wp:inline", false);
        inline.addAttribute("distT", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distB", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distL", ArchiveCodec.getConstantString(1));
        inline.addAttribute("distR", ArchiveCodec.getConstantString(1));
        // The last argument is false here and true in addAnchorDrawing. It is the only flag that
        // differs between the two callers.
        writeDrawingContent(inline, drawingId, blipRelId, blipKind, paramK1, drawingType, shapeType, paramK2, false);
        return drawing;
    }

    public static Element addAnchorDrawing(Element parent, int drawingType, MutableString blipRelId, Constants.BlipKind blipKind, int paramK1, int paramK2, int width, int height, int shapeType, int paramK4) {
        Element drawing = parent.addChild("w:drawing", false);
        Element anchor = drawing.addChild("wp:anchor", false);
        anchor.addAttribute("distT", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distB", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distL", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("distR", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("simplePos", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("relativeHeight", new MutableString("251658240"));
        anchor.addAttribute("behindDoc", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("locked", ArchiveCodec.getConstantString(1));
        anchor.addAttribute("layoutInCell", ArchiveCodec.getConstantString(2));
        anchor.addAttribute("allowOverlap", ArchiveCodec.getConstantString(2));
        // The wp:anchor schema requires wp:simplePos first. The positionH and positionV children
        // from addPositionAnchors come next, then the content from writeDrawingContent, so these
        // calls must keep this order.
        Element simplePos = anchor.addChild("wp:simplePos", false);
        simplePos.addAttribute("x", ArchiveCodec.getConstantString(1));
        simplePos.addAttribute("y", ArchiveCodec.getConstantString(1));
        addPositionAnchors(anchor, paramK1, paramK2);
        writeDrawingContent(anchor, drawingType, blipRelId, blipKind, width, height, shapeType, paramK4, true);
        return drawing;
    }

    public static Element addConnectorPict(Element parent, MutableString idAlt, MutableString shapeTypeId, boolean visible, short shapeId, short paramK2, short height, short shapeType) {
        Element img = parent.addChild("w:pict", false);
        // The shapetype is written before the shape in the same w:pict. idAlt is both this
        // shapetype's id and an argument to addVmlShape.
        Element shapeTypeElement = img.addChild("v:shapetype", false);
        shapeTypeElement.addAttribute("id", idAlt);
        shapeTypeElement.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeTypeElement.addAttribute("o:spt", new MutableString("32"));
        shapeTypeElement.addAttribute("o:oned", new MutableString("t"));
        // In VML path syntax this moves to 0,0, draws a line to 21600,21600 and ends. With
        // coordsize 21600,21600 that is a diagonal across the whole shape box. filled="f" and
        // fillok="f" keep it a bare line.
        shapeTypeElement.addAttribute("path", new MutableString("m,l21600,21600e"));
        shapeTypeElement.addAttribute("filled", new MutableString("f"));
        Element path = shapeTypeElement.addChild("v:path", false);
        path.addAttribute("arrowok", new MutableString("t"));
        path.addAttribute("fillok", new MutableString("f"));
        path.addAttribute("o:connecttype", new MutableString("none"));
        Element lock = shapeTypeElement.addChild("o:lock", false);
        lock.addAttribute("v:ext", new MutableString("edit"));
        lock.addAttribute("shapetype", new MutableString("t"));
        Element shape = addVmlShape(img, shapeTypeId, idAlt, visible, shapeId, paramK2, height, shapeType);
        // This is set after addVmlShape returns, so it lands on the shape, not on the shapetype.
        shape.addAttribute("o:connectortype", new MutableString("straight"));
        return img;
    }

    public static Element addOvalPict(Element parent, MutableString idAlt, boolean visible, short shapeId, short paramK2, short height, short shapeType) {
        Element img = parent.addChild("w:pict", false);
        Element shape = img.addChild("v:oval", false);
        shape.addAttribute("id", idAlt);
        writeFrameStyle(shape, visible, shapeId, paramK2, height, shapeType);
        return img;
    }

    public static Element addInlineImage(DocumentEditor documentStream, Run paragraph, int drawingId, MutableString embedId, Constants.BlipKind relId, int anchorId, int paramK1, int anchorType, int paramK2) {
        // The image content-type defaults are registered on every call, before the drawing is
        // added. The run is then flagged as containing a drawing.
        documentStream.defaultContentTypes.addDefault(new MutableString("jpeg"), new MutableString("image/jpeg"));
        documentStream.defaultContentTypes.addDefault(new MutableString("png"), new MutableString("image/png"));
        documentStream.defaultContentTypes.addDefault(new MutableString("gif"), new MutableString("image/gif"));
        paragraph.getRunProperties().setContainsDrawing(true);
        return addInlineDrawing(paragraph.element, drawingId, embedId, relId, anchorId, paramK1, anchorType, paramK2);
    }

    /**
     * This does the same registration and run flagging as addInlineImage but builds a floating
     * wp:anchor drawing.
     */
    public static Element addAnchorImage(DocumentEditor documentStream, Run paragraph, int drawingId, MutableString blipRelId, Constants.BlipKind relId, int anchorId, int anchorType, int paramK1, int paramK2, int paramK3, int paramK4) {
        documentStream.defaultContentTypes.addDefault(new MutableString("jpeg"), new MutableString("image/jpeg"));
        documentStream.defaultContentTypes.addDefault(new MutableString("png"), new MutableString("image/png"));
        documentStream.defaultContentTypes.addDefault(new MutableString("gif"), new MutableString("image/gif"));
        paragraph.getRunProperties().setContainsDrawing(true);
        return addAnchorDrawing(paragraph.element, drawingId, blipRelId, relId, anchorId, anchorType, paramK1, paramK2, paramK3, paramK4);
    }

    public static Element addLinkedPicture(DocumentEditor documentStream, Run paragraph, boolean visible, short paramK1, short paramK2, short paramK4, short paragraphElement) {
        paragraph.getRunProperties().setContainsDrawing(true);
        // Both ids are fetched from the editor and released here once the pict is built. id
        // becomes the shapetype id, and shapeTypeId is passed on for the shape.
        MutableString id = documentStream.getShapeTypeId();
        MutableString shapeTypeId = documentStream.getLinkedImageId();
        Element shape = addConnectorPict(paragraph.element, id, shapeTypeId, visible, paramK1, paramK2, paramK4, paragraphElement);
        if (id != null) id.release();
        if (shapeTypeId != null) shapeTypeId.release();
        return shape;
    }

    /**
     * Redirects picture.element to the w:drawing inside the first mc:Choice, but only when the
     * current element is not itself a w:drawing and its container is an mc:AlternateContent. The
     * return value is always the element held on entry, not the redirected one. Callers that want
     * the resolved drawing must read picture.element afterwards.
     */
    public static Element resolveDrawing(ShapeWrapper picture) {
        Element drawing = picture.element;
        if (!((PathPattern) drawing).equalsName("w:drawing") && picture.container != null) {
            Element container = picture.container.element;
            if (container != null && ((PathPattern) container).equalsName("mc:AlternateContent")) {
                Element choice = container.getChild("mc:Choice", 0);
                if (choice != null) {
                    Element resolved = choice.getChild("w:drawing", 0);
                    if (resolved != null) {
                        // When the Choice has no w:drawing, picture.element keeps its old value
                        // and nothing signals it.
                        picture.element = resolved;
                    }
                }
            }
        }
        return drawing;
    }

    /**
     * Returns null unless the element is a drawing container. A VML shape is returned as it is;
     * otherwise this returns the shape element found inside it.
     */
    public static Element resolveBody(ElementCursor shape) {
        return isDrawingContainer(shape.element) ? (isVmlShape(shape.element) ? shape.element : findShapeElement(shape.element)) : null;
    }

    /**
     * Maps VML arrow names onto ArrowType, for example classic to stealth and open to arrow. null
     * or an unlisted name gives _as_none.
     */
    public static Constants.ArrowType parseArrowStyle(MutableString styleName) {
        Constants.ArrowType arrowStyle = Constants.ArrowType._as_none;
        if (styleName != null) {
            if (ArchiveCodec.equalsText(styleName, "block")) {
                arrowStyle = Constants.ArrowType._as_triangle;
            } else if (ArchiveCodec.equalsText(styleName, "classic")) {
                arrowStyle = Constants.ArrowType._as_stealth;
            } else if (ArchiveCodec.equalsText(styleName, "diamond")) {
                arrowStyle = Constants.ArrowType._as_diamond;
            } else if (ArchiveCodec.equalsText(styleName, "oval")) {
                arrowStyle = Constants.ArrowType._as_oval;
            } else if (ArchiveCodec.equalsText(styleName, "open")) {
                arrowStyle = Constants.ArrowType._as_arrow;
            }
        }
        return arrowStyle;
    }

    /**
     * Creates the content-types part with four extension defaults and three fixed overrides, then
     * any extra overrides from the registry's options.
     */
    public static PartRegistry createPackage(DocumentEditor documentStream) {
        PartRegistry registry = new PartRegistry(documentStream);
        registry.mainPart = new OverrideEntry();
        // Keep this in step with the rId1 target written by createRelationshipsPart.
        registry.mainPart.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/document.xml"), false, Constants.TriState._invalid_bool);
        registry.mainPart.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"), false, Constants.TriState._invalid_bool);
        registry.documentPart = new OverrideEntry();
        // The documentPart field holds the font table override, not the main document.
        registry.documentPart.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/fontTable.xml"), false, Constants.TriState._invalid_bool);
        registry.documentPart.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml"), false, Constants.TriState._invalid_bool);
        registry.stylesPart = new OverrideEntry();
        registry.stylesPart.partName = ArchiveCodec.copyOrDefault(new MutableString("/word/styles.xml"), false, Constants.TriState._invalid_bool);
        registry.stylesPart.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml"), false, Constants.TriState._invalid_bool);
        registry.contentTypes = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(registry.contentTypes.encodingAttrs);
        ((PathPattern) registry.contentTypes.standaloneAttrs).setPrefix(new MutableString("Types"));
        registry.contentTypes.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/package/2006/content-types"));
        Element jpegDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        jpegDefault.addAttribute("Extension", new MutableString("jpeg"));
        jpegDefault.addAttribute("ContentType", new MutableString("image/jpeg"));
        Element pngDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        pngDefault.addAttribute("Extension", new MutableString("png"));
        pngDefault.addAttribute("ContentType", new MutableString("image/png"));
        Element relsDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        relsDefault.addAttribute("Extension", new MutableString("rels"));
        relsDefault.addAttribute("ContentType", new MutableString("application/vnd.openxmlformats-package.relationships+xml"));
        Element xmlDefault = registry.contentTypes.standaloneAttrs.addChild("Default", false);
        xmlDefault.addAttribute("Extension", new MutableString("xml"));
        xmlDefault.addAttribute("ContentType", new MutableString("application/xml"));
        registry.registerOverride(registry.mainPart);
        registry.registerOverride(registry.documentPart);
        registry.registerOverride(registry.stylesPart);
        // Overrides from registry.options are appended after the three fixed ones, in list order.
        // An empty list adds none.
        int count = ArchiveCodec.countItems((ArrayValue) registry.options);
        for (int i = 0; i < count; i++) {
            OverrideEntry override = (OverrideEntry) (OverrideEntry) ArchiveCodec.itemAt2(registry.options, i);
            registry.registerOverride(override);
        }
        return registry;
    }

    /**
     * Builds the package-level relationships part with a single officeDocument relationship, rId1.
     */
    public static ColorScheme2 createRelationshipsPart() {
        ColorScheme2 relationships = new ColorScheme2();
        relationships.createDeclaration();
        Element relationship = relationships.declaration.standaloneAttrs.addChild("Relationship", false);
        relationship.addAttribute("Id", new MutableString("rId1"));
        relationship.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
        // The package relationship target is relative to the package root. It must name the same
        // part as the main override in createPackage, "/word/document.xml", so change both
        // together.
        relationship.addAttribute("Target", new MutableString("word/document.xml"));
        return relationships;
    }

}
