/*
 * Parses a picture fill element. create builds the node and calls parse(h); afterwards dpi and
 * rotWithShape hold their attribute strings and up to four recognised children sit in typed
 * fields. The a:blip child is a BlipEffects node, and release hands it to dispose like any other
 * set field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BlipFill2 extends ColorEffectBase
{
  //<attributes>
  public MutableString dpi;
  public MutableString rotWithShape;
  //</attributes>

  //<elements>
  public BlipEffects blip;
  public EmptyAlpha srcRect;
  public FillRectEffect stretch;
  public TileEffect tile;
  //</elements>

  public static BlipFill2 create(Element e, StyleHolder h)
  {
    BlipFill2 p = new BlipFill2(e);
    p.parse(h);
    return(p);
  }

  public BlipFill2(Element parent)
  {
    // All fields begin null so that release can tell set fields from absent ones.
    super(parent);
    dpi = null;
    rotWithShape = null;
    blip = null;
    srcRect = null;
    stretch = null;
    tile = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    if(a.hasName("dpi"))
    {
      handled = true;
      dpi = a.getValue(true);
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

    // The cast requires the child Element to be a PathPattern, and names are matched with the a:
    // prefix.
    if(((PathPattern)e).equalsName("a:blip"))
    {
      handled = true;
      // The blip child is parsed as a full BlipEffects node with the same StyleHolder passed to
      // this call.
      blip = BlipEffects.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:srcRect"))
    {
      handled = true;
      srcRect = EmptyAlpha.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:stretch"))
    {
      handled = true;
      stretch = FillRectEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:tile"))
    {
      handled = true;
      tile = TileEffect.create(e, h);
    }
    else
    {
      // Names other than the four above go to ColorEffectBase, and its boolean is returned
      // unchanged.
      handled = super.parseChildElement(e, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    // Each set field is disposed and then nulled, so a second release leaves it alone.
    if(dpi != null)
    {
      dpi.dispose();
      dpi = null;
    }
    if(rotWithShape != null)
    {
      rotWithShape.dispose();
      rotWithShape = null;
    }
    if(blip != null)
    {
      blip.dispose();
      blip = null;
    }
    if(srcRect != null)
    {
      srcRect.dispose();
      srcRect = null;
    }
    if(stretch != null)
    {
      stretch.dispose();
      stretch = null;
    }
    if(tile != null)
    {
      tile.dispose();
      tile = null;
    }
  }
}
