package com.valroro.o2.formula;

import com.valroro.datetime.Element;

import com.valroro.text.MutableString;

/**
 * The caption of a table (w:tblCaption), held in its w:val attribute.
 */
class TableCaptionReader extends BidiProperty {

  public Element element;

  public TableCaptionReader(Element element) {
    this.element = element;
  }

  /** Null when there is no element or no w:val. */
  public MutableString getCaptionText() {
    return this.element != null ? this.element.getAttributeValue("w:val") : null;
  }
}
