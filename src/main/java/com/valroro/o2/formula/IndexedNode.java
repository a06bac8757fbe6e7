package com.valroro.o2.formula;

class IndexedNode extends NodeAdapter
{
  protected int index = 0;

  /**
   * The index is fixed at construction, and the depth is always 0.
   */
  public IndexedNode(ParagraphContainer section, int index) {
    super(section);
    this.index = index;
  }

  @Override
  public int getDepth() {
    return 0;
  }

  public int getIndex() {
    return this.index;
  }

  @Override
  public void release() {}
}
