package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The wrap child of a wp:anchor (wp:wrapNone, wp:wrapSquare, wp:wrapTight, wp:wrapThrough or
 * wp:wrapTopAndBottom); its name tells the wrapping.
 */
class WrapType extends DrawingNode {

  public WrapType(Element node) {
    super(node);
  }
}
