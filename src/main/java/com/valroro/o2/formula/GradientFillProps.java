/*
 * Parses a gradient fill element. flip and rotWithShape are kept as strings, and the children
 * a:gsLst, a:lin, a:path and a:tileRect each fill one typed field through their create factories.
 * Anything unmatched goes to ColorEffectBase, and release disposes and clears whatever was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class GradientFillProps extends ColorEffectBase
{
  //<attributes>
  public MutableString flip;
  public MutableString rotWithShape;
  //</attributes>

  //<elements>
  public GradientFill4 stopList;
  public LinearGradient2 lin;
  public PathGradient path;
  public EmptyColorChange tileRect;
  //</elements>

  public static GradientFillProps create(Element e, StyleHolder h)
  {
    GradientFillProps p = new GradientFillProps(e);
    p.parse(h);
    return(p);
  }

  public GradientFillProps(Element parent)
  {
    // Every field starts null, which marks an attribute or child as absent for release.
    super(parent);
    flip = null;
    rotWithShape = null;
    stopList = null;
    lin = null;
    path = null;
    tileRect = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("flip"))
    {
      handled = true;
      flip = a.getValue(true);
    }
    else if(a.hasName("rotWithShape"))
    {
      handled = true;
      rotWithShape = a.getValue(true);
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
    if(((PathPattern)e).equalsName("a:gsLst"))
    {
      handled = true;
      // The a:gsLst child is stored in stopList as a GradientFill4.
      stopList = GradientFill4.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:lin"))
    {
      handled = true;
      lin = LinearGradient2.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:path"))
    {
      handled = true;
      // a:path goes to path and a:lin to lin; they are separate branches, so an element containing
      // both children sets both fields.
      path = PathGradient.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:tileRect"))
    {
      handled = true;
      // The a:tileRect child is built as an EmptyColorChange.
      tileRect = EmptyColorChange.create(e, h);
    }
    else
    {
      // For unknown child names, this method returns the superclass's verdict.
      handled = super.parseChildElement(e, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    // Each set field is disposed and then nulled, so a second release does nothing to it.
    if(flip != null)
    {
      flip.dispose();
      flip = null;
    }
    if(rotWithShape != null)
    {
      rotWithShape.dispose();
      rotWithShape = null;
    }
    if(stopList != null)
    {
      stopList.dispose();
      stopList = null;
    }
    if(lin != null)
    {
      lin.dispose();
      lin = null;
    }
    if(path != null)
    {
      path.dispose();
      path = null;
    }
    if(tileRect != null)
    {
      tileRect.dispose();
      tileRect = null;
    }
  }
}
