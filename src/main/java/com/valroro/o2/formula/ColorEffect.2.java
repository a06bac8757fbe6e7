package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Overrides no parse hook, so ColorChoice handles every attribute and child.
 */
class ColorEffect extends ColorChoice
{
  public static ColorEffect create(Element e, StyleHolder h)
  {
    ColorEffect p = new ColorEffect(e);
    p.parse(h);
    return(p);
  }

  public ColorEffect(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
  }
}
