/*
 * Collects the color transforms attached to one source element into named slots. The r, g and b
 * attributes fill the red, green and blue slots directly. Each recognised a:-prefixed child is
 * turned into its matching transform through that type's create, which parses it with the same
 * style holder. Anything not recognised is passed to ColorEffectBase, and each parse hook returns
 * whether the item was handled. release disposes whichever slots are filled, and HslColor and
 * SrgbColor build on this class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;

class ColorModifiers extends ColorEffectBase {
    /**
     * There are twenty-eight slots, one per recognised child name, and each is null until parsing
     * fills it. A slot holds at most one transform, so a later matching child or attribute
     * replaces an earlier one.
     */
    public AlphaTransform alpha = null;
    public AlphaModTransform alphaMod = null;
    public AlphaOffTransform alphaOff = null;
    public BlueTransform blue = null;
    public BlueModTransform blueMod = null;
    public BlueOffTransform blueOff = null;
    public CompTransform comp = null;
    public GammaTransform gamma = null;
    public GrayTransform gray = null;
    public GreenTransform green = null;
    public GreenModTransform greenMod = null;
    public GreenOffTransform greenOff = null;
    public HueTransform hue = null;
    public HueModTransform hueMod = null;
    public HueOffTransform hueOff = null;
    public InvTransform inv = null;
    public InvGammaTransform invGamma = null;
    public LumTransform lum = null;
    public LumModTransform lumMod = null;
    public LumOffTransform lumOff = null;
    public RedTransform red = null;
    public RedModTransform redMod = null;
    public RedOffTransform redOff = null;
    public SatTransform sat = null;
    public SatModTransform satMod = null;
    public SatOffTransform satOff = null;
    public ShadeTransform shade = null;
    public TintTransform tint = null;

    /**
     * The slots are set to null again after the base constructor returns, so every slot is empty
     * before any create path calls parse.
     */
    public ColorModifiers(Element paramElement) {
        super(paramElement);
        this.alpha = null;
        this.alphaMod = null;
        this.alphaOff = null;
        this.blue = null;
        this.blueMod = null;
        this.blueOff = null;
        this.comp = null;
        this.gamma = null;
        this.gray = null;
        this.green = null;
        this.greenMod = null;
        this.greenOff = null;
        this.hue = null;
        this.hueMod = null;
        this.hueOff = null;
        this.inv = null;
        this.invGamma = null;
        this.lum = null;
        this.lumMod = null;
        this.lumOff = null;
        this.red = null;
        this.redMod = null;
        this.redOff = null;
        this.sat = null;
        this.satMod = null;
        this.satOff = null;
        this.shade = null;
        this.tint = null;
    }

    /**
     * Handles the r, g and b shorthand attributes. Each one builds a channel transform around this
     * object's own source element and stores the attribute text with getValue(true). These
     * transforms come from the constructor, not create, so their own parse never runs. Example: an
     * r attribute leaves red holding a RedTransform whose value is that attribute's text.
     */
    @Override
    public boolean parseAttribute(TextValue paramTextValue, StyleHolder paramStyleHolder) {
        boolean handled = true;
        // If both an r attribute and an a:red child occur, the red slot keeps whichever was
        // processed last. The same holds for g with a:green and b with a:blue.
        if (paramTextValue.hasName("r")) {
            this.red = new RedTransform(this.source);
            this.red.value = paramTextValue.getValue(true);
        } else if (paramTextValue.hasName("g")) {
            this.green = new GreenTransform(this.source);
            this.green.value = paramTextValue.getValue(true);
        } else if (paramTextValue.hasName("b")) {
            this.blue = new BlueTransform(this.source);
            this.blue.value = paramTextValue.getValue(true);
        } else {
            // Any other attribute name is left to ColorEffectBase, and its answer becomes the
            // handled result.
            handled = super.parseAttribute(paramTextValue, paramStyleHolder);
        }
        return handled;
    }

    /**
     * Maps each child element to a slot by comparing names in the order listed, stopping at the
     * first match. Every comparison casts the element to PathPattern, so any other kind throws
     * ClassCastException on the first test. Example: an a:satMod child reaches
     * SatModTransform.create and lands in satMod. A child matching no name falls through to the
     * base class.
     */
    @Override
    public boolean parseChildElement(Element paramElement, StyleHolder paramStyleHolder) {
        boolean handled = true;
        // Each branch calls that type's create, which wraps the child and parses it before the
        // slot is assigned. If parse throws, the slot keeps its previous content.
        if (((PathPattern) paramElement).equalsName("a:alpha")) {
            this.alpha = AlphaTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:alphaMod")) {
            this.alphaMod = AlphaModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:alphaOff")) {
            this.alphaOff = AlphaOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:blue")) {
            this.blue = BlueTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:blueMod")) {
            this.blueMod = BlueModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:blueOff")) {
            this.blueOff = BlueOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:comp")) {
            this.comp = CompTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:gamma")) {
            this.gamma = GammaTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:gray")) {
            this.gray = GrayTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:green")) {
            this.green = GreenTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:greenMod")) {
            this.greenMod = GreenModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:greenOff")) {
            this.greenOff = GreenOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:hue")) {
            this.hue = HueTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:hueMod")) {
            this.hueMod = HueModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:hueOff")) {
            this.hueOff = HueOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:inv")) {
            this.inv = InvTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:invGamma")) {
            this.invGamma = InvGammaTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:lum")) {
            this.lum = LumTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:lumMod")) {
            // A repeated a:lumMod disposes the earlier transform and clears the slot before the
            // new one is created. In the other branches the slot is simply overwritten.
            if (this.lumMod != null) {
                this.lumMod.dispose();
                this.lumMod = null;
            }
            if (this.lumMod != null) {
                this.lumMod.dispose();
                this.lumMod = null;
            }
            this.lumMod = LumModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:lumOff")) {
            this.lumOff = LumOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:red")) {
            this.red = RedTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:redMod")) {
            this.redMod = RedModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:redOff")) {
            this.redOff = RedOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:sat")) {
            this.sat = SatTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:satMod")) {
            this.satMod = SatModTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:satOff")) {
            this.satOff = SatOffTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:shade")) {
            this.shade = ShadeTransform.create(paramElement, paramStyleHolder);
        } else if (((PathPattern) paramElement).equalsName("a:tint")) {
            this.tint = TintTransform.create(paramElement, paramStyleHolder);
        } else {
            // Unknown children return the base result, so the caller learns whether the child was
            // consumed.
            handled = super.parseChildElement(paramElement, paramStyleHolder);
        }
        return handled;
    }

    /**
     * Disposes every filled slot and sets it back to null, so a second call to release disposes
     * nothing. A slot filled from an r, g or b attribute is disposed the same way as one filled
     * from a child, in declaration order.
     */
    @Override
    public void release() {
        if (this.alpha != null) {
            this.alpha.dispose();
            this.alpha = null;
        }
        if (this.alphaMod != null) {
            this.alphaMod.dispose();
            this.alphaMod = null;
        }
        if (this.alphaOff != null) {
            this.alphaOff.dispose();
            this.alphaOff = null;
        }
        if (this.blue != null) {
            this.blue.dispose();
            this.blue = null;
        }
        if (this.blueMod != null) {
            this.blueMod.dispose();
            this.blueMod = null;
        }
        if (this.blueOff != null) {
            this.blueOff.dispose();
            this.blueOff = null;
        }
        if (this.comp != null) {
            this.comp.dispose();
            this.comp = null;
        }
        if (this.gamma != null) {
            this.gamma.dispose();
            this.gamma = null;
        }
        if (this.gray != null) {
            this.gray.dispose();
            this.gray = null;
        }
        if (this.green != null) {
            this.green.dispose();
            this.green = null;
        }
        if (this.greenMod != null) {
            this.greenMod.dispose();
            this.greenMod = null;
        }
        if (this.greenOff != null) {
            this.greenOff.dispose();
            this.greenOff = null;
        }
        if (this.hue != null) {
            this.hue.dispose();
            this.hue = null;
        }
        if (this.hueMod != null) {
            this.hueMod.dispose();
            this.hueMod = null;
        }
        if (this.hueOff != null) {
            this.hueOff.dispose();
            this.hueOff = null;
        }
        if (this.inv != null) {
            this.inv.dispose();
            this.inv = null;
        }
        if (this.invGamma != null) {
            this.invGamma.dispose();
            this.invGamma = null;
        }
        if (this.lum != null) {
            this.lum.dispose();
            this.lum = null;
        }
        if (this.lumMod != null) {
            this.lumMod.dispose();
            this.lumMod = null;
        }
        if (this.lumOff != null) {
            this.lumOff.dispose();
            this.lumOff = null;
        }
        if (this.red != null) {
            this.red.dispose();
            this.red = null;
        }
        if (this.redMod != null) {
            this.redMod.dispose();
            this.redMod = null;
        }
        if (this.redOff != null) {
            this.redOff.dispose();
            this.redOff = null;
        }
        if (this.sat != null) {
            this.sat.dispose();
            this.sat = null;
        }
        if (this.satMod != null) {
            this.satMod.dispose();
            this.satMod = null;
        }
        if (this.satOff != null) {
            this.satOff.dispose();
            this.satOff = null;
        }
        if (this.shade != null) {
            this.shade.dispose();
            this.shade = null;
        }
        if (this.tint != null) {
            this.tint.dispose();
            this.tint = null;
        }
    }
}
