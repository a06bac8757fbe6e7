/*
 * Wraps a ValueElement-based element; the static parse reads only attributes, and release adds
 * nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class AnimationLevel extends ValueElement {
  public AnimationLevel(Element e) {
    super(e);
  }

  public static AnimationLevel parse(Element e, StyleHolder ti) {
    AnimationLevel value = new AnimationLevel(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public void release() {
  }
}
