/*
 * Holds a font's charset, panose, pitchFamily and typeface as raw attribute strings and converts
 * none of them. parseAttribute tests the name against each in turn, stores the value on a match
 * and returns true. Other names go to ExtensibleElement and on up the chain. releaseMembers
 * releases each string that was set and nulls it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class FontDescriptor extends ExtensibleElement {
    /**
     * Each of the four strings stays null until its attribute is read.
     */
    public MutableString charset;
    public MutableString panose;
    public MutableString pitchFamily;
    public MutableString typeface;
    public FontDescriptor(Element owner) {
        super(owner);
        charset = null;
        panose = null;
        pitchFamily = null;
        typeface = null;
    }

    @Override
    public boolean parseAttribute(TextValue owner, StyleHolder loader) {
        boolean result = false;
        if (owner.equalsName("charset")) {
            this.charset = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("panose")) {
            this.panose = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("pitchFamily")) {
            this.pitchFamily = owner.getValue(true);
            result = true;
            return result;
        }
        if (owner.equalsName("typeface")) {
            this.typeface = owner.getValue(true);
            result = true;
            return result;
        }
        // The returned flag tells the caller whether any class in the chain consumed the
        // attribute.
        result = super.parseAttribute(owner, loader);
        return result;
    }

    @Override
    public void releaseMembers() {
        if ((this.charset != null)) {
            this.charset.release();
            this.charset = null;
        }
        if ((this.panose != null)) {
            this.panose.release();
            this.panose = null;
        }
        if ((this.pitchFamily != null)) {
            this.pitchFamily.release();
            this.pitchFamily = null;
        }
        if ((this.typeface != null)) {
            this.typeface.release();
            this.typeface = null;
        }
    }
}
