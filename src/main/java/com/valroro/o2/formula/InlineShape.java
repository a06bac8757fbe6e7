package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * An inline placement (wp:inline) of a w:drawing: its a:graphic, held as transform. An inline
 * drawing sits in the line of text, so it has no position; wrapType stays null unless the element
 * carries a wrap child.
 */
class InlineShape extends DrawingNode {

  public WrapType wrapType;
  public ShapeTransform transform;

  public InlineShape(Element node) {
    super(node);
    this.wrapType = null;
    this.transform = null;
  }

  /**
   * Reads the direct children of inline; the first of each kind counts. loader is not used by
   * this placement.
   */
  public static InlineShape fromElement(Element inline, StyleHolder loader) {
    InlineShape shape = new InlineShape(inline);
    shape.readChildren(inline);
    return shape;
  }

  /** Reads the direct children of element (a wp:inline or wp:anchor); the first of each kind counts. */
  protected void readChildren(Element element) {
    NodeList children = element.getChildren();
    for (int i = 0, count = ArchiveCodec.countItems(children); i < count; ++i) {
      Element child = (Element) ArchiveCodec.itemAt2(children, i);
      PathPattern name = (PathPattern) child;
      if (this.transform == null && name.equalsName("a:graphic")) {
        this.transform = new ShapeTransform(child);
      } else if (this.wrapType == null && (name.equalsName("wp:wrapNone") || name.equalsName("wp:wrapSquare")
          || name.equalsName("wp:wrapTight") || name.equalsName("wp:wrapThrough")
          || name.equalsName("wp:wrapTopAndBottom"))) {
        this.wrapType = new WrapType(child);
      } else {
        readChild(child, name);
      }
    }
  }

  /** A child an inline placement doesn't read (an anchor reads its positions, see AnchorShape). */
  protected void readChild(Element child, PathPattern name) {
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
  }
}
