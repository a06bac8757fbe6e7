/*
 * LumEffect subclass with no fields of its own. create constructs it and then calls parse(h), and
 * release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GradientStop2 extends LumEffect
{
  public static GradientStop2 create(Element e, StyleHolder h)
  {
    GradientStop2 p = new GradientStop2(e);
    p.parse(h);
    return(p);
  }

  public GradientStop2(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
