/*
 * Keeps one cell border edge as a line style number and a colour. The line style can be filled
 * from a CellSignature code, read from the "style" attribute of an element, or written back to it.
 * Both directions use one numbering: 0 means none, and 1 to 13 are the style names from dashDot to
 * thin in alphabetical order. The element field must be set by the caller before load,
 * setLineStyle or copyFrom, because neither constructor assigns it. The colour is a ColorSpec that
 * this object owns and releases.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;

class CellBorder extends BaseValue {

  @Override
  public void onRelease() {
    // The colour is owned here: it is released once, and the field is cleared so a second release
    // does nothing.
    if (color != null) {
      color.release();
      color = null;
    }
  }

  public Element element = null;
  public int lineStyle = 0;
  public ColorSpec color = null;

  /**
   * Turns a signature style code into this class's numbering. For example, code 2 becomes 7, which
   * setLineStyle writes as "medium". Code 0 stays 0, and any code not listed, 1 included, becomes
   * 13 ("thin").
   */
  public CellBorder(CellSignature reference) {
    reset();
    switch (reference.getStyle()) {
      case 2: {
        lineStyle = 7;
        break;
      }
      case 3: {
        lineStyle = 3;
        break;
      }
      case 4: {
        lineStyle = 4;
        break;
      }
      case 5: {
        lineStyle = 12;
        break;
      }
      case 6: {
        lineStyle = 5;
        break;
      }
      case 7: {
        lineStyle = 6;
        break;
      }
      case 8: {
        lineStyle = 10;
        break;
      }
      case 9: {
        lineStyle = 1;
        break;
      }
      case 10: {
        lineStyle = 8;
        break;
      }
      case 11: {
        lineStyle = 2;
        break;
      }
      case 12: {
        lineStyle = 9;
        break;
      }
      case 13: {
        lineStyle = 11;
        break;
      }
      case 0: {
        lineStyle = 0;
        break;
      }
      default: {
        lineStyle = 13;
        break;
      }
    }
    // The colour gets no element; it is either marked automatic or given the signature's RGB
    // value.
    color = new ColorSpec(null);
    if (reference.isAuto()) {
      color.setAuto(true);
    } else {
      color.setRgb(reference.getColor());
    }
  }

  /**
   * Leaves an empty border: style 0, no element and no colour.
   */
  public CellBorder() {
    reset();
  }

  public void reset() {
    element = null;
    lineStyle = 0;
    color = null;
  }

  public int getLineStyle() {
    return lineStyle;
  }

  /**
   * The field is updated before the attribute is written. Style 0, or any value outside 1 to 13,
   * leaves styleValue null and passes null to setAttribute.
   */
  public void setLineStyle(int style) {
    lineStyle = style;
    MutableString styleValue = null;
    switch (style) {
      case 1: {
        styleValue = new MutableString("dashDot");
        break;
      }
      case 2: {
        styleValue = new MutableString("dashDotDot");
        break;
      }
      case 3: {
        styleValue = new MutableString("dashed");
        break;
      }
      case 4: {
        styleValue = new MutableString("dotted");
        break;
      }
      case 5: {
        styleValue = new MutableString("double");
        break;
      }
      case 6: {
        styleValue = new MutableString("hair");
        break;
      }
      case 7: {
        styleValue = new MutableString("medium");
        break;
      }
      case 8: {
        styleValue = new MutableString("mediumDashDot");
        break;
      }
      case 9: {
        styleValue = new MutableString("mediumDashDotDot");
        break;
      }
      case 10: {
        styleValue = new MutableString("mediumDashed");
        break;
      }
      case 11: {
        styleValue = new MutableString("slantDashDot");
        break;
      }
      case 12: {
        styleValue = new MutableString("thick");
        break;
      }
      case 13: {
        styleValue = new MutableString("thin");
        break;
      }
    }
    element.setAttribute("style", styleValue);
  }

  /**
   * A null other counts as style 0 with no colour. Two borders with style 0 are equal whatever
   * their colours are. Otherwise the styles must match and the colours must compare equal. If only
   * the other border has a colour, its equalsColor is called with null.
   */
  public boolean equalsBorder(CellBorder other) {
    ColorSpec otherColor = null;
    int otherStyle = 0;
    if (other != null) {
      otherStyle = other.getLineStyle();
      otherColor = other.color;
    }
    return otherStyle == lineStyle && (lineStyle == 0 || color == null && otherColor == null || (color != null ? color.equalsColor(otherColor) : otherColor == null || otherColor.equalsColor(color))) ? true : false;
  }

  /**
   * Reads the attribute text back into the numbering used by setLineStyle. An empty value and
   * "none" both give 0. Text that matches no name leaves lineStyle as it was.
   */
  public void load() {
    MutableString styleValue = element.getAttributeValue("style");
    if (ArchiveCodec.isEmptyString(styleValue)) {
      lineStyle = 0;
    } else if (ArchiveCodec.equalsText(styleValue, "dashDot")) {
      lineStyle = 1;
    } else if (ArchiveCodec.equalsText(styleValue, "dashDotDot")) {
      lineStyle = 2;
    } else if (ArchiveCodec.equalsText(styleValue, "dashed")) {
      lineStyle = 3;
    } else if (ArchiveCodec.equalsText(styleValue, "dotted")) {
      lineStyle = 4;
    } else if (ArchiveCodec.equalsText(styleValue, "double")) {
      lineStyle = 5;
    } else if (ArchiveCodec.equalsText(styleValue, "hair")) {
      lineStyle = 6;
    } else if (ArchiveCodec.equalsText(styleValue, "medium")) {
      lineStyle = 7;
    } else if (ArchiveCodec.equalsText(styleValue, "mediumDashDot")) {
      lineStyle = 8;
    } else if (ArchiveCodec.equalsText(styleValue, "mediumDashDotDot")) {
      lineStyle = 9;
    } else if (ArchiveCodec.equalsText(styleValue, "mediumDashed")) {
      lineStyle = 10;
    } else if (ArchiveCodec.equalsText(styleValue, "none")) {
      lineStyle = 0;
    } else if (ArchiveCodec.equalsText(styleValue, "slantDashDot")) {
      lineStyle = 11;
    } else if (ArchiveCodec.equalsText(styleValue, "thick")) {
      lineStyle = 12;
    } else if (ArchiveCodec.equalsText(styleValue, "thin")) {
      lineStyle = 13;
    }

    // The attribute value is released here, after the last comparison has used it.
    if (styleValue != null) {
      styleValue.release();
    }
    // Only the first color child is used. With none, the colour is automatic, so a loaded border
    // always has a colour.
    Element colorElement = element.getChild("color", 0);
    if (colorElement != null) {
      color = new ColorSpec(colorElement);
    } else {
      color = new ColorSpec(null);
      color.setAuto(true);
    }
  }

  /**
   * Copies the style through setLineStyle, so the element's attribute is rewritten too. The colour
   * is replaced only when the source has one; otherwise the current colour stays.
   */
  public void copyFrom(CellBorder other) {
    if (other != null) {
      setLineStyle(other.getLineStyle());
      if (other.color != null) {
        // The colour child is fetched or created before the old ColorSpec is released, and the new
        // ColorSpec writes into that child.
        Element colorElement = element.getOrAddChild("color", false);
        if (color != null) {
          color.release();
          color = null;
        }
        color = new ColorSpec(colorElement);
        color.copyFrom(other.color);
      }
    }
  }
}
