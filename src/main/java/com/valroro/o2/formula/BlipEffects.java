/*
 * Builds the node for a picture element. create constructs it and calls parse(h) before returning
 * it. Three attributes are kept as strings, and eighteen recognised child element names each fill
 * one typed field, built through that child type's own factory. Attributes and children not
 * matched here go to ColorEffectBase. release disposes every field that is set and clears it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class BlipEffects extends ColorEffectBase
{
  //<attributes>
  public MutableString compressionState;
  /**
   * This field is filled from the namespaced r:embed attribute, not from a plain embed attribute.
   */
  public MutableString embed;
  public MutableString link;
  //</attributes>

  //<elements>
  public Threshold alphaBiLevel;
  public EmptyEffectA alphaCeiling;
  public EmptyEffectB alphaFloor;
  public GlowColor alphaInv;
  public Container alphaMod;
  public AmountEffect alphaModFix;
  public AlphaEffect alphaRepl;
  public BiLevelEffect biLevel;
  public BlurEffect blur;
  public ColorChangeEffect clrChange;
  public ColorReplace clrRepl;
  public Duotone duotone;
  public ExtensionList extLst;
  public FillOverlay fillOverlay;
  public Grayscale grayscale;
  public HslEffect hsl;
  public BrightnessContrast luminance;
  public Duotone2 tint;
  //</elements>

  public static BlipEffects create(Element e, StyleHolder h)
  {
    BlipEffects p = new BlipEffects(e);
    p.parse(h);
    return(p);
  }

  public BlipEffects(Element parent)
  {
    // Every attribute and child field starts null. Null means the matching attribute or element
    // was absent, and release relies on that to skip the field.
    super(parent);
    compressionState = null;
    embed = null;
    link = null;
    alphaBiLevel = null;
    alphaCeiling = null;
    alphaFloor = null;
    alphaInv = null;
    alphaMod = null;
    alphaModFix = null;
    alphaRepl = null;
    biLevel = null;
    blur = null;
    clrChange = null;
    clrRepl = null;
    duotone = null;
    extLst = null;
    fillOverlay = null;
    grayscale = null;
    hsl = null;
    luminance = null;
    tint = null;
  }

  @Override
  public boolean parseAttribute(TextValue a, StyleHolder h)
  {
    boolean handled;

    // The xmlns:r namespace declaration is claimed as handled but nothing is stored, so it never
    // reaches the superclass.
    if(a.hasName("xmlns:r"))
    {
      handled = true;
    }
    else if(a.hasName("cstate"))
    {
      handled = true;
      // The attribute name cstate maps to the compressionState field.
      compressionState = a.getValue(true);
    }
    else if(a.hasName("r:embed"))
    {
      handled = true;
      embed = a.getValue(true);
    }
    else if(a.hasName("link"))
    {
      handled = true;
      link = a.getValue(true);
    }
    else
    {
      // Any attribute not matched above, including unknown names, goes to ColorEffectBase, and its
      // answer becomes this method's result.
      handled = super.parseAttribute(a, h);
    }

    return(handled);
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder h)
  {
    boolean handled;

    // The cast assumes every child Element passed in is a PathPattern; any other Element type
    // throws ClassCastException here. Names are compared with their a: prefix included.
    if(((PathPattern)e).equalsName("a:alphaBiLevel"))
    {
      handled = true;
      // Each branch assigns its field afresh, so if the same child name appears twice, only the
      // later object stays referenced by this node.
      alphaBiLevel = Threshold.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaCeiling"))
    {
      handled = true;
      alphaCeiling = EmptyEffectA.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaFloor"))
    {
      handled = true;
      alphaFloor = EmptyEffectB.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaInv"))
    {
      handled = true;
      alphaInv = GlowColor.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaMod"))
    {
      handled = true;
      alphaMod = Container.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaModFix"))
    {
      handled = true;
      alphaModFix = AmountEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:alphaRepl"))
    {
      handled = true;
      alphaRepl = AlphaEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:biLevel"))
    {
      handled = true;
      biLevel = BiLevelEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:blur"))
    {
      handled = true;
      blur = BlurEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:clrChange"))
    {
      handled = true;
      clrChange = ColorChangeEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:clrRepl"))
    {
      handled = true;
      clrRepl = ColorReplace.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:duotone"))
    {
      handled = true;
      duotone = Duotone.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:extLst"))
    {
      handled = true;
      // extLst is the one child built through ExtensionList.parse rather than a create factory.
      extLst = ExtensionList.parse(e, h);
    }
    else if(((PathPattern)e).equalsName("a:fillOverlay"))
    {
      handled = true;
      fillOverlay = FillOverlay.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:grayscl"))
    {
      handled = true;
      // The element name is the short form a:grayscl, and the result is stored in grayscale.
      grayscale = Grayscale.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:hsl"))
    {
      handled = true;
      hsl = HslEffect.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:lum"))
    {
      handled = true;
      // The a:lum child is stored in the luminance field.
      luminance = BrightnessContrast.create(e, h);
    }
    else if(((PathPattern)e).equalsName("a:tint"))
    {
      handled = true;
      tint = Duotone2.create(e, h);
    }
    else
    {
      // Unmatched children, such as an unknown element name, fall through to the superclass, and
      // its boolean is returned.
      handled = super.parseChildElement(e, h);
    }

    return(handled);
  }

  @Override
  public void release()
  {
    // Each field is disposed and then set to null, so calling release again on the same node skips
    // every field already cleared.
    if(compressionState != null)
    {
      compressionState.dispose();
      compressionState = null;
    }
    if(embed != null)
    {
      embed.dispose();
      embed = null;
    }
    if(link != null)
    {
      link.dispose();
      link = null;
    }
    if(alphaBiLevel != null)
    {
      alphaBiLevel.dispose();
      alphaBiLevel = null;
    }
    if(alphaCeiling != null)
    {
      alphaCeiling.dispose();
      alphaCeiling = null;
    }
    if(alphaFloor != null)
    {
      alphaFloor.dispose();
      alphaFloor = null;
    }
    if(alphaInv != null)
    {
      alphaInv.dispose();
      alphaInv = null;
    }
    if(alphaMod != null)
    {
      alphaMod.dispose();
      alphaMod = null;
    }
    if(alphaModFix != null)
    {
      alphaModFix.dispose();
      alphaModFix = null;
    }
    if(alphaRepl != null)
    {
      alphaRepl.dispose();
      alphaRepl = null;
    }
    if(biLevel != null)
    {
      biLevel.dispose();
      biLevel = null;
    }
    if(blur != null)
    {
      blur.dispose();
      blur = null;
    }
    if(clrChange != null)
    {
      clrChange.dispose();
      clrChange = null;
    }
    if(clrRepl != null)
    {
      clrRepl.dispose();
      clrRepl = null;
    }
    if(duotone != null)
    {
      duotone.dispose();
      duotone = null;
    }
    if(extLst != null)
    {
      extLst.dispose();
      extLst = null;
    }
    if(fillOverlay != null)
    {
      fillOverlay.dispose();
      fillOverlay = null;
    }
    if(grayscale != null)
    {
      grayscale.dispose();
      grayscale = null;
    }
    if(hsl != null)
    {
      hsl.dispose();
      hsl = null;
    }
    if(luminance != null)
    {
      luminance.dispose();
      luminance = null;
    }
    if(tint != null)
    {
      tint.dispose();
      tint = null;
    }
  }
}
