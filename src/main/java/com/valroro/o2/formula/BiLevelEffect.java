/*
 * Parses a bi-level effect element. Its thresh attribute is kept as a string, every other
 * attribute goes to ColorEffectBase, and release disposes that string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BiLevelEffect extends ColorEffectBase
{
  //<attributes>
  public MutableString threshold;
  //</attributes>

  public static BiLevelEffect create(Element e, StyleHolder h)
  {
    BiLevelEffect p = new BiLevelEffect(e);
    p.parse(h);
    return(p);
  }

  public BiLevelEffect(Element parent)
  {
    super(parent);
    threshold = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    // Only the exact name thresh is claimed here. Returning true marks the attribute as consumed,
    // while the else branch returns whatever ColorEffectBase decides.
    if(a.hasName("thresh"))
    {
      handled = true;
      threshold = a.getValue(true);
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
    if(threshold != null)
    {
      threshold.dispose();
      threshold = null;
    }
  }
}
