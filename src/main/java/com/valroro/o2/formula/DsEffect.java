/*
 * Parses an element whose one recognised child, a:ds, becomes a DsParams node. Other children go
 * to ColorEffectBase, and release disposes the DsParams child if it was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class DsEffect extends ColorEffectBase
{
  //<elements>
  public DsParams ds;
  //</elements>

  public static DsEffect create(Element e, StyleHolder h)
  {
    DsEffect p = new DsEffect(e);
    p.parse(h);
    return(p);
  }

  public DsEffect(Element parent)
  {
    super(parent);
    ds = null;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder h)
  {
    boolean handled;

    // The cast assumes the child Element is a PathPattern; a different Element type throws
    // ClassCastException.
    if(((PathPattern)e).equalsName("a:ds"))
    {
      handled = true;
      ds = DsParams.create(e, h);
    }
    else
    {
      handled = super.parseChildElement(e, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    if(ds != null)
    {
      ds.dispose();
      ds = null;
    }
  }
}
