/*
 * An IndexedNode that adds nothing and keeps an empty release.
 */
package com.valroro.o2.formula;

class PlainIndexNode extends IndexedNode
{
  public PlainIndexNode(ParagraphContainer section, int index) {
    super(section, index);
  }

  @Override
  public void release() {}
}
