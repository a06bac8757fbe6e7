package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads a w:tblPr element: the preferred width (tblW), the indent (tblInd), the default cell
 * margins (tblCellMar) and the caption (tblCaption). The caller sets element and then calls
 * initialize; children that are absent leave their getter null.
 */
class TablePropertiesReader extends BidiProperty {

  public Element element;
  public PreferredWidth tableWidth;
  public PreferredWidth tableIndent;
  public TableMarginsReader tableMargins;
  public TableCaptionReader tableCaption;

  public TablePropertiesReader(Element element) {
    this.element = element;
    this.tableWidth = null;
    this.tableIndent = null;
    this.tableMargins = null;
    this.tableCaption = null;
  }

  /**
   * Children are looked up with the prefix of the w:tblPr element itself.
   */
  @Override
  public void onInitialize() {
    if (this.element == null)
      return;
    MutableString prefix = this.element.getPrefix();
    Element child = this.element.getChild(prefix, "tblW", 0);
    if (child != null) {
      this.tableWidth = new PreferredWidth();
      this.tableWidth.element = child;
    }
    child = this.element.getChild(prefix, "tblInd", 0);
    if (child != null) {
      this.tableIndent = new PreferredWidth();
      this.tableIndent.element = child;
    }
    child = this.element.getChild(prefix, "tblCellMar", 0);
    if (child != null)
      this.tableMargins = new TableMarginsReader(child);
    child = this.element.getChild(prefix, "tblCaption", 0);
    if (child != null)
      this.tableCaption = new TableCaptionReader(child);
    if (prefix != null)
      prefix.free();
  }

  public PreferredWidth getTableWidth() { return this.tableWidth; }

  public PreferredWidth getTableIndent() { return this.tableIndent; }

  public TableMarginsReader getTableMargins() { return this.tableMargins; }

  public TableCaptionReader getTableCaption() { return this.tableCaption; }

  /**
   * A table's direction is w:bidiVisual (right to left), written as BidiProperty.setBidi writes a
   * paragraph's or section's w:bidi: _true adds it, _false writes the false value, _invalid_bool
   * removes it.
   */
  @Override
  public void setBidi(com.valroro.datetime.Constants.TriState value) {
    if (this.element == null)
      return;
    this.parent = this.element;
    this.bidi = this.element.getChild("w:bidiVisual", 0);
    if (value == com.valroro.datetime.Constants.TriState._invalid_bool) {
      if (this.bidi != null) {
        this.element.removeChild(this.bidi);
        this.bidi = null;
      }
    } else {
      if (this.bidi == null)
        this.bidi = this.element.addChild("w:bidiVisual", false);
      if (value == com.valroro.datetime.Constants.TriState._true)
        this.bidi.removeAttribute("w:val");
      else
        this.bidi.setAttribute("w:val", com.valroro.datetime.ArchiveCodec.getConstantString(1));
    }
  }

  @Override
  public void release() {
    if (this.tableWidth != null) {
      this.tableWidth.dispose();
      this.tableWidth = null;
    }
    if (this.tableIndent != null) {
      this.tableIndent.dispose();
      this.tableIndent = null;
    }
    if (this.tableMargins != null) {
      this.tableMargins.release();
      this.tableMargins = null;
    }
    if (this.tableCaption != null) {
      this.tableCaption.release();
      this.tableCaption = null;
    }
  }
}
