package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Handler for one dgm:param of an algorithm: its val is kept by the base class and its type with
 * the other attributes.
 */
class Parameter extends ElementHandler {

  public Parameter(Element e) {
    super(e);
  }

  public static Parameter parse(Element e, StyleHolder ti) {
    Parameter value = new Parameter(e);

    value.parseAttributes(ti);

    return value;
  }
}
