/*
 * LumEffect subclass with no fields. create constructs it and calls parse(h), and release is
 * empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class TileFill extends LumEffect
{
  public static TileFill create(Element e, StyleHolder h)
  {
    TileFill p = new TileFill(e);
    p.parse(h);
    return(p);
  }

  public TileFill(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
