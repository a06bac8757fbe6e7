package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads a w:tcPr element. The caller sets element and then calls initialize (or read);
 * properties is the w:tcPr element itself once read, and verticalMerge its w:vMerge child, null
 * when the cell is not part of a vertical merge.
 */
class CellPropertiesReader extends BidiProperty {

  public Element element;
  public Element properties;
  public Element verticalMerge;

  public CellPropertiesReader(Element element) {
    this.element = element;
    this.properties = null;
    this.verticalMerge = null;
  }

  /**
   * Children are looked up with the prefix of the w:tcPr element itself.
   */
  @Override
  public void onInitialize() {
    this.properties = this.element;
    if (this.element == null)
      return;
    MutableString prefix = this.element.getPrefix();
    this.verticalMerge = this.element.getChild(prefix, "vMerge", 0);
    if (prefix != null)
      prefix.free();
  }

  public void read(boolean force) {
    initialize(force);
  }

  /**
   * The cell format set read from the w:tcPr (as CellLayout.getBundle reads a cell's own): the
   * vertical alignment (w:vAlign top, center or bottom; unset otherwise). Null when there is no
   * element. The caller takes the reference.
   */
  public ElementBundle getCellProps() {
    if (this.element == null)
      return null;
    ElementBundle bundle = new ElementBundle();
    MutableString prefix = this.element.getPrefix();
    Element vAlign = this.element.getChild(prefix, "vAlign", 0);
    MutableString val = vAlign != null ? vAlign.getAttributeValue(prefix, "val") : null;
    String align = val != null ? val.toString() : "";
    if (align.equals("top")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_top);
    else if (align.equals("center")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_center);
    else if (align.equals("bottom")) bundle.setVerticalAlign(LayoutEnums.VerticalAlign._dvat_bottom);
    if (prefix != null)
      prefix.free();
    return bundle;
  }

  /** The w:cnfStyle value (the table-conditional flags as a string of 0s and 1s), or null. */
  public MutableString getFlagsText() {
    return getFlagsText(this.element);
  }

  /** The w:cnfStyle value of a w:tcPr or w:trPr element, or null. */
  static MutableString getFlagsText(Element element) {
    if (element == null)
      return null;
    MutableString prefix = element.getPrefix();
    Element cnf = element.getChild(prefix, "cnfStyle", 0);
    MutableString value = cnf != null ? cnf.getAttributeValue(prefix, "val") : null;
    if (prefix != null)
      prefix.free();
    return value;
  }
}
