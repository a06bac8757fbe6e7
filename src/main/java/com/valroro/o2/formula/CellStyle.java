/*
 * Models a style record made of a header, two column values and a list of StyleProperty children.
 * The header is a FieldHeader whose recordType is fixed in the constructor. readAndMatch and
 * matchText read and write the parts in the same order: header, two char pairs, then the children.
 * When reading, endCol also serves as the number of children. measure sizes that layout.
 * onAttached copies another instance, matchesStyle compares two of them, and computeColor turns a
 * theme index and shade into packed RGBA.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.XlsEnums.ExtendedFormatType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.NodeList;

class CellStyle extends Node {
  // Packs a theme colour index, lightened or darkened by shade, as RGBA.
  public int computeColor(int idx, short shade) {
    char R = (char) 255, G = (char) 255, B = (char) 255;
    switch (idx) {
      case 0:// white
      case 10:// white
        R = 255;
        G = 255;
        B = 255;
        break;
      case 1:// black
        R = 0;
        G = 0;
        B = 0;
        break;
      case 2:// gray
        R = 238;
        G = 236;
        B = 225;
        break;
      case 3:// dark blue
        R = 31;
        G = 73;
        B = 125;
        break;
      case 4:// blue
        R = 79;
        G = 129;
        B = 189;
        break;
      case 5:// red
        R = 192;
        G = 80;
        B = 77;
        break;
      case 6:// green
        R = 155;
        G = 187;
        B = 89;
        break;
      case 7:// violet
        R = 128;
        G = 100;
        B = 162;
        break;
      case 8:// aqua
        R = 75;
        G = 172;
        B = 198;
        break;
      case 9:// orange
        R = 247;
        G = 150;
        B = 70;
        break;
      // Any index outside 0 to 10 comes out black before shading.
      default:
        R = 0;
        G = 0;
        B = 0;
        break;
    }

    // A positive shade moves each channel toward 255 by shade/32767. For blue, R=79 and shade
    // 16384 give coef ≈ 0.5, so R += (char)(0.5*176) = 88, ending at 167.
    if (shade > 0) {
      double coef = shade / 32767.0;
      R += (char) (coef * (255 - R));
      G += (char) (coef * (255 - G));
      B += (char) (coef * (255 - B));
    } else if (shade < 0) {
      double coef = -shade / 32767.0;
      R -= (char) (coef * R);
      G -= (char) (coef * G);
      B -= (char) (coef * B);
    }

    // R takes the top byte, then G, then B, with alpha 0xFF lowest. Black comes out as 0x000000FF
    // and white as 0xFFFFFFFF.
    int color = ((G & 0xFF) << 16) | ((R & 0xFF) << 24);
    color |= ((B & 0xFF) << 8);
    color |= 0xFF;// as the alpha
    return color;
  }

  protected FieldHeader font;

  /**
   * On the wire, startCol and endCol are each written as a zero char followed by the value.
   * readAndMatch discards the first char of each pair.
   */
  protected char startCol;

  protected char endCol;

  protected NodeList children;

  public CellStyle() {
    font = new FieldHeader();

    getFont().recordType = (char) 2173;
    startCol = 0;
    endCol = 0;
    children = ArchiveCodec.getDefaultState();
  }

  /**
   * The header length, plus 2 chars for each column value, plus each child's length. This matches
   * the layout matchText writes only while every child's getLength matches what it writes.
   */
  @Override
  public int measure(CharValue source) {
    int len = getFont().getLength();
    len += 2;// startCol
    len += 2;// endCol
    int count = ArchiveCodec.countItems(getChildren());
    for (int i = 0; i < count; ++i) {
      StyleProperty child = (StyleProperty) ArchiveCodec.itemAt2(getChildren(),i);
      len += child.getLength();
    }

    return len;
  }

  /**
   * Returns the first child with that type, or null when the list is empty or nothing matches.
   */
  public StyleProperty findChildByType(ExtendedFormatType type) {
    int count = ArchiveCodec.countItems(getChildren());
    for (int i = 0; i < count; ++i) {
      StyleProperty child = (StyleProperty) ArchiveCodec.itemAt2(getChildren(),i);
      if (child.getType() == type) {
        return child;
      }
    }
    return null;
  }

  public FieldHeader getFont() {
    return font;
  }

  public void setStartCol(char val) {
    startCol = val;
  }

  /**
   * Children are deep-copied and appended after any children this instance already holds; the list
   * is not cleared first.
   */
  @Override
  public void onAttached(Node source) {
    super.onAttached(source);

    CellStyle other = (CellStyle) source;
    getFont().copyFrom(other.getFont());
    setStartCol(other.getStartCol());
    setEndCol(other.getEndCol());

    int count = ArchiveCodec.countItems(other.getChildren());
    for (int i = 0; i < count; ++i) {
      StyleProperty child = (StyleProperty) ArchiveCodec.itemAt2(other.getChildren(),i);
      ArchiveCodec.appendItem(this.getChildren(), child.copy(),false);
    }
  }

  /**
   * Each column value is read as two chars and only the second is kept. The endCol just read then
   * decides how many StyleProperty records follow.
   */
  @Override
  public boolean readAndMatch(CharValue source, RecordReader reader, int dataOffset) {
    boolean rv = getFont().read(reader);

    char val = ArchiveCodec.charOf(reader);
    val = ArchiveCodec.charOf(reader);
    setStartCol(val);
    val = ArchiveCodec.charOf(reader);
    val = ArchiveCodec.charOf(reader);
    setEndCol(val);

    // getEndCol is a char, so the loop runs exactly endCol times. With 0 it reads no children.
    for (int i = 0; i != getEndCol(); ++i) {
      StyleProperty prop = new StyleProperty();
      // After a failed read, rv stays false, but the loop still reads and appends the remaining
      // properties so the reader moves past all of them.
      if (rv && prop.read(reader)) {
        rv = true;
      } else {
        rv = false;
      }
      ArchiveCodec.appendItem(getChildren(), prop,false);
    }

    return rv;
  }

  /**
   * Writes the header, then a zero char before each column value. Because of the short-circuit &&,
   * once any step returns false the later children are not written.
   */
  @Override
  public boolean matchText(CharValue source, BiffWriter writer) {
    boolean rv = getFont().write(writer);

    char val = (char) 0;
    ArchiveCodec.writeCharPair(writer, val);
    ArchiveCodec.writeCharPair(writer, getStartCol());

    val = (char) 0;
    ArchiveCodec.writeCharPair(writer, val);
    ArchiveCodec.writeCharPair(writer, getEndCol());

    int count = ArchiveCodec.countItems(getChildren());
    for (int i = 0; i < count; ++i) {
      StyleProperty prop = (StyleProperty) ArchiveCodec.itemAt2(getChildren(),i);
      rv = rv && prop.validate(writer);
    }

    return rv;
  }

  /**
   * Only drops the reference. After this, getFont returns null and any method that uses the header
   * will fail.
   */
  public void clearFont() {
    if (font != null) {
      font = null;
    }
  }

  /**
   * Passing false means startCol must match too, along with the header, endCol and children.
   */
  @Override
  public boolean canAttach(Node source) {
    return matchesStyle(source, false);
  }

  public void setEndCol(char val) {
    endCol = val;
  }

  public char getStartCol() {
    return startCol;
  }

  public char getEndCol() {
    return endCol;
  }

  @Override
  public Node newInstance() {
    CellStyle cly = new CellStyle();
    cly.getFont().recordType = (char) 2173;
    return cly;
  }

  public NodeList getChildren() {
    return children;
  }

  /**
   * Returns a copy made by the Node copy machinery, cast back to this type.
   */
  public CellStyle self() {
    return (CellStyle) copy();
  }

  /**
   * With start true, startCol is not compared. The child check runs one way only: each child here
   * must be attachable to some child of source. Extra children in source do not cause a mismatch.
   */
  public boolean matchesStyle(Node source, boolean start) {
    CellStyle col = (CellStyle) source;

    if (!getFont().matches(col.getFont())) {
      return false;
    }
    if (!start && getStartCol() != col.getStartCol()) {
      return false;
    }
    if (!(getEndCol() == col.getEndCol())) {
      return false;
    }

    int count = ArchiveCodec.countItems(getChildren());
    for (int i = 0; i < count; ++i) {
      StyleProperty prop = (StyleProperty) ArchiveCodec.itemAt2(getChildren(),i);
      boolean pred = false;
      int count2 = ArchiveCodec.countItems(col.getChildren());
      for (int j = 0; j < count2; ++j) {
        StyleProperty prop2 = (StyleProperty) ArchiveCodec.itemAt2(col.getChildren(),j);
        if (prop.canAttach(prop2)) {
          pred = true;
          break;
        }
      }
      if (!pred) {
        return false;
      }
    }

    return true;
  }

  /**
   * Drops the header, releases each child, then releases the list itself.
   */
  @Override
  public void dispose() {
    this.clearFont();
    ArchiveCodec.releaseChildren(this.getChildren());
    if (children != null) {
      children.release();
      children = null;
    }
  }
}
