/*
 * Node for the a:clrRepl child of BlipEffects. It adds nothing to ColorChoice, so it parses
 * through that class and its release only calls ColorChoice's release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorReplace extends ColorChoice
{
  public static ColorReplace create(Element e, StyleHolder h)
  {
    ColorReplace p = new ColorReplace(e);
    p.parse(h);
    return(p);
  }

  public ColorReplace(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
