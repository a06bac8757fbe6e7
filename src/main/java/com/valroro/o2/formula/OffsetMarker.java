/*
 * A content node of a paragraph that carries a hidden flag and an offset starting at 0; its depth
 * is always 0.
 */
package com.valroro.o2.formula;

class OffsetMarker extends ContentNode {

  public boolean hidden;
  public int offset;

  public OffsetMarker(Paragraph paragraph, boolean hidden) {
    super(paragraph);
    this.offset=0;
    this.hidden=hidden;
  }

  @Override
  public int getDepth() {
    return 0;
  }

  @Override
  public void release() {
    // nothing
  }
}
