/*
 * ColorEffectBase subclass with no fields of its own. create constructs it and calls parse(h), and
 * its release body is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class InnerShadow extends ColorEffectBase
{
  public static InnerShadow create(Element e, StyleHolder h)
  {
    InnerShadow p = new InnerShadow(e);
    p.parse(h);
    return(p);
  }

  public InnerShadow(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
