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
import com.valroro.text.TextBuilder;

public class DrawingXmlUtil extends BaseValue
{
  public static void readShapePosition(MutableDouble offsetXOut, MutableDouble offsetYOut, DrawingAnchor.HorizontalAlignSetter hAlignSetter, DrawingAnchor.VerticalAlignSetter vAlignSetter, DrawingAnchor.HorizontalRelativeSetter hRelSetter, DrawingAnchor.VerticalRelativeSetter vRelSetter, ShapeWrapper shape) {
    // The defaults are written before any lookup. With no drawing element, no style attribute, or
    // an unrecognised keyword, the caller still gets zero offsets, absolute alignment, column and
    // paragraph.
    if (offsetXOut != null) {
      offsetXOut.setValue(0.0);
    }
    if (offsetYOut != null) {
      offsetYOut.setValue(0.0);
    }
    if (hAlignSetter != null) {
      hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_absolute);
    }
    if (vAlignSetter != null) {
      vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_absolute);
    }
    if (hRelSetter != null) {
      hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_column);
    }
    if (vRelSetter != null) {
      vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_paragraph);
    }
    Element element = DrawingXmlUtil.findDrawingElement(shape);
    if (element != null) {
      MutableString style = element.getAttributeValue("style");
      if (style != null) {
        MutableString marginLeft = DrawingXmlUtil.lookupStyleValue(new MutableString("margin-left"), style);
        MutableString marginTop = DrawingXmlUtil.lookupStyleValue(new MutableString("margin-top"), style);
        // margin-left and margin-top take precedence. The plain left and top keys are read only
        // when neither margin key is present, so a style with margin-top alone ignores left and
        // gives an X offset of 0.
        if (marginLeft == null && marginTop == null) {
          MutableString someLeft = DrawingXmlUtil.lookupStyleValue(new MutableString("left"), style);
          MutableString someTop = DrawingXmlUtil.lookupStyleValue(new MutableString("top"), style);
          if (someLeft != null || someTop != null) {
            double offsetX = (someLeft != null) ? AttributeUtil.toPoints(someLeft) : 0.0;
            double offsetY = (someTop != null) ? AttributeUtil.toPoints(someTop) : 0.0;
            // points to inches
            if (offsetXOut != null) {
              // Style lengths are converted to points, then divided by 72 points per inch. For
              // example, left:36pt gives an offset of 0.5 inches.
              offsetXOut.setValue(offsetX / 72.0);
            }
            if (offsetYOut != null) {
              offsetYOut.setValue(offsetY / 72.0);
            }
            if (someLeft != null) {
              someLeft.release();
              }
            if (someTop != null) {
              someTop.release();
              }
          } 
        } else {
          // At least one margin key is present here. A missing one counts as 0 rather than falling
          // back to left or top.
          double offsetX = (marginLeft != null) ? AttributeUtil.toPoints(marginLeft) : 0.0;
          double offsetY = (marginTop != null) ? AttributeUtil.toPoints(marginTop) : 0.0;
          if (offsetXOut != null) {
            offsetXOut.setValue(offsetX / 72.0);
          }
          if (offsetYOut != null) {
            offsetYOut.setValue(offsetY / 72.0);
          }
          // Only this branch can hold margin strings. In the other branch both are null, so there
          // is nothing to release there.
          if (marginLeft != null) {
            marginLeft.release();
            }
          if (marginTop != null) {
            marginTop.release();
            }
        } 
        MutableString horizontalPosition = DrawingXmlUtil.lookupStyleValue(new MutableString("mso-position-horizontal"), style);
        // An unknown horizontal keyword is ignored, so the absolute alignment set at the top
        // remains.
        if (!ArchiveCodec.isEmptyString(horizontalPosition)) {
          if (ArchiveCodec.equalsText(horizontalPosition, "left")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_left);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "right")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_right);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "center")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_center);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "inside")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_inside);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "outside")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_outside);
            }
          } else if (ArchiveCodec.equalsText(horizontalPosition, "absolute")) {
            if (hAlignSetter != null) {
              hAlignSetter.set(DrawingAnchor.HorizontalAlign._dha_absolute);
            }
          } 
        } 
        // Every looked-up style value is released once its branch is done, whether or not it
        // matched a keyword.
        if (horizontalPosition != null){
          horizontalPosition.release();
          }
        MutableString horizontalRelative = DrawingXmlUtil.lookupStyleValue(new MutableString("mso-position-horizontal-relative"), style);
        if (!ArchiveCodec.isEmptyString(horizontalRelative)) {
          if (ArchiveCodec.equalsText(horizontalRelative, "margin")) {
            if (hRelSetter != null) {
              hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_margin);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "page")) {
            if (hRelSetter != null) {
              hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_page);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "text")) {
            if (hRelSetter != null) {
              // "text" and "column" both map to the column reference. Vertically, "text" maps to
              // paragraph instead.
              hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_column);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "char")) {
            if (hRelSetter != null) {
              hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_character);
            }
          } else if (ArchiveCodec.equalsText(horizontalRelative, "column")) {
            if (hRelSetter != null) {
              hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_column);
            }
          } 
        }
        if (horizontalRelative != null) {
        	horizontalRelative.release();
        	}
        MutableString verticalPosition = DrawingXmlUtil.lookupStyleValue(new MutableString("mso-position-vertical"), style);
        if (!ArchiveCodec.isEmptyString(verticalPosition)) {
          if (ArchiveCodec.equalsText(verticalPosition, "top")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_top);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "bottom")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_bottom);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "center")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_center);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "inside")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_inside);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "outside")) {
            if (vAlignSetter != null) {
              vAlignSetter.set(DrawingAnchor.VerticalAlign._dva_outside);
            }
          } else if (ArchiveCodec.equalsText(verticalPosition, "absolute")) {
            // keeps the absolute alignment set above
          } 
        } 
        if (verticalPosition != null) {
        	verticalPosition.release();
        	}
        MutableString verticalRelative = DrawingXmlUtil.lookupStyleValue(new MutableString("mso-position-vertical-relative"), style);
        if (!ArchiveCodec.isEmptyString(verticalRelative)) {
          if (ArchiveCodec.equalsText(verticalRelative, "margin")) {
            if (vRelSetter != null) {
              vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_margin);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "page")) {
            if (vRelSetter != null) {
              vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_page);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "text")) {
            if (vRelSetter != null) {
              vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_paragraph);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "line")) {
            if (vRelSetter != null) {
              vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_line);
            }
          } else if (ArchiveCodec.equalsText(verticalRelative, "paragraph")) {
            if (vRelSetter != null) {
              vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_paragraph);
            }
          } 
        } 
        if (verticalRelative != null) {
        	verticalRelative.release();
        	}
        if (style != null) {
        	style.release();
        	}
      } 
    } 
  }

  public static void readShapeSize(MutableDouble widthOut, MutableDouble heightOut, DrawingAnchor.WidthTypeSetter widthTypeSetter, DrawingAnchor.HeightTypeSetter heightTypeSetter, DrawingAnchor.HorizontalRelativeSetter hRelSetter, DrawingAnchor.VerticalRelativeSetter vRelSetter, ShapeWrapper shape) {
    double width = 0.0;
    double height = 0.0;
    // A shape without an element reports a size of 0 by 0. The width and height types and the
    // relative setters below are still written.
    if (shape.element != null) {
      CellHolder styleCell = new CellHolder();
      Element element = DrawingXmlUtil.findDrawingElement(shape);
      if (element != null) {
        element.readAttribute("style", styleCell);
        MutableString style = styleCell.detachAsText();
        if (style != null) {
          MutableString widthStr = DrawingXmlUtil.lookupStyleValue(new MutableString("width"), style);
          MutableString heightStr = DrawingXmlUtil.lookupStyleValue(new MutableString("height"), style);
          double widthPt = AttributeUtil.toPoints(widthStr);
          double heightPt = AttributeUtil.toPoints(heightStr);
          // Points to inches, for example width:144pt gives 2.0.
          width = widthPt / 72.0;
          height = heightPt / 72.0;
          if (widthStr != null){
        	  widthStr.release();
        	  }
          if (heightStr != null){
        	  heightStr.release();
        	  }
          if (style != null){
        	  style.release();
        	  }
        } 
      } 
      // The style text is detached from the cell before the cell is released.
      if (styleCell != null){
    	  styleCell.release();
    	  }
    } 
    if (widthOut != null) {
      widthOut.setValue(width);
    }
    if (heightOut != null) {
      heightOut.setValue(height);
    }
    // These outputs do not depend on the style. The types are always absolute and the relative
    // references always invalid.
    if (widthTypeSetter != null) {
      widthTypeSetter.set(DrawingAnchor.WidthType._dwt_absolute);
    }
    if (heightTypeSetter != null) {
      heightTypeSetter.set(DrawingAnchor.HeightType._dht_absolute);
    }
    if (hRelSetter != null) {
      hRelSetter.set(DrawingAnchor.HorizontalRelativeFrom._dhrt_invalid);
    }
    if (vRelSetter != null) {
      vRelSetter.set(DrawingAnchor.VerticalRelativeFrom._dvrt_invalid);
    }
  }

  public static void writeNumbering(XmlDeclaration declaration, MutableString abstractNumId, MutableString numId, MutableString nsid, MutableString tmpl, CellHolder abstractNumOut, CellHolder numOut) {
    Element existingNum = declaration.standaloneAttrs.getChild("w:num", 0);
    int insertIndex = 0;
    if (existingNum != null) {
      insertIndex = declaration.standaloneAttrs.indexOfChild(existingNum);
    }
    // The abstract definition is inserted just before the first existing w:num, so it stays ahead
    // of every w:num child. With no w:num, it goes in at index 0.
    Element abstractNum = declaration.standaloneAttrs.addChild("w:abstractNum", false, insertIndex);
    abstractNum.addAttribute("w:abstractNumId", abstractNumId);
    Element nsidEl = abstractNum.addChild("w:nsid", false);
    nsidEl.addAttribute("w:val", nsid);
    Element multiLevel = abstractNum.addChild("w:multiLevelType", false);
    multiLevel.addAttribute("w:val", new MutableString("hybridMultilevel"));
    Element tmplEl = abstractNum.addChild("w:tmpl", false);
    tmplEl.addAttribute("w:val", tmpl);
    // Levels 0 through 8 are added in order, giving nine levels.
    DrawingXmlUtil.addNumberingLevel(abstractNum, 0);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 1);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 2);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 3);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 4);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 5);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 6);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 7);
    DrawingXmlUtil.addNumberingLevel(abstractNum, 8);
    // The new w:num is appended at the end. It points at the definition through the same
    // abstractNumId value written on w:abstractNum.
    Element num = declaration.standaloneAttrs.addChild("w:num", false);
    num.addAttribute("w:numId", numId);
    Element abstractNumId2 = num.addChild("w:abstractNumId", false);
    abstractNumId2.addAttribute("w:val", abstractNumId);
    // Both output cells are filled only after every child has been written.
    abstractNumOut.setCell(abstractNum);
    numOut.setCell(num);
  }

  public static void writeDefaultParagraphFontStyle(Element stylesEl) {
    Element style = stylesEl.addChild("w:style", false);
    style.addAttribute("w:type", new MutableString("character"));
    // w:default and w:uiPriority share the same constant string.
    style.addAttribute("w:default", ArchiveCodec.getConstantString(2));
    style.addAttribute("w:styleId", new MutableString("DefaultParagraphFont"));
    Element name = style.addChild("w:name", false);
    name.addAttribute("w:val", new MutableString("Default Paragraph Font"));
    Element uiPriority = style.addChild("w:uiPriority", false);
    uiPriority.addAttribute("w:val", ArchiveCodec.getConstantString(2));
    style.addChild("w:semiHidden", false);
    style.addChild("w:unhideWhenUsed", false);
  }

  public static void writeShapeTypeRect(Element pictEl, MutableString shapeTypeId) {
    Element shapeType = pictEl.addChild("v:shapetype", false);
    shapeType.addAttribute("id", shapeTypeId);
    shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
    shapeType.addAttribute("o:spt", new MutableString("68"));
    shapeType.addAttribute("adj", new MutableString("5400,5400"));
    // In VML, @n names the nth v:f formula counting from 0, so the path, textboxrect and
    // connectlocs depend on the order of the eqn lines below.
    shapeType.addAttribute("path", new MutableString("m0@0l@1@0@1,21600@2,21600@2@0,21600@0,10800,xe"));
    shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapeType.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 #1 10800"));
    // @3 here refers to the fourth formula, the prod line just above.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @3"));
    Element path = shapeType.addChild("v:path", false);
    path.addAttribute("o:connecttype", new MutableString("custom"));
    path.addAttribute("o:connectlocs", new MutableString("10800,0;0,@0;10800,21600;21600,@0"));
    path.addAttribute("o:connectangles", new MutableString("270,180,90,0"));
    path.addAttribute("textboxrect", new MutableString("@1,@4,@2,21600"));
    Element handles = shapeType.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#1,#0"));
    h.addAttribute("xrange", new MutableString("0,10800"));
    h.addAttribute("yrange", new MutableString("0,21600"));
  }

  /**
   * Every child item is cast to ElementCursor, so the run's children must all be cursors.
   */
  public static void markChildRunsDeleted(Run parentRun) {
    ArrayValue list = parentRun.getChildren();
    int count = ArchiveCodec.countItems(list);
    for (int i = 0; i < count; i++) {
      ElementCursor cursor = (ElementCursor)ArchiveCodec.getItem(list, i);
      DrawingXmlUtil.convertDeletedRunText(cursor);
    } 
  }

  /**
   * Only marked cursors are flagged as deleted. A w:t child is renamed w:delText because
   * WordprocessingML keeps deleted run text in w:delText.
   */
  public static void markRunDeleted(ElementCursor cursor) {
    if (cursor.isMarked()) {
      cursor.deleted = true;
      if (((PathPattern)cursor.element).equalsName("w:t")) {
        ((PathPattern)cursor.element).setPrefix(new MutableString("w:delText"));
      }
    } 
  }

  public static double parseBorderWidth(MutableString widthStr) {
    // Any value other than "narrow" or "wide", including null, gives the 0.5 default.
    double width = 0.5;
    if (ArchiveCodec.equalsText(widthStr, "narrow")) {
      width = 0.15;
    } else if (ArchiveCodec.equalsText(widthStr, "wide")) {
      width = 0.75;
    } 
    return width;
  }

  public static MutableString createHashColor(int colorIndex) {
    MutableString rgb = AttributeUtil.resolveColor(colorIndex, ListStyles.ColorSource._ncs_none, true, false, false);
    // If no builder comes back, a new empty one is used and the result is just "#".
    TextBuilder sb = ArchiveCodec.makeKeyOrNull(rgb, true);
    if (sb == null) {
      sb = new TextBuilder();
    }
    // A resolved value such as FF0000 becomes #FF0000.
    ArchiveCodec.prefixWith(sb, new MutableString("#"));
    // The resolved color is released only after the builder has been made from it.
    if (rgb != null) {
    	rgb.release();
    	}
    return sb;
  }

  public static Element writePictShape(Element parent, MutableString shapeTypeId, MutableString shapeId, boolean relative, short left, short top, short right, short bottom) {
    Element pict = parent.addChild("w:pict", false);
    Element type = pict.addChild("v:shapetype", false);
    type.addAttribute("id", shapeTypeId);
    type.addAttribute("coordsize", new MutableString("21600,21600"));
    type.addAttribute("o:spt", new MutableString("38"));
    type.addAttribute("o:oned", new MutableString("t"));
    type.addAttribute("path", new MutableString("m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e"));
    type.addAttribute("filled", new MutableString("f"));
    Element formulas = type.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid #0 0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("mid #0 21600"));
    Element path = type.addChild("v:path", false);
    path.addAttribute("arrowok", new MutableString("t"));
    path.addAttribute("fillok", new MutableString("f"));
    path.addAttribute("o:connecttype", new MutableString("none"));
    Element handles = type.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#0,center"));
    Element lock = type.addChild("o:lock", false);
    lock.addAttribute("v:ext", new MutableString("edit"));
    lock.addAttribute("shapetype", new MutableString("t"));
    // The shape names shapeTypeId, so it is bound to the v:shapetype written just above in the
    // same w:pict.
    Element shape = DrawingXmlUtil.addVmlShape(pict, shapeId, shapeTypeId, relative, left, top, right, bottom);
    shape.addAttribute("o:connectortype", new MutableString("curved"));
    shape.addAttribute("adj", new MutableString("10800,-22468,-83553"));
    // The w:pict wrapper is returned, not the inner shape.
    return pict;
  }

  public static Element writePictForShape(DocumentEditor document, Run parentRun, boolean relative, short left, short top, short right, short bottom) {
    // The run's property flag is set before the picture is written into the run.
    parentRun.getProperties().setFlag(true);
    MutableString shapeTypeId = document.getShapeTypeId();
    MutableString documentName = document.getDocumentName();
    // The document name is used as the shape id.
    Element result = DrawingXmlUtil.writePictShape(parentRun.element, shapeTypeId, documentName, relative, left, top, right, bottom);
    // Both ids are released only after the picture has been built from them.
    if (shapeTypeId != null) {
    	shapeTypeId.release();
    	}
    if (documentName != null) {
    	documentName.release();
    	}
    return result;
  }

  public static void writeTableStyle(Element stylesEl) {
    Element style = stylesEl.addChild("w:style", false);
    style.addAttribute("w:type", new MutableString("table"));
    style.addAttribute("w:default", ArchiveCodec.getConstantString(2));
    style.addAttribute("w:styleId", new MutableString("TableNormal"));
    Element name = style.addChild("w:name", false);
    name.addAttribute("w:val", new MutableString("Normal Table"));
    Element uiPriority = style.addChild("w:uiPriority", false);
    uiPriority.addAttribute("w:val", new MutableString("99"));
    style.addChild("w:semiHidden", false);
    style.addChild("w:unhideWhenUsed", false);
    style.addChild("w:qFormat", false);
    Element tblPr = style.addChild("w:tblPr", false);
    Element tblInd = tblPr.addChild("w:tblInd", false);
    // The indent width comes from a shared constant string and uses the dxa unit.
    tblInd.addAttribute("w:w", ArchiveCodec.getConstantString(1));
    tblInd.addAttribute("w:type", new MutableString("dxa"));
    Element cellMar = tblPr.addChild("w:tblCellMar", false);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:top", 0);
    // Cell margins are in dxa, twentieths of a point, so 108 is 5.4 points on each side. Top and
    // bottom are 0.
    DrawingXmlUtil.writeCellWidth(cellMar, "w:left", 108);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:bottom", 0);
    DrawingXmlUtil.writeCellWidth(cellMar, "w:right", 108);
  }

  public static void writeShapeTypeAlt(Element pictEl, MutableString shapeTypeId) {
    Element shapeType = pictEl.addChild("v:shapetype", false);
    shapeType.addAttribute("id", shapeTypeId);
    shapeType.addAttribute("coordsize", new MutableString("21600,21600"));
    shapeType.addAttribute("o:spt", new MutableString("69"));
    shapeType.addAttribute("adj", new MutableString("4320,5400"));
    shapeType.addAttribute("path", new MutableString("m,10800l@0,21600@0@3@2@3@2,21600,21600,10800@2,0@2@1@0@1@0,xe"));
    shapeType.addChildAttribute("v:stroke", "joinstyle", new MutableString("miter"));
    Element formulas = shapeType.addChild("v:formulas", false);
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("val #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #0"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 #1"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("prod #0 #1 10800"));
    // @4 refers to the prod formula. @5 and @6 in textboxrect refer to this line and the next, so
    // inserting a formula earlier shifts all of them.
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum #0 0 @4"));
    formulas.addChildAttribute("v:f", "eqn", new MutableString("sum 21600 0 @5"));
    Element path = shapeType.addChild("v:path", false);
    path.addAttribute("o:connecttype", new MutableString("custom"));
    path.addAttribute("o:connectlocs", new MutableString("@2,0;10800,@1;@0,0;0,10800;@0,21600;10800,@3;@2,21600;21600,10800"));
    path.addAttribute("o:connectangles", new MutableString("270,270,270,180,90,90,90,0"));
    path.addAttribute("textboxrect", new MutableString("@5,@1,@6,@3"));
    Element handles = shapeType.addChild("v:handles", false);
    Element h = handles.addChild("v:h", false);
    h.addAttribute("position", new MutableString("#0,#1"));
    h.addAttribute("xrange", new MutableString("0,10800"));
    h.addAttribute("yrange", new MutableString("0,10800"));
  }
}
