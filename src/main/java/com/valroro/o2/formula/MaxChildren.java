/*
 * A ValueElement-based element; the static parse reads only attributes, and release has nothing
 * extra to dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class MaxChildren extends ValueElement {
  public MaxChildren(Element e) {
    super(e);
  }

  public static MaxChildren parse(Element e, StyleHolder ti) {
    MaxChildren value = new MaxChildren(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public void release() {
  }
}
