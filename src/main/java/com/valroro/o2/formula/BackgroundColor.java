/*
 * A colour choice for a background, built from an element by create, which parses it against the
 * given style holder before returning it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BackgroundColor extends ColorChoice
{
  public static BackgroundColor create(Element e, StyleHolder h)
  {
    BackgroundColor p = new BackgroundColor(e);
    p.parse(h);
    return(p);
  }

  public BackgroundColor(Element parent)
  {
    super(parent);
  }

  @Override
  public void release()
  {
    super.release();
  }
}
