package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * A floating placement (wp:anchor) of a w:drawing: its wrap element, its a:graphic and its
 * horizontal (leftOffset, wp:positionH) and vertical (rightOffset, wp:positionV) positions. Parts
 * the element lacks stay null.
 */
class AnchorShape extends InlineShape {

  public AnchorPosition leftOffset;
  public AnchorPosition rightOffset;

  public AnchorShape(Element node) {
    super(node);
    this.leftOffset = null;
    this.rightOffset = null;
  }

  /**
   * Reads the direct children of anchor; the first of each kind counts. loader is not used by
   * this placement.
   */
  public static AnchorShape fromElement(Element anchor, StyleHolder loader) {
    AnchorShape shape = new AnchorShape(anchor);
    shape.readChildren(anchor);
    return shape;
  }

  @Override
  protected void readChild(Element child, PathPattern name) {
    if (this.leftOffset == null && name.equalsName("wp:positionH")) {
      this.leftOffset = new AnchorPosition(child);
    } else if (this.rightOffset == null && name.equalsName("wp:positionV")) {
      this.rightOffset = new AnchorPosition(child);
    }
  }

  @Override
  public void release() {
    super.release();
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
