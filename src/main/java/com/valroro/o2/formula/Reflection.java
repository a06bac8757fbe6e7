/*
 * ColorChoice subclass with no fields of its own. create builds and parses it, and release passes
 * straight to ColorChoice.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Reflection extends ColorChoice
{
  public static Reflection create(Element e, StyleHolder h)
  {
    Reflection p = new Reflection(e);
    p.parse(h);
    return(p);
  }

  public Reflection(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
