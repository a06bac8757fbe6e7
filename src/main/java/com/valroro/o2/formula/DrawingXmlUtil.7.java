package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Builds the default styles part and the VML shape and picture elements, and finds shape
// elements inside a shape wrapper.
public class DrawingXmlUtil extends BaseValue {

  // defines/creates a «w:styles» XML part having default styles for WordprocessingML format
  public static XmlDeclaration createStylesPart(DocumentEditor document) {
    MutableString ms;
    Element test;

    XmlDeclaration part = new XmlDeclaration();
    AttributeUtil.writeXmlDeclaration(part.encodingAttrs);
    // The root element comes from part.standaloneAttrs and is named «w:styles» here, so everything
    // added under root ends up in the returned part.
    Element root = part.standaloneAttrs;
    ((PathPattern) root).setPrefix(new MutableString("w:styles"));
    // The r: and w: prefixes used by every child element are declared on the root, so these two
    // attributes must stay on «w:styles».
    ms = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships");
    root.addAttribute("xmlns:r", ms);
    ms = new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main");
    root.addAttribute("xmlns:w", ms);

    // creating document defaults
    Element docDefaults = root.addChild("w:docDefaults", false);
    test = docDefaults.addChild("w:rPrDefault", false).addChild("w:rPr", false);
    Element rFonts = test.addChild("w:rFonts", false);
    // These are theme font references rather than font names, so the fonts follow the document
    // theme: minorHAnsi for the Latin and East Asian slots, minorBidi for complex script.
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:asciiTheme", ms);
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:eastAsiaTheme", ms);
    ms = new MutableString("minorHAnsi");
    rFonts.addAttribute("w:hAnsiTheme", ms);
    ms = new MutableString("minorBidi");
    rFonts.addAttribute("w:cstheme", ms);
    // Font sizes are in half-points: 22 means 11 pt. w:szCs below gives the same size for
    // complex-script text.
    ms = new MutableString("22");
    test.addChild("w:sz", false).addAttribute("w:val", ms);
    ms = new MutableString("22");
    test.addChild("w:szCs", false).addAttribute("w:val", ms);
    Element lang = test.addChild("w:lang", false);
    // w:val sets the default language for Latin text, w:eastAsia for East Asian text and w:bidi
    // for right-to-left text.
    ms = new MutableString("en-GB");
    lang.addAttribute("w:val", ms);
    ms = new MutableString("en-US");
    lang.addAttribute("w:eastAsia", ms);
    ms = new MutableString("ar-SA");
    lang.addAttribute("w:bidi", ms);

    // spacing between paragraphs and lines
    test = docDefaults.addChild("w:pPrDefault", false)
      .addChild("w:pPr", false).addChild("w:spacing", false);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:after", ms);
    // With lineRule "auto", w:line is counted in 240ths of a line, so 240 is single line spacing.
    ms = new MutableString("240");
    test.addAttribute("w:line", ms);
    ms = new MutableString("auto");
    test.addAttribute("w:lineRule", ms);

    // Word style list
    test = root.addChild("w:latentStyles", false);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:defLockedState", ms);
    ms = new MutableString("99");
    test.addAttribute("w:defUIPriority", ms);
    ms = ArchiveCodec.getConstantString(2);
    test.addAttribute("w:defSemiHidden", ms);
    ms = ArchiveCodec.getConstantString(2);
    test.addAttribute("w:defUnhideWhenUsed", ms);
    ms = ArchiveCodec.getConstantString(1);
    test.addAttribute("w:defQFormat", ms);
    // w:count is a fixed number, not derived from the entries written below.
    ms = new MutableString("267");
    test.addAttribute("w:count", ms);
    // write latent styles to the latent style list (lsd items)
    writeLsdException(test, new MutableString("Normal"), false, 0, false, 1);
    // Each call appends one entry to the latent style list, in the order of these calls.
    writeLsdException(test, new MutableString("heading 1"), false, 9, false, 1);
    writeLsdException(test, new MutableString("heading 2"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 3"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 4"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 5"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 6"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 7"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 8"), true, 9, true, 1);
    writeLsdException(test, new MutableString("heading 9"), true, 9, true, 1);
    writeLsdException(test, new MutableString("toc 1"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 2"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 3"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 4"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 5"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 6"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 7"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 8"), true, 39, true, 0);
    writeLsdException(test, new MutableString("toc 9"), true, 39, true, 0);
    writeLsdException(test, new MutableString("caption"), true, 35, true, 1);
    writeLsdException(test, new MutableString("Title"), false, 10, false, 1);
    writeLsdException(test, new MutableString("Default Paragraph Font"), true, 1, true, 0);
    writeLsdException(test, new MutableString("Subtitle"), false, 11, false, 1);
    writeLsdException(test, new MutableString("Strong"), false, 22, false, 1);
    writeLsdException(test, new MutableString("Emphasis"), false, 20, false, 1);
    writeLsdException(test, new MutableString("Table Grid"), false, 59, false, 0);
    writeLsdException(test, new MutableString("Placeholder Text"), true, -1, false, 0);
    writeLsdException(test, new MutableString("No Spacing"), false, 1, false, 1);
    writeLsdException(test, new MutableString("Light Shading"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 1"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 1"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 1"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 1"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 1"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 1"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Revision"), true, -1, false, 0);
    writeLsdException(test, new MutableString("List Paragraph"), false, 34, false, 1);
    writeLsdException(test, new MutableString("Quote"), false, 29, false, 1);
    writeLsdException(test, new MutableString("Intense Quote"), false, 30, false, 1);
    writeLsdException(test, new MutableString("Medium List 2 Accent 1"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 1"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 1"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 1"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 1"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 1"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 1"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 1"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 2"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 2"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 2"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 2"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 2"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 2"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 2"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 2"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 2"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 2"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 2"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 2"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 2"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 2"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 3"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 3"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 3"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 3"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 3"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 3"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 3"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 3"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 3"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 3"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 3"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 3"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 3"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 3"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 4"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 4"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 4"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 4"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 4"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 4"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 4"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 4"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 4"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 4"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 4"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 4"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 4"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 4"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 5"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 5"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 5"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 5"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 5"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 5"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 5"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 5"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 5"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 5"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 5"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 5"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 5"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 5"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Light Shading Accent 6"), false, 60, false, 0);
    writeLsdException(test, new MutableString("Light List Accent 6"), false, 61, false, 0);
    writeLsdException(test, new MutableString("Light Grid Accent 6"), false, 62, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 1 Accent 6"), false, 63, false, 0);
    writeLsdException(test, new MutableString("Medium Shading 2 Accent 6"), false, 64, false, 0);
    writeLsdException(test, new MutableString("Medium List 1 Accent 6"), false, 65, false, 0);
    writeLsdException(test, new MutableString("Medium List 2 Accent 6"), false, 66, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 1 Accent 6"), false, 67, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 2 Accent 6"), false, 68, false, 0);
    writeLsdException(test, new MutableString("Medium Grid 3 Accent 6"), false, 69, false, 0);
    writeLsdException(test, new MutableString("Dark List Accent 6"), false, 70, false, 0);
    writeLsdException(test, new MutableString("Colorful Shading Accent 6"), false, 71, false, 0);
    writeLsdException(test, new MutableString("Colorful List Accent 6"), false, 72, false, 0);
    writeLsdException(test, new MutableString("Colorful Grid Accent 6"), false, 73, false, 0);
    writeLsdException(test, new MutableString("Subtle Emphasis"), false, 19, false, 1);
    writeLsdException(test, new MutableString("Intense Emphasis"), false, 21, false, 1);
    writeLsdException(test, new MutableString("Subtle Reference"), false, 31, false, 1);
    writeLsdException(test, new MutableString("Intense Reference"), false, 32, false, 1);
    writeLsdException(test, new MutableString("Book Title"), false, 33, false, 1);
    writeLsdException(test, new MutableString("Bibliography"), true, 37, true, 0);
    writeLsdException(test, new MutableString("TOC Heading"), true, 39, true, 1);

    // full list of required default styles
    addNormalStyle(root);
    // Styles are appended to the root in call order, after «w:docDefaults» and «w:latentStyles»,
    // so the part lists them in this sequence.
    writeDefaultParagraphFontStyle(root);
    writeTableStyle(root);
    writeNoListStyle(root);
    createListParagraphStyle(root);
    addTableGridStyle(root);
    // writeHeaderFooterStyles runs once with true and once with false, and both calls read the
    // same document.
    writeHeaderFooterStyles(true, root, document);
    writeHeaderFooterStyles(false, root, document);

    return part;
  }

  // adds a «w:pict» holding a VML elbow connector shape type and the connector shape
  public static Element addConnectorPict(Element content, MutableString shapeId, MutableString altId,
      boolean lineRotation, short x, short y, short w, short h) {
    MutableString ms;
    Element pict = content.addChild("w:pict", false);
    // The shape type is added before the shape, so within «w:pict» it comes first and the shape
    // created by addVmlShape follows it.
    Element shpType = pict.addChild("v:shapetype", false);
    shpType.addAttribute("id", shapeId);
    // All path, adjust and handle coordinates of this shape type are in this 21600 by 21600 space,
    // whatever the shape's real size.
    ms = new MutableString("21600,21600");
    shpType.addAttribute("coordsize", ms);
    ms = new MutableString("34");
    shpType.addAttribute("o:spt", ms);
    // o:oned="t" marks a one-dimensional, line-like shape with start and end points. filled="f"
    // below keeps it unfilled.
    ms = new MutableString("t");
    shpType.addAttribute("o:oned", ms);
    // The default adjust value 10800 is half of the 21600 coordinate size, so without an override
    // the vertical leg sits midway across the shape.
    ms = new MutableString("10800");
    shpType.addAttribute("adj", ms);
    // The path goes from the top-left corner to x=@0, down to the bottom edge, then across to the
    // bottom-right corner. @0 is the first formula, "val #0", so the vertical leg sits at the
    // first adjust value.
    ms = new MutableString("m,l@0,0@0,21600,21600,21600e");
    shpType.addAttribute("path", ms);
    ms = new MutableString("f");
    shpType.addAttribute("filled", ms);
    ms = new MutableString("miter");
    shpType.addChildAttribute("v:stroke", "joinstyle", ms);

    Element test = shpType.addChild("v:formulas", false);
    ms = new MutableString("val #0");
    test.addChildAttribute("v:f", "eqn", ms);
    test = shpType.addChild("v:path", false);
    // arrowok allows arrowheads on the path, fillok forbids filling it, and connecttype "none"
    // gives the shape no connection sites of its own.
    ms = new MutableString("t");
    test.addAttribute("arrowok", ms);
    ms = new MutableString("f");
    test.addAttribute("fillok", ms);
    ms = new MutableString("none");
    test.addAttribute("o:connecttype", ms);

    // The handle drags the first adjust value horizontally and stays at the vertical centre, so
    // moving it shifts the elbow's vertical leg.
    test = shpType.addChild("v:handles", false).addChild("v:h", false);
    ms = new MutableString("#0,center");
    test.addAttribute("position", ms);

    // Locking on "edit" with shapetype="t" stops editors from changing the shape type of shapes
    // that use it.
    test = shpType.addChild("o:lock", false);
    ms = new MutableString("edit");
    test.addAttribute("v:ext", ms);
    ms = new MutableString("t");
    test.addAttribute("shapetype", ms);

    Element test1 = addVmlShape(pict, altId, shapeId, lineRotation, x, y, w, h);
    ms = new MutableString("elbow");
    test1.addAttribute("o:connectortype", ms);
    // The leading comma leaves the first adjust value empty, so the bend keeps the shape type's
    // default of 10800. Only the second and third adjust values are set on the shape itself.
    ms = new MutableString(",26178,-56077");
    test1.addAttribute("adj", ms);

    return pict;
  }

  // adds a «w:pict» holding a VML rectangle
  public static Element addRectPict(Element content, MutableString targetId,
      boolean origin, short x, short y, short oX, short oY) {
    // The rectangle's id is the caller's targetId itself.
    MutableString ms = targetId;
    Element pict = content.addChild("w:pict", false);
    Element rect = pict.addChild("v:rect", false);
    rect.addAttribute("id", ms);
    // write styling attributes of the rectangle
    writeFrameStyle(rect, origin, x, y, oX, oY);

    return pict;
  }

  // adds a VML connector to a run, using the document's shape type ids
  public static Element addConnectorRun(DocumentEditor fmt,
      Run content, boolean rotation, short x, short y, short oX, short oY) {
    MutableString ms;
    Element test;
    // inject a VML connector as an element
    content.getProperties().setEnabled(true);
    ms = fmt.getShapeTypeId();
    MutableString t = fmt.getAltShapeTypeId();

    // oX and oY are passed on as the connector's w and h.
    test = addConnectorPict(content.element, ms, t, rotation, x, y, oX, oY);
    // Both ids are released only after addConnectorPict has used them. The null checks allow
    // either getter to return null.
    if ((ms != null)) {
      ms.release();
    };
    if ((t != null)) {
      t.release();
    };
    return test;
  }

  // resolves a shape wrapper to its backing VML shape element
  public static Element resolveVmlShape(ShapeWrapper shape) {
    Element test;
    Element result = null;
    if ((shape.element != null)) {
      // Checks run in this order. A VML shape or a «v:group» is returned as it is. A «w:pict» is
      // searched for its shape. For a «w:object» the first «v:shape» child is taken. Any other
      // element, or a wrapper with no element, gives null.
      if (isVmlShape(shape.element)) {
        result = shape.element;
      } else if (((PathPattern) shape.element).equalsName("v:group")) {
        result = shape.element;
      } else if (((PathPattern) shape.element).equalsName("w:pict")) {
        // find VML shape element from «w:pict» container
        test = findShapeElement(shape.element);
        result = test;
      } else if (((PathPattern) shape.element).equalsName("w:object")) {
        // find VML shape inside the «w:object» container
        result = shape.element.getChild("v:shape", 0);
      };
    };
    return result;
  }

  // converts EMU to twips (360000 EMU per cm, 1440 twips per inch)
  public static short emuToTwips(int measure) { return (short)(measure * 1.0 / 360000 / 2.54 * 1440); }
}
