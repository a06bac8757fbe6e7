/*
 * Parses a glow element as a ColorChoice with one extra attribute, rad, stored in radius. Other
 * attributes go to ColorChoice.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class GlowEffect extends ColorChoice
{
  //<attributes>
  public MutableString radius;
  //</attributes>

  public static GlowEffect create(Element e, StyleHolder h)
  {
    GlowEffect p = new GlowEffect(e);
    p.parse(h);
    return(p);
  }

  public GlowEffect(Element parent)
  {
    super(parent);
    radius = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("rad"))
    {
      handled = true;
      radius = a.getValue(true);
    }
    else
    {
      handled = super.parseAttribute(a, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    // release disposes and clears radius, the one field this class adds.
    if(radius != null)
    {
      radius.dispose();
      radius = null;
    }
  }
}
