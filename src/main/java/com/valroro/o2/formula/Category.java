/*
 * Keeps the pri and type attributes of a category element as strings; the static parse reads only
 * attributes, and release disposes whichever were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Category extends ElementHandler {
  public MutableString priority = null;
  public MutableString type = null;

  public Category(Element e) {
    super(e);
    priority = null;
    type = null;
  }

  public static Category parse(Element e, StyleHolder ti) {
    Category value = new Category(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    // Each recognised name overwrites its field, so a repeated attribute keeps its last value;
    // unknown names go to the superclass and yield false if it declines.
    if (av.hasName("pri")) {
      priority = av.getValue(true);
    }
    else if (av.hasName("type")) {
      type = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    if (priority != null) {
      if (priority != null) {
        priority.dispose();
        priority = null;
      }
    }

    if (type != null) {
      if (type != null) {
        type.dispose();
        type = null;
      }
    }
  }
}
