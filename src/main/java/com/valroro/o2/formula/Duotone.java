/*
 * Node for the a:duotone child of BlipEffects. It takes its parsing from ColorChoice, and its
 * release only calls ColorChoice's release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class Duotone extends ColorChoice
{
  public static Duotone create(Element e, StyleHolder h)
  {
    Duotone p = new Duotone(e);
    p.parse(h);
    return(p);
  }

  public Duotone(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
