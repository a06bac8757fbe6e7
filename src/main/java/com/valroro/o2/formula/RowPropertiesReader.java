package com.valroro.o2.formula;

import com.valroro.datetime.Element;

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
}
