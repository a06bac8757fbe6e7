/*
 * BorderEdges subclass that adds no fields. create constructs it and calls parse(h), and its
 * release body is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class GradientFill3 extends BorderEdges
{
  public static GradientFill3 create(Element e, StyleHolder h)
  {
    GradientFill3 p = new GradientFill3(e);
    p.parse(h);
    return(p);
  }

  public GradientFill3(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
