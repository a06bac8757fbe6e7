package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * A wp:positionH or wp:positionV of a wp:anchor. valueHolder is its wp:posOffset; it is null when
 * the position is given by wp:align instead.
 */
class AnchorPosition extends DrawingNode {

  public DrawingNode valueHolder;

  public AnchorPosition(Element node) {
    super(node);
    Element offset = node != null ? node.getChild("wp:posOffset", 0) : null;
    this.valueHolder = offset != null ? new DrawingNode(offset) : null;
  }

  @Override
  public void release() {
    if (this.valueHolder != null) {
      this.valueHolder.release();
      this.valueHolder = null;
    }
  }
}
