/*
 * Parses a color-change element. The useA attribute is kept as a string, and the a:clrFrom and
 * a:clrTo children become ColorFrom and ColorTo nodes, each built by create and then parsed. Other
 * names go to ColorEffectBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class ColorChangeEffect extends ColorEffectBase
{
  //<attributes>
  public MutableString useAlpha;
  //</attributes>

  //<elements>
  public ColorFrom colorFrom;
  public ColorTo colorTo;
  //</elements>

  public static ColorChangeEffect create(Element e, StyleHolder h)
  {
    ColorChangeEffect p = new ColorChangeEffect(e);
    p.parse(h);
    return(p);
  }

  public ColorChangeEffect(Element parent)
  {
    super(parent);
    useAlpha = null;
    colorFrom = null;
    colorTo = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    // The attribute useA is stored in useAlpha.
    if(a.hasName("useA"))
    {
      handled = true;
      useAlpha = a.getValue(true);
    }
    else
    {
      handled = super.parseAttribute(a, h);
    }

    return(handled);
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder h)
  {
    boolean handled;

    // The cast requires the child Element to be a PathPattern.
    if(((PathPattern)e).equalsName("a:clrFrom"))
    {
      handled = true;
      colorFrom = ColorFrom.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:clrTo"))
    {
      handled = true;
      colorTo = ColorTo.create(e, h);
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
    // Only fields that were set are disposed, and each is then nulled so a second release skips
    // it.
    if(useAlpha != null)
    {
      useAlpha.dispose();
      useAlpha = null;
    }
    if(colorFrom != null)
    {
      colorFrom.dispose();
      colorFrom = null;
    }
    if(colorTo != null)
    {
      colorTo.dispose();
      colorTo = null;
    }
  }
}
