/*
 * Node for the a:grayscl child of BlipEffects. It has no fields of its own, parses through
 * ColorEffectBase, and its release is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Grayscale extends ColorEffectBase
{
  public static Grayscale create(Element e, StyleHolder h)
  {
    Grayscale p = new Grayscale(e);
    p.parse(h);
    return(p);
  }

  public Grayscale(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
