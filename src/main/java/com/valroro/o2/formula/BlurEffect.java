/*
 * Parses a blur element, keeping its grow and rad attributes as strings. Everything else goes to
 * ColorEffectBase, and release disposes the two strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BlurEffect extends ColorEffectBase
{
  //<attributes>
  public MutableString grow;
  public MutableString radius;
  //</attributes>

  public static BlurEffect create(Element e, StyleHolder h)
  {
    BlurEffect p = new BlurEffect(e);
    p.parse(h);
    return(p);
  }

  public BlurEffect(Element parent)
  {
    super(parent);
    grow = null;
    radius = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("grow"))
    {
      handled = true;
      grow = a.getValue(true);
    }
    else if(a.hasName("rad"))
    {
      // The attribute is named rad but is stored in radius.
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
    // Disposing and then nulling each string means a repeated release does nothing more to it.
    if(grow != null)
    {
      grow.dispose();
      grow = null;
    }
    if(radius != null)
    {
      radius.dispose();
      radius = null;
    }
  }
}
