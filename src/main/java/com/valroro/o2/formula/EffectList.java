/*
 * Collects the effects of an effect-list element. Each of eight recognised child names is parsed
 * into its own typed field through that type's create factory, and anything else goes to
 * ColorEffectBase. The BlurEffect and FillOverlay types used under BlipEffects are reused here.
 * release disposes each field that is set and clears it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class EffectList extends ColorEffectBase
{
  //<elements>
  public BlurEffect blur;
  public FillOverlay fillOverlay;
  public GlowEffect glow;
  public InnerShadow2 innerShadow;
  public OuterShadow outerShadow;
  public PresetShadow presetShadow;
  public Reflection2 reflection;
  public BlurEffect2 softEdge;
  //</elements>

  public static EffectList create(Element e, StyleHolder h)
  {
    EffectList p = new EffectList(e);
    p.parse(h);
    return(p);
  }

  public EffectList(Element parent)
  {
    // Fields start null, so a child absent from the element leaves its field null, and release
    // skips it.
    super(parent);
    blur = null;
    fillOverlay = null;
    glow = null;
    innerShadow = null;
    outerShadow = null;
    presetShadow = null;
    reflection = null;
    softEdge = null;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder h)
  {
    boolean handled;

    // The cast requires the child Element to be a PathPattern, and names are matched with the a:
    // prefix.
    if(((PathPattern)e).equalsName("a:blur"))
    {
      handled = true;
      blur = BlurEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:fillOverlay"))
    {
      handled = true;
      fillOverlay = FillOverlay.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:glow"))
    {
      handled = true;
      glow = GlowEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:innerShdw"))
    {
      handled = true;
      // The a:innerShdw child is built as InnerShadow2, not as the InnerShadow class.
      innerShadow = InnerShadow2.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:outerShdw"))
    {
      handled = true;
      outerShadow = OuterShadow.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:prstShdw"))
    {
      handled = true;
      // The a:prstShdw child is stored in presetShadow.
      presetShadow = PresetShadow.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:reflection"))
    {
      handled = true;
      reflection = Reflection2.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:softEdge"))
    {
      handled = true;
      // The a:softEdge child is parsed with BlurEffect2 rather than BlurEffect.
      softEdge = BlurEffect2.create(e, h);
    }
    else
    {
      // Only names not listed above reach the superclass, and its result is returned.
      handled = super.parseChildElement(e, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    // Nulling each field after dispose lets release be called twice without disposing a field
    // again.
    if(blur != null)
    {
      blur.dispose();
      blur = null;
    }
    if(fillOverlay != null)
    {
      fillOverlay.dispose();
      fillOverlay = null;
    }
    if(glow != null)
    {
      glow.dispose();
      glow = null;
    }
    if(innerShadow != null)
    {
      innerShadow.dispose();
      innerShadow = null;
    }
    if(outerShadow != null)
    {
      outerShadow.dispose();
      outerShadow = null;
    }
    if(presetShadow != null)
    {
      presetShadow.dispose();
      presetShadow = null;
    }
    if(reflection != null)
    {
      reflection.dispose();
      reflection = null;
    }
    if(softEdge != null)
    {
      softEdge.dispose();
      softEdge = null;
    }
  }
}
