package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Builds WordprocessingML parts, styles and VML shapes for a document.
public class DrawingXmlUtil extends BaseValue {

    // Adds the ListParagraph style when the styles part does not have it yet.
    public static void ensureListParagraphStyle(DocumentEditor editor) {
        // This cast assumes the styles part is a TextPart. Because the lookup is by style id,
        // repeated calls add ListParagraph only once.
        TextPart styles = (TextPart) editor.stylesPart;
        if (styles.findStyle(new MutableString("ListParagraph")) == null) {
            styles.addStyle(createListParagraphStyle(styles.document.getRoot()));
        }
    }

    /**
     * If the cursor is on deleted text, clears that state and renames
     * w:delText to w:t so the run is treated as normal content.
     */
    public static void convertDeletedRunText(ElementCursor cursor) {
        // The deleted flag is cleared for any deleted element, but only w:delText is renamed.
        // Other element names are kept.
        if (cursor.isDeleted()) {
            cursor.deleted = false;
            if (((PathPattern) cursor.element).hasName("w:delText")) {
                ((PathPattern) cursor.element).setPrefix(new MutableString("w:t"));
            }
        }
    }

    /** Maps an underline style code to its w:u value. */
    public static MutableString toUnderlineValue(int code) {
        // Codes outside 1..17, including 0, return null rather than a w:u value.
        MutableString result = null;
        switch(code) {
            case 1:
                result = new MutableString("single");
                break;
            case 2:
                result = new MutableString("dash");
                break;
            case 3:
                result = new MutableString("dashDotDotHeavy");
                break;
            case 4:
                result = new MutableString("dashDotHeavy");
                break;
            case 5:
                result = new MutableString("dashedHeavy");
                break;
            case 6:
                result = new MutableString("dashLong");
                break;
            case 7:
                result = new MutableString("dashLongHeavy");
                break;
            case 8:
                result = new MutableString("dotDash");
                break;
            case 9:
                result = new MutableString("dotDotDash");
                break;
            case 10:
                result = new MutableString("dotted");
                break;
            case 11:
                result = new MutableString("dottedHeavy");
                break;
            case 12:
                result = new MutableString("double");
                break;
            case 13:
                result = new MutableString("thick");
                break;
            case 14:
                result = new MutableString("wave");
                break;
            case 15:
                result = new MutableString("wavyDouble");
                break;
            case 16:
                result = new MutableString("wavyHeavy");
                break;
            case 17:
                result = new MutableString("words");
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The root is named w:numbering and declares only namespaces. No numbering definitions are
     * added here.
     */
    public static XmlDeclaration createNumberingPart() {
        XmlDeclaration doc = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(doc.declaration);
        ((PathPattern) doc.root).setPrefix(new MutableString("w:numbering"));
        doc.root.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
        doc.root.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        doc.root.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        doc.root.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        doc.root.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        doc.root.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
        doc.root.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        doc.root.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        doc.root.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));
        return doc;
    }

    // Writes a v:shape whose type attribute refers to the shape type id with a '#'.
    public static Element addVmlShape(Element parent, MutableString shapeId, MutableString shapeTypeId, boolean floating, short left, short top, short width, short height) {
        Element shape = parent.addChild("v:shape", false);
        shape.addAttribute("id", shapeId);
        TextBuilder type = ArchiveCodec.makeKeyOrNull(shapeTypeId, false);
        // makeKeyOrNull may yield null. An empty builder is used instead so the type attribute and
        // its '#' are still written.
        if (type == null) {
            type = new TextBuilder();
        }
        ArchiveCodec.appendChar2(type, '#');
        shape.addAttribute("type", type);
        writeFrameStyle(shape, floating, left, top, width, height);
        if (type != null) {
            // The builder is released only after the attribute and frame style have been written
            // from it.
            type.release();
        }
        return shape;
    }

    /**
     * The run is flagged as holding a drawing before the oval pict is written into its element.
     */
    public static Element addVmlShapeRun(DocumentEditor editor, Run run, boolean floating, short left, short top, short width, short height) {
        run.getProperties().setHasDrawing(true);
        MutableString shapeId = editor.nextShapeId();
        Element vml = addOvalPict(run.element, shapeId, floating, left, top, width, height);
        // The id is released only after addOvalPict has used it, so the release must stay after
        // that call.
        if (shapeId != null) {
            shapeId.release();
        }
        return vml;
    }

