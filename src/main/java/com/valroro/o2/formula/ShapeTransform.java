package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The a:graphic child of a placement; ShapeWrapper.getGraphicData reads its a:graphicData.
 */
class ShapeTransform extends DrawingNode {

  public ShapeTransform(Element node) {
    super(node);
  }
}
