/*
 * Holds one field per colour child an element may carry. parseChildElement fills each field
 * through its type's create factory, and release disposes them. Several children can be present at
 * once, and each lands in its own field. Names it does not know go to ColorEffectBase, and the
 * class has no static parse factory.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ColorChoice extends ColorEffectBase {

    // a:hslClr, a:prstClr, a:schemeClr, a:scrgbClr, a:srgbClr, a:sysClr

    public SrgbColor hslColor = null;
    /**
     * hslColor holds an SrgbColor and presetColor an HslColor. The type of each field follows from
     * the factory used for it in parseChildElement.
     */
    public HslColor presetColor = null;
    public SchemeColor schemeColor = null;
    public ScrgbColor scRgbColor = null;
    public SrgbColor2 srgbColor = null;
    public SystemColor sysColor = null;

    public ColorChoice(Element xml) {
        super(xml);
        this.hslColor = null;
        this.presetColor = null;
        this.schemeColor = null;
        this.scRgbColor = null;
        this.srgbColor = null;
        this.sysColor = null;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder holder) {
        boolean handled = true;
        if (child.equalsName("a:hslClr")) {
            this.hslColor = SrgbColor.create(child, holder);
        } else if (child.equalsName("a:prstClr")) {
            this.presetColor = HslColor.create(child, holder);
        } else if (child.equalsName("a:schemeClr")) {
            // A second a:schemeClr child first disposes the one already stored, then creates the
            // new one.
            if (this.schemeColor != null) {
                this.schemeColor.dispose();
                this.schemeColor = null;
            }
            this.schemeColor = SchemeColor.create(child, holder);
        } else if (child.equalsName("a:scrgbClr")) {
            this.scRgbColor = ScrgbColor.create(child, holder);
        } else if (child.equalsName("a:srgbClr")) {
            this.srgbColor = SrgbColor2.create(child, holder);
        } else if (child.equalsName("a:sysClr")) {
            this.sysColor = SystemColor.create(child, holder);
        } else {
            // Unknown child names return whatever ColorEffectBase reports.
            handled = super.parseChildElement(child, holder);
        }

        return handled;
    }

    @Override
    public void release() {
        // Each of the six fields is disposed when set and then nulled, so calling release again
        // does nothing more.
        if (this.hslColor != null) {
            this.hslColor.dispose();
            this.hslColor = null;
        }
        if (this.presetColor != null) {
            this.presetColor.dispose();
            this.presetColor = null;
        }
        if (this.schemeColor != null) {
            this.schemeColor.dispose();
            this.schemeColor = null;
        }
        if (this.scRgbColor != null) {
            this.scRgbColor.dispose();
            this.scRgbColor = null;
        }
        if (this.srgbColor != null) {
            this.srgbColor.dispose();
            this.srgbColor = null;
        }
        if (this.sysColor != null) {
            this.sysColor.dispose();
            this.sysColor = null;
        }
    }

}
