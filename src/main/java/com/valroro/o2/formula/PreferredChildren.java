/*
 * A ValueElement-based element; its static parse reads only attributes, and its release has
 * nothing of its own to dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PreferredChildren extends ValueElement {
  public PreferredChildren(Element e) {
    super(e);
  }

  public static PreferredChildren parse(Element e, StyleHolder ti) {
    PreferredChildren value = new PreferredChildren(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public void release() {
  }
}
