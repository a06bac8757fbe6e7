/*
 * Holds one adjustment element and keeps its idx attribute as a string; the static parse reads
 * only the attributes, and release disposes the stored string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Adjustment extends ElementHandler {
  public MutableString index = null;

  public Adjustment(Element e) {
    super(e);
    index = null;
  }

  public static Adjustment parse(Element e, StyleHolder ti) {
    Adjustment value = new Adjustment(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    // idx is stored in index; any other attribute goes to the superclass, and the result is false
    // only when the superclass declines it too.
    if (av.hasName("idx")) {
      index = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    if (index != null) {
      if (index != null) {
        index.dispose();
        index = null;
      }
    }
  }
}
