/*
 * Extends AxisSpec with four optional parts, all null after construction. release disposes each
 * part that is set and clears its field, so a second release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class CompositeRecord extends AxisSpec
{
  public ChartExtLst primary;
  public PlainElement2 secondary;
  public ShapeProperties3 tertiary;
  public IndexValueElement quaternary;

  public CompositeRecord(Element paramElement)
  {
    super(paramElement);

    this.primary = null;
    this.secondary = null;
    this.tertiary = null;
    this.quaternary = null;
  }

  @Override
  public void release() {
    // Each part is checked separately because any of them may still be null.
    if (this.primary != null) {
      this.primary.dispose();
      this.primary = null;
    }

    if (this.secondary != null) {
      this.secondary.dispose();
      this.secondary = null;
    }

    if (this.tertiary != null) {
      this.tertiary.dispose();
      this.tertiary = null;
    }

    if (this.quaternary != null) {
      this.quaternary.dispose();
      this.quaternary = null;
    }
  }
}
