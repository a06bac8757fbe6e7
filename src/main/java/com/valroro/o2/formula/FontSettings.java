/*
 * Holds the font properties of a formatting rule and keeps them in step with a backing element.
 * Fields are filled either from a FontFormat by the second constructor or by evaluate(), which
 * walks the children of evalCache; every getter and setter except hasFlag and setFlag calls
 * ensureEvaluated first. Each setter writes its field, sets that property's bit in flags and, when
 * evalCache exists, writes the matching child element, so the object and the element agree.
 * matches compares two fonts property by property, and dispose releases the retained name and
 * color.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class FontSettings extends FieldCondition {
   
    public boolean bold = false;
    public boolean italic = false;
    /**
     * Underline code: 0 none, 1 double, 2 doubleAccounting, 3 single, 4 singleAccounting, the
     * mapping that setUnderline writes and evaluate reads.
     */
    public int underline = 0;
    public MutableString fontName = null;
    /**
     * Both constructors call reset, which replaces this 0.0 with 12.
     */
    public double fontSize = 0.0;
    /**
     * Scheme code: 0 none, 1 major, 2 minor, as setScheme and evaluate map it.
     */
    public int scheme = 2;
    public int family = 2;
    public int charset = 0;
    public boolean condense = false;
    public boolean extend = false;
    public boolean outline = false;
    public boolean shadow = false;
    public boolean strike = false;
    /**
     * Vertical alignment code: 0 baseline, 1 subscript, 2 superscript.
     */
    public int vertAlign = 0;
    public ColorSpec color = null;
    /**
     * One bit per property that has been set explicitly: 1 b, 2 i, 4 u, 8 name, 16 sz, 32 color,
     * 64 scheme, 128 family, 256 charset, 512 condense, 1024 extend, 2048 outline, 4096 shadow,
     * 8192 strike, 16384 vertAlign.
     */
    public int flags = 0;

    /**
     * The node goes to the superclass and the fields start at defaults; values from the node's
     * children arrive only when evaluate runs.
     */
    public FontSettings(ElementNode node) {
        super(node);
        this.reset();
    }

    /**
     * Copies a FontFormat; boolean, underline and alignment properties set their flag bits only
     * when they differ from the default, while name and size always set theirs. For example, an
     * underline type of _ut_none leaves underline at 0 and bit 4 clear.
     */
    public FontSettings(FontFormat source, boolean unusedFlag) {
        this.reset();
        if(source.isBold()) {
            this.bold = true;
            this.flags |= 1;
        }

        if(source.isItalic()) {
            this.italic = true;
            this.flags |= 2;
        }

        if(source.isStrikethrough()) {
            this.strike = true;
            this.flags |= 8192;
        }

        if(source.isOutline()) {
            this.outline = true;
            this.flags |= 2048;
        }

        if(source.isShadow()) {
            this.shadow = true;
            this.flags |= 4096;
        }

        ValueTypes.UnderlineType underlineType = source.getUnderlineType();
        if(underlineType != ValueTypes.UnderlineType._ut_none) {
            this.underline = EnumMapper.underlineToCode(underlineType);
            this.flags |= 4;
        }

        ValueTypes.FontVertAlign vertAlignType = source.getFontVertAlign();
        if(vertAlignType != ValueTypes.FontVertAlign._fvt_baseline) {
            this.vertAlign = EnumMapper.vertAlignToCode(vertAlignType);
            this.flags |= 16384;
        }

        // An empty source name falls back to "Calibri", so fontName is always filled and bit 8 is
        // set unconditionally.
        MutableString sourceName = source.getFontName();
        this.fontName = ArchiveCodec.copyOrDefault((sourceName = ArchiveCodec.isEmptyString(sourceName) ? new MutableString("Calibri") : sourceName),
                true, Constants.TriState._invalid_bool);
        this.flags |= 8;
        // Default-font sources get scheme 2 and alternate ones scheme 1; if neither applies,
        // scheme keeps the reset value 2 and bit 64 stays clear.
        if(source.isFontFromDefault()) {
            this.scheme = 2;
            this.flags |= 64;
        }
        else if(source.isFontFromAlternate()) {
            this.scheme = 1;
            this.flags |= 64;
        }

        this.fontSize = source.getFontSize();
        this.flags |= 16;
        // The ColorSpec is built with a null element, so it carries only the RGB value taken from
        // the source text color.
        this.color = new ColorSpec(null);
        this.color.setRgb(source.getTextColor());
    }

    public ColorSpec getColor() {
        this.ensureEvaluated();
        return this.color;
    }

    /**
     * Unlike getColor, this never returns null: when no color exists it creates one and, if
     * evalCache is present, attaches a new "color" child with a theme attribute to it. Bit 32 is
     * not set here.
     */
    public ColorSpec ensureColor() {
        this.ensureEvaluated();
        if(this.color == null) {
            Element colorElement = this.evalCache != null ? this.evalCache.addChildAttribute("color", "theme", ArchiveCodec.getConstantString(2)) : null;
            this.color = new ColorSpec(colorElement);
        }

        return this.color;
    }

    /**
     * Restores the defaults that matches also assumes for a null other (size 12, scheme and family
     * 2, everything else off) and clears every flag bit.
     */
    public void reset() {
        this.bold = false;
        this.italic = false;
        this.underline = 0;
        this.fontName = null;
        this.fontSize = 12.;
        this.scheme = 2;
        this.family = 2;
        this.charset = 0;
        this.condense = false;
        this.extend = false;
        this.outline = false;
        this.shadow = false;
        this.strike = false;
        this.vertAlign = 0;
        this.color = null;
        this.flags = 0;
    }

    /**
     * The "sz" child is created if it is missing, then its val attribute is written as a number.
     */
    public void setFontSize(double value) {
        this.ensureEvaluated();
        this.fontSize = value;
        this.setFlag(16, true);
        if(this.evalCache != null) {
            AttributeUtil.setNumericAttribute(this.evalCache.getOrAddChild("sz", false), "val", value);
        }
    }

    /**
     * Codes 1 to 4 map to their underline names; any other code, 0 included, writes "none". For
     * example, setUnderline(3) writes u val="single", and evaluate reads that back as 3.
     */
    public void setUnderline(int und) {
        this.ensureEvaluated();
        this.underline = und;
        this.setFlag(4, true);
        if(this.evalCache != null) {
            Element element = this.evalCache.getOrAddChild("u", false);
            MutableString text = null;
            switch(und) {
            default: {
                text = new MutableString("none");
                break;
            }
            case 1: {
                text = new MutableString("double");
                break;
            }
            case 2: {
                text = new MutableString("doubleAccounting");
                break;
            }
            case 3: {
                text = new MutableString("single");
                break;
            }
            case 4: {
                text = new MutableString("singleAccounting");
                break;
            }
            }

            element.setAttribute("val", text);
        }
    }

    /**
     * Clearing uses flags & ~mask; the char cast keeps only the low 16 bits, which still hold
     * every mask used here, the highest being 16384.
     */
    public void setFlag(int mask, boolean enabled) {
        if(enabled) {
            this.flags |= mask;
        }
        else {
            this.flags = (char)(this.flags & (~mask));
        }
    }

    /**
     * The identity check stops the current name from being released right before it would be
     * retained again. Afterwards resetFamily and resetScheme clear those two properties and remove
     * their children.
     */
    public void setFontName(MutableString newValue) {
        this.ensureEvaluated();
        this.setFlag(8, true);
        if(this.fontName != newValue) {
            if(this.fontName != null) {
                this.fontName.release();
                this.fontName = null;
            }

            this.fontName = newValue == null ? null : (MutableString)newValue.retain();
        }

        if(this.evalCache != null) {
            this.evalCache.getOrAddChild("name", false).setAttribute("val", newValue);
        }

        this.resetFamily();
        this.resetScheme();
    }

    public void setBold(boolean newValue) {
        this.ensureEvaluated();
        this.bold = newValue;
        this.setFlag(1, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("b", false), "val", newValue);
        }
    }

    /**
     * A null other is compared against the defaults: not bold, underline 0, name "Calibri", size
     * 12, scheme and family 2, charset 0, alignment 0, no color. Names go through
     * ArchiveCodec.isEqualValue, sizes use exact double equality, and flags are not compared.
     */
    public boolean matches(FontSettings other) {
        this.ensureEvaluated();
        boolean otherBold = false;
        boolean otherItalic = false;
        int otherUnderline = 0;
        MutableString otherFontName = new MutableString("Calibri");
        double otherFontSize = 12.;
        int otherScheme = 2;
        int otherFamily = 2;
        int otherCharset = 0;
        boolean otherCondense = false;
        boolean otherExtend = false;
        boolean otherOutline = false;
        boolean otherShadow = false;
        boolean otherStrike = false;
        int otherVertAlign = 0;
        ColorSpec otherColor = null;
        if(other != null) {
            otherBold = other.getBold();
            otherItalic = other.getItalic();
            otherUnderline = other.getUnderline();
            otherFontName = other.getFontName();
            otherFontSize = other.getFontSize();
            otherScheme = other.getScheme();
            otherFamily = other.getFamily();
            otherCharset = other.getCharset();
            otherCondense = other.getCondense();
            otherExtend = other.getExtend();
            otherOutline = other.getOutline();
            otherShadow = other.getShadow();
            otherStrike = other.getStrike();
            otherVertAlign = other.getVertAlign();
            otherColor = other.getColor();
        }

        boolean result = this.bold != otherBold ? false : (this.italic != otherItalic ? false : (this.underline != otherUnderline ? false :
                (!ArchiveCodec.isEqualValue(this.fontName, otherFontName) ? false : (this.fontSize != otherFontSize ? false :
                        (this.scheme != otherScheme ? false : (this.family != otherFamily ? false : (this.charset != otherCharset ? false :
                                (this.condense != otherCondense ? false : (this.extend != otherExtend ? false : (this.outline != otherOutline ? false :
                                        (this.shadow != otherShadow ? false : (this.strike != otherStrike ? false :
                                                this.vertAlign == otherVertAlign))))))))))));
        // Color is checked only once every other property matches. Two null colors match; when
        // only this color is null, otherColor.equalsColor(null) decides.
        if(result) {
            if(this.color == null) {
                if(otherColor == null) {
                    return result;
                }

                if(otherColor.equalsColor(this.color)) {
                    return result;
                }
            }
            else if(this.color.equalsColor(otherColor)) {
                return result;
            }

            result = false;
        }

        return result;
    }

    public void setItalic(boolean newValue) {
        this.ensureEvaluated();
        this.italic = newValue;
        this.setFlag(2, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("i", false), "val", newValue);
        }
    }

    /**
     * A value outside 0 to 2 matches no case, so text stays null.
     */
    public void setScheme(int scheme) {
        this.ensureEvaluated();
        this.scheme = scheme;
        this.setFlag(64, true);
        if(this.evalCache != null) {
            Element element = this.evalCache.getOrAddChild("scheme", false);
            MutableString text = null;
            switch(scheme) {
            case 0: {
                text = new MutableString("none");
                break;
            }
            case 1: {
                text = new MutableString("major");
                break;
            }
            case 2: {
                text = new MutableString("minor");
                break;
            }
            }

            element.setAttribute("val", text);
        }
    }

    public boolean getBold() {
        this.ensureEvaluated();
        return this.bold;
    }

    /**
     * As with setScheme, a value outside 0 to 2 leaves text null.
     */
    public void setVertAlign(int value) {
        this.ensureEvaluated();
        this.vertAlign = value;
        this.setFlag(16384, true);
        if(this.evalCache != null) {
            Element element = this.evalCache.getOrAddChild("vertAlign", false);
            MutableString text = null;
            switch(value) {
            case 0: {
                text = new MutableString("baseline");
                break;
            }
            case 1: {
                text = new MutableString("subscript");
                break;
            }
            case 2: {
                text = new MutableString("superscript");
                break;
            }
            }

            element.setAttribute("val", text);
        }
    }

    public void setCondense(boolean newValue) {
        this.ensureEvaluated();
        this.condense = newValue;
        this.setFlag(512, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("condense", false), "val", newValue);
        }
    }

    /**
     * Written as an integer attribute on the "family" child, which is created if missing.
     */
    public void setFamily(int value) {
        this.ensureEvaluated();
        this.family = value;
        this.setFlag(128, true);
        if(this.evalCache != null) {
            AttributeUtil.setIntAttribute(this.evalCache.getOrAddChild("family", false), "val", value);
        }
    }

    public void setExtend(boolean newValue) {
        this.ensureEvaluated();
        this.extend = newValue;
        this.setFlag(1024, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("extend", false), "val", newValue);
        }
    }

    public boolean getItalic() {
        this.ensureEvaluated();
        return this.italic;
    }

    public int getUnderline() {
        this.ensureEvaluated();
        return this.underline;
    }

    public void setCharset(int value) {
        this.ensureEvaluated();
        this.charset = value;
        this.setFlag(256, true);
        if(this.evalCache != null) {
            AttributeUtil.setIntAttribute(this.evalCache.getOrAddChild("charset", false), "val", value);
        }
    }

    public void setOutline(boolean newValue) {
        this.ensureEvaluated();
        this.outline = newValue;
        this.setFlag(2048, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("outline", false), "val", newValue);
        }
    }

    public int getScheme() {
        this.ensureEvaluated();
        return this.scheme;
    }

    public void setShadow(boolean newValue) {
        this.ensureEvaluated();
        this.shadow = newValue;
        this.setFlag(4096, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("shadow", false), "val", newValue);
        }
    }

    /**
     * True if any bit of mask is set, so hasFlag(1 | 2) is true for a font that has only bold set.
     */
    public boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * Marks scheme as absent: it clears bit 64 and removes the child, while the field goes back to
     * the default 2.
     */
    public void resetScheme() {
        this.ensureEvaluated();
        this.scheme = 2;
        this.setFlag(64, false);
        if(this.evalCache != null) {
            this.evalCache.removeChild("scheme");
        }
    }

    public void setStrike(boolean newValue) {
        this.ensureEvaluated();
        this.strike = newValue;
        this.setFlag(8192, true);
        if(this.evalCache != null) {
            AttributeUtil.setBooleanAttribute(this.evalCache.getOrAddChild("strike", false), "val", newValue);
        }
    }

    public int getVertAlign() {
        this.ensureEvaluated();
        return this.vertAlign;
    }

    public MutableString getFontName() {
        this.ensureEvaluated();
        return this.fontName;
    }

    public double getFontSize() {
        this.ensureEvaluated();
        return this.fontSize;
    }

    public int getFamily() {
        this.ensureEvaluated();
        return this.family;
    }

    /**
     * Releases the retained name and color and nulls them, so a second call does nothing.
     */
    @Override
    public void dispose() {
        if(this.fontName != null) {
            this.fontName.release();
            this.fontName = null;
        }

        if(this.color != null) {
            this.color.release();
            this.color = null;
        }
    }

    /**
     * Like resetScheme, but for family and bit 128.
     */
    public void resetFamily() {
        this.ensureEvaluated();
        this.family = 2;
        this.setFlag(128, false);
        if(this.evalCache != null) {
            this.evalCache.removeChild("family");
        }
    }

    /**
     * Reads evalCache directly, so it needs evalCache to be non-null. Children are handled in
     * order, so a repeated child overwrites the earlier value, and unknown child names are
     * ignored.
     */
    @Override
    public void evaluate() {
        NodeList children = this.evalCache.getChildren();
        int count = ArchiveCodec.countItems((ArrayValue) children);
        Element item = null;
        for(int index = 0; index < count; ++index){
            item = (Element)ArchiveCodec.getItem(children, index);
            MutableString value = null;
            if(item.equalsName("b")) {
                this.setFlag(1, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                // An _invalid_bool reading counts as true; otherwise only _true gives true. The
                // same rule applies to i, condense, extend, outline, shadow and strike.
                this.bold = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("i")) {
                this.setFlag(2, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.italic = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("u")) {
                this.setFlag(4, true);
                value = item.getAttributeValue("val");
                // An empty val or "single" gives 3. Unrecognised text sets bit 4 but leaves the
                // previous underline code in place.
                if(!ArchiveCodec.isEmptyString(value) && !ArchiveCodec.equalsText(value, "single")) {
                    if(ArchiveCodec.equalsText(value, "double")) {
                        this.underline = 1;
                    }
                    else if(ArchiveCodec.equalsText(value, "doubleAccounting")) {
                        this.underline = 2;
                    }
                    else if(ArchiveCodec.equalsText(value, "singleAccounting")) {
                        this.underline = 4;
                    }
                    else if(ArchiveCodec.equalsText(value, "none")) {
                        this.underline = 0;
                    }
                }
                else {
                    this.underline = 3;
                }

                {
                    // The attribute string read above is released once it has been compared.
                    if (value != null){
                        value.release();
                    }
                }
            }
            else if(item.equalsName("name")) {
                this.setFlag(8, true);
                // The returned string becomes fontName, which dispose later releases.
                this.fontName = item.getAttributeValue("val");
            }
            else if(item.equalsName("sz")) {
                this.setFlag(16, true);
                this.fontSize = AttributeUtil.getDoubleAttributeDefault(item, "val");
            }
            else if(item.equalsName("family")) {
                this.setFlag(128, true);
                this.family = AttributeUtil.getIntAttributeDefault(item, "val");
            }
            else if(item.equalsName("charset")) {
                this.setFlag(256, true);
                this.charset = AttributeUtil.getIntAttributeDefault(item, "val");
            }
            else if(item.equalsName("scheme")) {
                this.setFlag(64, true);
                value = item.getAttributeValue("val");
                // An empty val or "none" gives 0, "major" gives 1 and "minor" gives 2; any other
                // text keeps the current scheme.
                if(!ArchiveCodec.isEmptyString(value) && !ArchiveCodec.equalsText(value, "none")) {
                    if(ArchiveCodec.equalsText(value, "major")) {
                        this.scheme = 1;
                    }
                    else if(ArchiveCodec.equalsText(value, "minor")) {
                        this.scheme = 2;
                    }
                }
                else {
                    this.scheme = 0;
                }

                if(value != null) {
                    value.release();
                }
            }
            else if(item.equalsName("condense")) {
                this.setFlag(512, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.condense = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("extend")) {
                this.setFlag(1024, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.extend = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("outline")) {
                this.setFlag(2048, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.outline = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("shadow")) {
                this.setFlag(4096, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.shadow = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("strike")) {
                this.setFlag(8192, true);
                Constants.TriState state = AttributeUtil.readTriState(item, "val");
                this.strike = state == Constants.TriState._invalid_bool ? true : state == Constants.TriState._true;
            }
            else if(item.equalsName("vertAlign")) {
                this.setFlag(16384, true);
                value = item.getAttributeValue("val");
                // An empty val or "baseline" gives 0; unrecognised text keeps the current
                // alignment.
                if(!ArchiveCodec.isEmptyString(value) && !ArchiveCodec.equalsText(value, "baseline")) {
                    if(ArchiveCodec.equalsText(value, "subscript")) {
                        this.vertAlign = 1;
                    }
                    else if(ArchiveCodec.equalsText(value, "superscript")) {
                        this.vertAlign = 2;
                    }
                }
                else {
                    this.vertAlign = 0;
                }

                if(value != null) {
                    value.release();
                }
            }
            else if(item.equalsName("color")) {
                // This is the only place that sets bit 32; the ColorSpec wraps the child element
                // itself.
                this.setFlag(32, true);
                this.color = new ColorSpec(item);
            }
        }

    }

    public int getCharset() {
        this.ensureEvaluated();
        return this.charset;
    }

    public boolean getCondense() {
        this.ensureEvaluated();
        return this.condense;
    }

    public boolean getExtend() {
        this.ensureEvaluated();
        return this.extend;
    }

    public boolean getOutline() {
        this.ensureEvaluated();
        return this.outline;
    }

    public boolean getShadow() {
        this.ensureEvaluated();
        return this.shadow;
    }

    public boolean getStrike() {
        this.ensureEvaluated();
        return this.strike;
    }
}
