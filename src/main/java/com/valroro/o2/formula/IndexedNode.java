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

  /** The index as text: a bookmark start's highlight is named by it and its end looks it up. */
  public com.valroro.text.MutableString getKey() {
    return new com.valroro.text.MutableString(String.valueOf(this.index));
  }

  @Override
  public void release() {}
}
