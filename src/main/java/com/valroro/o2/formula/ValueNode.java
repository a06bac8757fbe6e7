/*
 * An IndexedNode that also owns a duplicate of the text it is given, or null when given null.
 * getValue returns that copy itself, and release disposes it.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ValueNode extends IndexedNode
{
  protected MutableString value = null;

  public MutableString getValue() {
    return this.value;
  }

  public ValueNode(ParagraphContainer section, int index, MutableString value) {
    super(section, index);
    this.value = (MutableString)((value != null) ? value.duplicate() : null);
  }

  @Override
  public void release() {
    if (this.value != null) {
      this.value.dispose();
      this.value = null;
    } 
  }
}
