package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * A floating placement (wp:anchor) of a w:drawing: its wrap element, its a:graphic and its
 * horizontal (leftOffset, wp:positionH) and vertical (rightOffset, wp:positionV) positions. Parts
 * the element lacks stay null.
 */
class AnchorShape extends DrawingNode {

  public WrapType wrapType;
  public ShapeTransform transform;
  public AnchorPosition leftOffset;
  public AnchorPosition rightOffset;

  public AnchorShape(Element node) {
    super(node);
    this.wrapType = null;
    this.transform = null;
    this.leftOffset = null;
    this.rightOffset = null;
  }

  /**
   * Reads the direct children of anchor; the first of each kind counts. loader is not used by
   * this placement.
   */
  public static AnchorShape fromElement(Element anchor, StyleHolder loader) {
    AnchorShape shape = new AnchorShape(anchor);
    NodeList children = anchor.getChildren();
    for (int i = 0, count = ArchiveCodec.countItems(children); i < count; ++i) {
      Element child = (Element) ArchiveCodec.itemAt2(children, i);
      PathPattern name = (PathPattern) child;
      if (shape.transform == null && name.equalsName("a:graphic")) {
        shape.transform = new ShapeTransform(child);
      } else if (shape.leftOffset == null && name.equalsName("wp:positionH")) {
        shape.leftOffset = new AnchorPosition(child);
      } else if (shape.rightOffset == null && name.equalsName("wp:positionV")) {
        shape.rightOffset = new AnchorPosition(child);
      } else if (shape.wrapType == null && (name.equalsName("wp:wrapNone") || name.equalsName("wp:wrapSquare")
          || name.equalsName("wp:wrapTight") || name.equalsName("wp:wrapThrough")
          || name.equalsName("wp:wrapTopAndBottom"))) {
        shape.wrapType = new WrapType(child);
      }
    }
    return shape;
  }

  @Override
  public void release() {
    if (this.wrapType != null) {
      this.wrapType.release();
      this.wrapType = null;
    }
    if (this.transform != null) {
      this.transform.release();
      this.transform = null;
    }
    if (this.leftOffset != null) {
      this.leftOffset.release();
      this.leftOffset = null;
    }
    if (this.rightOffset != null) {
      this.rightOffset.release();
      this.rightOffset = null;
    }
  }
}
