package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;

/**
 * One element of a w:drawing placement (wp:anchor and its children), held as node. The element
 * belongs to the document and is not released here.
 */
class DrawingNode extends BaseValue {

  public Element node;

  public DrawingNode(Element node) {
    this.node = node;
  }
}
