package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads a w:trPr element. The caller sets element and then calls initialize (or read).
 */
class RowPropertiesReader extends BidiProperty {

  public Element element;

  public RowPropertiesReader(Element element) {
    this.element = element;
  }

  public void read(boolean force) {
    initialize(force);
  }

  /** The w:cnfStyle value of the row (the table-conditional flags as a string of 0s and 1s), or null. */
  public MutableString getFlagsText() {
    if (this.element == null)
      return null;
    MutableString prefix = this.element.getPrefix();
    Element cnf = this.element.getChild(prefix, "cnfStyle", 0);
    MutableString value = cnf != null ? cnf.getAttributeValue(prefix, "val") : null;
    if (prefix != null)
      prefix.free();
    return value;
  }
}
