/*
 * Node for the a:clrFrom child of a color change. create builds and parses it, and release only
 * calls ColorChoice's release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorFrom extends ColorChoice
{
  public static ColorFrom create(Element e, StyleHolder h)
  {
    ColorFrom p = new ColorFrom(e);
    p.parse(h);
    return(p);
  }

  public ColorFrom(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
