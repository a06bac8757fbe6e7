/*
 * BorderEdges subclass that adds no fields. create builds and parses it, and release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PatternFill extends BorderEdges
{
  public static PatternFill create(Element e, StyleHolder h)
  {
    PatternFill p = new PatternFill(e);
    p.parse(h);
    return(p);
  }

  public PatternFill(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
