/*
 * Gathers each dgm:cat child as a Category in one list, in document order. The static parse calls
 * parse(ti), and release frees the items before disposing the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class Categories extends ElementHandler {
  public NodeList categories = null;

  public Categories(Element e) {
    super(e);
    categories = ArchiveCodec.getDefaultState();
  }

  public static Categories parse(Element e, StyleHolder ti) {
    Categories value = new Categories(e);

    value.parse(ti);

    return value;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    // Other child names fall through to the superclass; false reports that neither side handled
    // the child.
    if (((PathPattern)e).equalsName("dgm:cat")) {
      Category item = Category.parse(e, ti);
      ArchiveCodec.appendItem(categories, item, false);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    ArchiveCodec.releaseChildren(categories);

    if (categories != null) {
      if (categories != null) {
        categories.dispose();
        categories = null;
      }
    }
  }
}
