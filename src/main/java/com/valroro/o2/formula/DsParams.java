/*
 * Parses an element that holds two attribute strings: d is stored in data and sp in space. Other
 * attributes go to ColorEffectBase, and release disposes whichever of the two strings was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class DsParams extends ColorEffectBase
{
  //<attributes>
  public MutableString data;
  public MutableString space;
  //</attributes>

  public static DsParams create(Element e, StyleHolder h)
  {
    DsParams p = new DsParams(e);
    p.parse(h);
    return(p);
  }

  public DsParams(Element parent)
  {
    super(parent);
    data = null;
    space = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("d"))
    {
      handled = true;
      data = a.getValue(true);
    }
    else if(a.hasName("sp"))
    {
      handled = true;
      space = a.getValue(true);
    }
    else
    {
      // For unmatched attribute names, this method returns whatever the superclass decides.
      handled = super.parseAttribute(a, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    if(data != null)
    {
      data.dispose();
      data = null;
    }
    if(space != null)
    {
      space.dispose();
      space = null;
    }
  }
}
