/*
 * A ValueElement-based element whose static parse reads only attributes and whose release frees
 * nothing of its own.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BulletEnabled extends ValueElement {
  public BulletEnabled(Element e) {
    super(e);
  }

  public static BulletEnabled parse(Element e, StyleHolder ti) {
    BulletEnabled value = new BulletEnabled(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public void release() {
  }
}
