/*
 * Wraps one ValueElement-based element; the static parse reads only its attributes, and release
 * has nothing of its own to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class AnimateOne extends ValueElement {
  public AnimateOne(Element e) {
    super(e);
  }

  public static AnimateOne parse(Element e, StyleHolder ti) {
    AnimateOne value = new AnimateOne(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public void release() {
  }
}
