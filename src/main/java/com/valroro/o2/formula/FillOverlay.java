/*
 * Parses a fill-overlay element on top of ShadeEffect, adding the blend attribute as a string.
 * Every other attribute is passed to ShadeEffect.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class FillOverlay extends ShadeEffect
{
  //<attributes>
  public MutableString blend;
  //</attributes>

  public static FillOverlay create(Element e, StyleHolder h)
  {
    FillOverlay p = new FillOverlay(e);
    p.parse(h);
    return(p);
  }

  public FillOverlay(Element parent)
  {
    super(parent);
    blend = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("blend"))
    {
      handled = true;
      blend = a.getValue(true);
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
    // Only the blend string is disposed here, and nulling it makes a repeated release skip it.
    if(blend != null)
    {
      blend.dispose();
      blend = null;
    }
  }
}
