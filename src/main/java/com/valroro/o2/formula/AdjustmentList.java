/*
 * Collects the adjustment children of an element into one list, where each dgm:adj child becomes
 * an Adjustment appended in document order. The static parse runs parseAttributes with ti, and
 * release frees the items before disposing the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class AdjustmentList extends ElementHandler {
  public NodeList adjustments = null;

  public AdjustmentList(Element e) {
    super(e);
    adjustments = ArchiveCodec.getDefaultState();
  }

  public static AdjustmentList parse(Element e, StyleHolder ti) {
    AdjustmentList value = new AdjustmentList(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    // Other child names are passed to the superclass; false means neither handled the child.
    if (((PathPattern)e).equalsName("dgm:adj")) {
      Adjustment item = Adjustment.parse(e, ti);
      ArchiveCodec.appendItem(adjustments, item, false);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    // Items are released while the list that holds them still exists, then the list is disposed.
    ArchiveCodec.releaseChildren(adjustments);

    if (adjustments != null) {
      if (adjustments != null) {
        adjustments.dispose();
        adjustments = null;
      }
    }
  }
}
