/*
 * Node for the a:clrTo child of a color change. create constructs and parses it, and release only
 * calls ColorChoice's release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorTo extends ColorChoice
{
  public static ColorTo create(Element e, StyleHolder h)
  {
    ColorTo p = new ColorTo(e);
    p.parse(h);
    return(p);
  }

  public ColorTo(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