    /**
     * Null or unrecognized positions fall back to top. Only the leading vertical word decides the
     * result, so "center" and "baseline" suffixes do not change the anchor.
     */
    public static Constants.TextVerticalAnchor parseVerticalPosition(MutableString position) {
        Constants.TextVerticalAnchor anchor = Constants.TextVerticalAnchor._tvat_top;
        if (ArchiveCodec.equalsText(position, "top")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "middle")) {
            anchor = Constants.TextVerticalAnchor._tvat_middle;
        } else if (ArchiveCodec.equalsText(position, "bottom")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "middle-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_middle;
        } else if (ArchiveCodec.equalsText(position, "bottom-center")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "bottom-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        } else if (ArchiveCodec.equalsText(position, "top-center-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_top;
        } else if (ArchiveCodec.equalsText(position, "bottom-center-baseline")) {
            anchor = Constants.TextVerticalAnchor._tvat_bottom;
        }
        return anchor;
    }

    public static void addTableGridStyle(Element styles) {
        Element style = styles.addChild("w:style", false);
        style.addAttribute("w:type", new MutableString("table"));
        style.addAttribute("w:styleId", new MutableString("TableGrid"));
        Element styleName = style.addChild("w:name", false);
        styleName.addAttribute("w:val", new MutableString("Table Grid"));
        Element basedOn = style.addChild("w:basedOn", false);
        basedOn.addAttribute("w:val", new MutableString("TableNormal"));
        Element uiPriority = style.addChild("w:uiPriority", false);
        uiPriority.addAttribute("w:val", new MutableString("59"));
        Element rsid = style.addChild("w:rsid", false);
        rsid.addAttribute("w:val", new MutableString("00DB2ADA"));
        Element paragraphProps = style.addChild("w:pPr", false);
        Element spacing = paragraphProps.addChild("w:spacing", false);
        spacing.addAttribute("w:after", ArchiveCodec.getConstantString(1));
        // With lineRule "auto", w:line is in 240ths of a line, so 240 gives single spacing.
        spacing.addAttribute("w:line", new MutableString("240"));
        spacing.addAttribute("w:lineRule", new MutableString("auto"));
        Element tableProps = style.addChild("w:tblPr", false);
        Element tableInd = tableProps.addChild("w:tblInd", false);
        tableInd.addAttribute("w:w", ArchiveCodec.getConstantString(1));
        tableInd.addAttribute("w:type", new MutableString("dxa"));
        Element borders = tableProps.addChild("w:tblBorders", false);
        // All six border edges are written, including the inside horizontal and vertical rules
        // between cells, which gives the grid look.
        writeBorder(borders, "w:top");
        writeBorder(borders, "w:left");
        writeBorder(borders, "w:bottom");
        writeBorder(borders, "w:right");
        writeBorder(borders, "w:insideH");
        writeBorder(borders, "w:insideV");
        Element cellMargins = tableProps.addChild("w:tblCellMar", false);
        // Margins are in dxa (twentieths of a point), so 108 on the left and right is 5.4 pt,
        // while the top and bottom get none.
        writeCellWidth(cellMargins, "w:top", 0);
        writeCellWidth(cellMargins, "w:left", 108);
        writeCellWidth(cellMargins, "w:bottom", 0);
        writeCellWidth(cellMargins, "w:right", 108);
    }

    // Writes a v:shapetype (o:spt 103) with its formulas, path and handles.
    public static void addShapeTypeDefinition(Element parent, MutableString shapeTypeId) {
        Element shapeType = parent.addChild("v:shapetype", false);
        shapeType.addAttribute("id", shapeTypeId);
        shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeType.addAttribute("o:spt", new MutableString("103"));
        // These are the defaults for #0, #1 and #2 in the formulas, and the handles below move
        // them. Changing one changes every formula that reads it.
        shapeType.addAttribute("adj", new MutableString("12960,19440,7200"));
        shapeType.addAttribute("path", new MutableString("wr@22,0@21@3,,0@21@4@22@14@21@1@21@7@2@12l@2@13,0@8@2@11at@22,0@21@3@2@10@24@16@22@14@21@1@24@16,0@14xear@22@14@21@1@21@7@24@16nfe"));
        shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
        Element formulas = shapeType.addChild("v:formulas", false);
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 width #1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @3 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 #1 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @6 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("mid width #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse #2 height @4"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @4 @9 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @10 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @7 @9 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @11 width #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @14 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("mid @4 @7"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 #1 width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @17 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @16 0 @18"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val width"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 0 0 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @16 0 @4"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @23 @4 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @8 128 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @5 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @5 0 128"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 @16 @11"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum width 0 #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @29 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height height 1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #2 #2 1"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @31 0 @32"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sqrt @33"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @34 height 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod width height @35"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @36 64 0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("ellipse @30 @38 height"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @39 0 64"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod @4 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #1 0 @41"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 4390 32768"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod height 28378 32768"));
        Element path = shapeType.addChild("v:path", false);
        path.addAttribute("o:extrusionok", new MutableString("f"));
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("0,@15;@2,@11;0,@8;@2,@13;@21,@16"));
        path.addAttribute("o:connectangles", new MutableString("180,180,180,90,0"));
        path.addAttribute("textboxrect", new MutableString("@43,@41,@44,@42"));
        // Each handle's range names formula results (@37/@27, @25/@20, 0/@40), so these ties break
        // if the formula list is reordered.
        Element handles = shapeType.addChild("v:handles", false);
        Element handle0 = handles.addChild("v:h", false);
        handle0.addAttribute("position", new MutableString("topLeft,#0"));
        handle0.addAttribute("yrange", new MutableString("@37,@27"));
        Element handle1 = handles.addChild("v:h", false);
        handle1.addAttribute("position", new MutableString("topLeft,#1"));
        handle1.addAttribute("yrange", new MutableString("@25,@20"));
        Element handle2 = handles.addChild("v:h", false);
        handle2.addAttribute("position", new MutableString("#2,bottomRight"));
        handle2.addAttribute("xrange", new MutableString("0,@40"));
        shapeType.addChildAttribute("o:complex", "v:ext", new MutableString("view"));
    }

    // Creates the relationships with the styles and font table parts.
    public static void initRelationships(DocumentEditor editor) {
        // A new registrar replaces whatever editor.cursor held before, so only the two
        // relationships added here are registered on it.
        editor.cursor = new RelationshipRegistrar();
        editor.cursor.init();
        MutableString stylesRelId = editor.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles"), new MutableString("styles.xml"));
        // Only the registration is needed; the returned relationship ids are not kept and are
        // released at once.
        if (stylesRelId != null) {
            stylesRelId.release();
        }
        MutableString fontTableRelId = editor.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable"), new MutableString("fontTable.xml"));
        if (fontTableRelId != null) {
            fontTableRelId.release();
        }
    }

    public static XmlDeclaration createFootnotesPart() {
        // Footnotes share the notes part layout, differing only in the root and entry element
        // names.
        return createNotesPart(new MutableString("w:footnotes"), new MutableString("w:footnote"));
    }

    // Writes a w:pict holding a triangle shape type (o:spt 5) and a shape that uses it.
    public static Element addPictShape(Element parent, MutableString shapeTypeId, MutableString shapeId, boolean floating, short left, short top, short width, short height) {
        Element pict = parent.addChild("w:pict", false);
        Element shapeType = pict.addChild("v:shapetype", false);
        shapeType.addAttribute("id", shapeTypeId);
        shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
        shapeType.addAttribute("o:spt", new MutableString("5"));
        shapeType.addAttribute("adj", new MutableString("10800"));
        // @0 is the first formula, "val #0", so the top vertex sits at x = adj (10800, the middle
        // of the 21600-wide coordsize).
        shapeType.addAttribute("path", new MutableString("m@0,l,21600r21600,xe"));
        shapeType.addChild("v:stroke", false).addAttribute("joinstyle", new MutableString("miter"));
        Element formulas = shapeType.addChild("v:formulas", false);
        // With adj 10800: @1 = 10800/2 = 5400 and @2 = 5400+10800 = 16200. These are the x values
        // of the two side connection points in o:connectlocs.
        formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 1 2"));
        formulas.addChildAttribute("v:f", "eqn", new MutableString("sum @1 10800 0"));
        Element path = shapeType.addChild("v:path", false);
        path.addAttribute("gradientshapeok", new MutableString("t"));
        path.addAttribute("o:connecttype", new MutableString("custom"));
        path.addAttribute("o:connectlocs", new MutableString("@0,0;@1,10800;0,21600;10800,21600;21600,21600;@2,10800"));
        path.addAttribute("textboxrect", new MutableString("0,10800,10800,18000;5400,10800,16200,18000;10800,10800,21600,18000;0,7200,7200,21600;7200,7200,14400,21600;14400,7200,21600,21600"));
        Element handle = shapeType.addChild("v:handles", false).addChild("v:h", false);
        handle.addAttribute("position", new MutableString("#0,topLeft"));
        // The handle moves #0 only horizontally and keeps it within the 0..21600 coordinate box.
        handle.addAttribute("xrange", new MutableString("0,21600"));
        // The shapetype is written before the shape in the same w:pict, so the shape's
        // '#'-prefixed type points at a definition that already exists.
        addVmlShape(pict, shapeId, shapeTypeId, floating, left, top, width, height);
        return pict;
    }

    public static Element addPictRun(DocumentEditor editor, Run run, boolean floating, short left, short top, short width, short height) {
        run.getProperties().setHasDrawing(true);
        // Both ids are released only after addPictShape has written them into the shapetype and
        // shape.
        MutableString shapeTypeId = editor.getShapeTypeId();
        MutableString shapeId = editor.nextShapeId();
        Element pict = addPictShape(run.element, shapeTypeId, shapeId, floating, left, top, width, height);
        if (shapeTypeId != null) {
            shapeTypeId.release();
        }
        if (shapeId != null) {
            shapeId.release();
        }
        return pict;
    }
}
