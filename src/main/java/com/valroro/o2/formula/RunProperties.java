/*
 * Mirrors a run's w:rPr element as typed fields, keeping each formatting property's cached child
 * element and parsed value in step. onInitialize walks an existing rPr once to fill the fields.
 * Each setter then updates its field and adds, changes or removes the matching child, calling
 * onBeforeSet first so the rPr element is created under the run only when something is written.
 * applyStyle maps a CharacterProps flag mask onto those setters. Text values are owned: setters
 * store copies, getters hand back copies the caller must free, and release frees what is held.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class RunProperties extends BidiProperty {

    /**
     * The run this rPr belongs to; onBeforeSet creates rPr under its element and getValue reads
     * its document's namespace prefix.
     */
    public Run parent2 = null;
    /**
     * Cached children of rPr, one per property, null while that child is absent; hasParent, the
     * holders filled by the is/get methods and each setter's add-or-update choice all test these.
     */
    public Element fontsElement = null;
    public Element fontSizeElement = null;
    public Element fontSizeCsElement = null;
    public Element boldElement = null;
    public Element italicElement = null;
    public Element underlineElement = null;
    public Element colorElement = null;
    public Element highlightElement = null;
    public Element shadingElement = null;
    public Element noProofElement = null;
    public Element vertAlignElement = null;
    public Element strikeElement = null;
    public Element dstrikeElement = null;
    public Element capsElement = null;
    public Element smallCapsElement = null;
    public Element vanishElement = null;
    public Element borderElement = null;
    /**
     * Parsed values held beside the elements; toggles stay false and text values null when their
     * child is missing.
     */
    public MutableString fontName = null;
    /**
     * Cache state for getFontSize: _invalid_bool means fontSize must be re-read from sz, otherwise
     * it records whether sz supplied the size. setFontSize resets it.
     */
    public Constants.TriState sizeState = Constants.TriState._invalid_bool;
    public double fontSize = 0.0;
    public boolean bold = false;
    public boolean italic = false;
    public MutableString underlineStyle = null;
    public MutableString colorValue = null;
    public MutableString highlightValue = null;
    public boolean noProof = false; 
    public MutableString underlineColor = null;
    public MutableString vertAlignValue = null;
    public boolean strike = false;
    public boolean dstrike = false;
    public boolean caps = false;
    public boolean smallCaps = false;
    public boolean vanish = false;
    /**
     * Parsed form of bdr, owned here and freed by release.
     */
    public BorderProperties border = null;
    public MutableString rStyle = null;
    /**
     * Set when rFonts names a theme font instead of a literal one; at most one of the two flags is
     * true, and fontName is null or empty while either is.
     */
    public boolean minorTheme = false;
    public boolean majorTheme = false;
    /** Set by DocumentEditor.setRangeFlag on the runs of a range; only held here (no rPr element is written for it). */
    public boolean unicode = false;

    /**
     * Only stores the run; no rPr element is read or created until onInitialize or a setter runs.
     */
    public RunProperties(Run p) {
        this.parent2 = p;
        fontsElement = null;
        fontSizeElement = null;
        fontSizeCsElement = null;
        boldElement = null;
        italicElement = null;
        underlineElement = null;
        colorElement = null;
        highlightElement = null;
        shadingElement = null;
        noProofElement = null;
        vertAlignElement = null;
        strikeElement = null;
        dstrikeElement = null;
        capsElement = null;
        smallCapsElement = null;
        vanishElement = null;
        borderElement = null;
        fontName = null;
        sizeState = Constants.TriState._invalid_bool;
        fontSize = 0.0;
        bold = false;
        italic = false;
        underlineStyle = null;
        colorValue = null;
        highlightValue = null;
        noProof = false;
        underlineColor = null;
        vertAlignValue = null;
        strike = false;
        dstrike = false;
        caps = false;
        smallCaps = false;
        vanish = false;
        border = null;
        rStyle = null;
        minorTheme = false;
        majorTheme = false;
    }

    /**
     * True when any tracked property child is present; rStyle and rtl do not count because no
     * element field tracks them.
     */
    @Override
    public boolean hasParent() { return fontsElement != null || fontSizeElement != null || fontSizeCsElement != null || boldElement != null || italicElement != null || underlineElement != null || colorElement != null || highlightElement != null || shadingElement != null || noProofElement != null || vertAlignElement != null || strikeElement != null || dstrikeElement != null || capsElement != null || smallCapsElement != null || vanishElement != null || borderElement != null; }
    /**
     * Returns the size in points and reports through the holder whether sz supplied it. A result
     * is cached only when a holder is passed, after which later calls return fontSize straight
     * from sizeState. Without sz, fontSize keeps its current value and the cache records whatever
     * the holder already reads.
     */
    public double getFontSize(BoolHolder defaultResult) {
        MutableString valueText = null;
        if (sizeState != Constants.TriState._invalid_bool) {
            if (defaultResult != null) {
                defaultResult.set(sizeState == Constants.TriState._true);
            }
            return fontSize;
        }
        MutableString attributeValue = null;
        // The attribute is read with the sz element's own prefix, which is freed once the read is
        // done.
        if (this.fontSizeElement != null) {
            valueText = this.fontSizeElement.getPrefix();
            attributeValue = this.fontSizeElement.getAttributeValue(valueText, "val");
        }
        if (attributeValue != null) {
            // stored in half-points
            fontSize = attributeValue.toInt() / 2.0;
            if (attributeValue != null) attributeValue.free();
            if (defaultResult != null) {
                defaultResult.set(true);
            }
        }
        if (valueText != null) valueText.free();
        if (defaultResult != null) {
            sizeState = defaultResult.get() ? Constants.TriState._true : Constants.TriState._false;
        }
        return fontSize;
    }

    /**
     * Namespace prefix used for the rPr child names; falls back to w when there is no run.
     */
    @Override
    public MutableString getValue() {
        MutableString defaultResult = new MutableString("w");
        return this.parent2 != null ? this.parent2.document.getNamespacePrefix() : defaultResult;
    }

    /**
     * Zero means no size, so the sz and szCs children are removed; any other value writes both.
     * The cache is reset so the next getFontSize re-reads sz.
     */
    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
        this.sizeState = Constants.TriState._invalid_bool;
        if (fontSize != 0) {
            MutableString pathPattern = this.getValue();
            onBeforeSet();
            if (this.fontSizeElement == null) this.fontSizeElement = this.parent.addChild(pathPattern, "sz", false);
            if (this.fontSizeCsElement == null) this.fontSizeCsElement = this.parent.addChild(pathPattern, "szCs", false);
            // Both children take the size doubled and truncated to an int: 10.5 gives 21, 10.3
            // gives 20.
            MutableString bytesFormat = ArchiveCodec.fromRange((int)(2 * fontSize), 0);
            this.fontSizeElement.setAttribute(pathPattern, "val", bytesFormat);
            this.fontSizeCsElement.setAttribute(pathPattern, "val", bytesFormat);
            if (bytesFormat != null) bytesFormat.free();           
        }
        else if(this.fontSizeElement != null || this.fontSizeCsElement != null) {
            this.parent.removeChild(this.fontSizeElement); this.fontSizeElement = null;
            this.parent.removeChild(this.fontSizeCsElement); this.fontSizeCsElement = null;
        }
    }

    /**
     * Stores the text form of style, then picks one of three cases: add u when it is missing and
     * style is non-zero, remove it when style is zero, otherwise rewrite its val. A missing u with
     * style zero leaves the tree unchanged.
     */
    public void setUnderline(int style) {
        if (this.underlineStyle != null) { this.underlineStyle.free(); this.underlineStyle = null; }
        this.underlineStyle = DrawingXmlUtil.toUnderlineValue(style);
        MutableString pathPattern = this.getValue();
        if ((this.underlineElement == null) && (style != 0)) {
            onBeforeSet();
            this.underlineElement = this.parent.addChild(pathPattern, "u", false);
            this.underlineElement.addAttribute(pathPattern, "val", this.underlineStyle);
        }
        else if ((this.underlineElement != null && style == 0)) {
            this.parent.removeChild(this.underlineElement); this.underlineElement = null;
        }
        else if (this.underlineElement != null) {
            this.underlineElement.setAttribute(pathPattern, "val", this.underlineStyle);
        }
    }

    /**
     * A literal name clears both theme flags and drops asciiTheme and hAnsiTheme, so rFonts never
     * carries a name and a theme together; null removes rFonts entirely. The argument is copied
     * and stays the caller's to free.
     */
    public void setFontName(MutableString fontName) {
        if (this.fontName != null) { this.fontName.free(); this.fontName = null; }
        this.fontName = fontName == null ? null : fontName.copy();
        this.minorTheme = false; this.majorTheme = false;
        if (fontName != null) {
            MutableString pathPattern = this.getValue();
            if (this.fontsElement == null) {
                onBeforeSet();               
                this.fontsElement = this.parent.addChild(pathPattern, "rFonts", false);
            }
            this.fontsElement.setAttribute(pathPattern, "ascii", fontName);
            this.fontsElement.setAttribute(pathPattern, "hAnsi", fontName);
            this.fontsElement.removeAttribute2(pathPattern, "asciiTheme");
            this.fontsElement.removeAttribute2(pathPattern, "hAnsiTheme");
        }
        else if (this.fontsElement != null) {
            this.parent.removeChild(this.fontsElement); this.fontsElement = null;
        }
    }

    /**
     * Each mask bit gates one setter: 0x40 font, 0x20 size, 0x08 color, 0x10 highlight, 0x04
     * underline, 0x200 underline color, 0x01 bold, 0x02 italic. With force every property is set,
     * and those whose bit is clear are reset to null, zero or false, which removes their children.
     * For example mask 0x21 without force changes only size and bold; with force it also clears
     * font, colors, underline and italic.
     */
    public void applyStyle(CharacterProps style, boolean force) {
        char mask = style == null ? 0x00 : style.getFlags();
        if (force || ((mask & 0x40) != 0)) {
            MutableString fontName = null;
            boolean minorTheme = false;
            boolean majorTheme = false;
            // Theme flags win over a literal name: minor first, then major, else the raw font
            // name, which may be null.
            if ((mask & 0x40) != 0) {
                fontName = style.getFontRaw();
                minorTheme = style.isMinorFont();
                majorTheme = style.isMajorFont();
            }
            if (minorTheme)
                this.setMinorTheme();
            else if (majorTheme)
                this.setMajorTheme();
            else
                this.setFontName(fontName);
        }
        if (force || ((mask & 0x20) != 0)) {
            double fontSize = (mask & 0x20) != 0 ? style.getFontScale() : 0.0;
            this.setFontSize(fontSize);
        }
        if (force || ((mask & 0x08) != 0)) {
            MutableString colorValue = (mask & 0x08) != 0 ? AttributeUtil.resolveColor(style.getFillRgb(), ListStyles.ColorSource._ncs_none, true, false, false) : null;            
            this.setColor(colorValue);
            // setColor keeps its own copy, so the resolved value is freed here; the highlight and
            // underline color branches do the same.
            if (colorValue != null) colorValue.free();
        }
        if (force || ((mask & 0x10) != 0)) {
            MutableString highlightValue = (mask & 0x10) != 0 ? AttributeUtil.resolveColorWithHex(style.getSpacing(), ListStyles.ColorSource._ncs_highlight_color, false, false, false, true) : null;
            this.setHighlight(highlightValue);
            if (highlightValue != null) highlightValue.free();
        }
        // Underline goes before its color because setUnderlineColor writes only to a u element
        // that already exists.
        if (force || ((mask & 0x04) != 0))
            this.setUnderline((mask & 0x04) != 0 ? ShapeConverter.underlineStyleFromCode(style.getUnderlineValue()) : 0);
        if (force || ((mask & 0x200) != 0)) {
            MutableString underlineColor = (mask & 0x200) != 0 ? AttributeUtil.resolveColor(style.getColorRaw().getRgb(), ListStyles.ColorSource._ncs_none, true, false, false) : null;
            this.setUnderlineColor(underlineColor);
            if (underlineColor != null) underlineColor.free();
        }
        if (force || ((mask & 0x01) != 0))
            this.setBold((mask & 0x01) != 0 ? style.isBold() : false);
        if (force || ((mask & 0x02) != 0))
            this.setItalic((mask & 0x02) != 0 ? style.isItalicValue() : false);
        // The style id is applied whenever the style names one, regardless of force or the mask.
        if (style != null) {
            StyleEntry2 styleRef = style.getRight();
            if (styleRef != null) {
                MutableString styleId = styleRef.getNextName();
                this.setStyleId(styleId);
            }
        }
    }

    /**
     * Only when a shd child exists are its attributes read into color through
     * AttributeUtil.readColorAttributes; the result says whether that happened, and color is not
     * touched otherwise.
     */
    public boolean paintShading(ByteBuf color) {
        boolean paint = false;
        if (this.shadingElement != null) {
            ByteBuf destColor = new ByteBuf(0xFFFFFF00);
            BoolHolder finalColor = new BoolHolder(true);
            BoolHolder fullAlpha = new BoolHolder(true);
            AnimationTypes.ValueListener context = new AnimationTypes.ValueListener(AnimationTypes.ValueKind._dspt_clear);
            AttributeUtil.readColorAttributes(this.shadingElement, destColor, color, finalColor, fullAlpha, context);
            paint = true;
        }
        return paint;
    }

    /**
     * Returns a copy the caller must free; null when no literal name is held, which includes the
     * theme-font case.
     */
    public MutableString getFontName() {
        return this.fontName == null ? null : this.fontName.copy();
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    /**
     * The color is always kept in the field, but reaches the tree only when u already exists; null
     * removes the color attribute from it.
     */
    public void setUnderlineColor(MutableString colorValue) {
        if (this.underlineColor != null) { this.underlineColor.free(); this.underlineColor = null; }
        this.underlineColor = colorValue != null ? colorValue.copy() : (MutableString) null;
        if (this.underlineElement != null) {
            MutableString pathPattern = this.getValue();
            if (colorValue != null)
                this.underlineElement.setAttribute(pathPattern, "color", colorValue);
            else
                this.underlineElement.removeAttribute2(pathPattern, "color");
        }
    }

    /**
     * Adds an empty b when turning bold on and removes it when turning off, so off is expressed by
     * absence rather than by a val attribute; italic works the same way.
     */
    public void setBold(boolean makeBold) {
        this.bold = makeBold;
        if ((this.boldElement == null) && this.bold) {
            MutableString pathPattern = this.getValue();
            onBeforeSet();
            this.boldElement = this.parent.addChild(pathPattern, "b", false);
        }
        else if ((this.boldElement != null) && !this.bold) {
            this.parent.removeChild(this.boldElement);
            this.boldElement = null;
        }
    }

    /**
     * Returns the held flag; the holder, when given, reports whether b is present, so callers can
     * tell a written setting from the default false.
     */
    public boolean isBold(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(this.boldElement != null);
        return this.bold;
    }

    /**
     * Copies the value, then creates or updates color/val; null removes the element.
     */
    public void setColor(MutableString colorValue) {
        if (this.colorValue != null) { this.colorValue.free(); this.colorValue = null; }
        this.colorValue = colorValue != null ? colorValue.copy() : (MutableString) null;
        if (colorValue != null) {
            MutableString pathPattern = this.getValue();
            if (this.colorElement == null) {
                onBeforeSet();
                this.colorElement = this.parent.addChild(pathPattern, "color", false);
            }
            this.colorElement.setAttribute(pathPattern, "val", colorValue);
        }
        else if (this.colorElement != null) {
            this.parent.removeChild(this.colorElement); this.colorElement = null;
        }
    }

    public void setItalic(boolean makeItalic) {
        this.italic = makeItalic;
        if ((this.italicElement == null) && this.italic) {
            MutableString pathPattern = this.getValue();
            onBeforeSet();
            this.italicElement = this.parent.addChild(pathPattern, "i", false);
        }
        else if ((this.italicElement != null) && !this.italic) {
            this.parent.removeChild(this.italicElement); this.italicElement = null;
        }
    }

    public boolean isItalic(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(italicElement != null);
        return this.italic;
    }

    /**
     * The holder reports whether u exists; the style code is computed only when a holder is given
     * and u exists, so a null holder always gets 0.
     */
    public int getUnderline(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(underlineElement != null);
        return defaultResult == null || !defaultResult.get() ? 0 : DrawingXmlUtil.dashStyleCode(underlineStyle);
    }

    public MutableString getColor() {
        return this.colorValue == null ? null : this.colorValue.copy();
    }

    /**
     * A run that holds a drawing, picture or VML shape is marked w:noProof, so the object is not
     * spell-checked; the drawing writers set it under these names before writing the object.
     */
    public void setFlag(boolean value) {
        setNoProof(value);
    }

    public void setContainsDrawing(boolean value) {
        setNoProof(value);
    }

    public void setHasDrawing(boolean value) {
        setNoProof(value);
    }

    public void setEnabled(boolean value) {
        setNoProof(value);
    }

    /**
     * Uses the qualified name w:noProof directly rather than the prefix from getValue; presence
     * alone marks the run.
     */
    public void setNoProof(boolean makeNoProof) {
        this.noProof = makeNoProof;
        if ((this.noProofElement == null) && this.noProof) {
            onBeforeSet();
            this.noProofElement = this.parent.addChild("w:noProof", false);
        }
        else if ((this.noProofElement != null) && !this.noProof) {
            this.parent.removeChild(this.noProofElement); this.noProofElement = null;
        }
    }

    /**
     * Same pattern as setColor, applied to highlight/val.
     */
    public void setHighlight(MutableString highlightType) {
        if (this.highlightValue != null) { this.highlightValue.free(); this.highlightValue = null; }
        this.highlightValue = highlightType == null ? (MutableString) null : highlightType.copy();
        if (highlightType != null) {
            MutableString pathPattern = this.getValue();
            if (this.highlightElement == null) {
                onBeforeSet();
                this.highlightElement = this.parent.addChild(pathPattern, "highlight", false);
            }
            this.highlightElement.setAttribute(pathPattern, "val", highlightType);
        }
        else if (this.highlightElement != null) {
            this.parent.removeChild(this.highlightElement); this.highlightElement = null;
        }
    }

    /**
     * As getUnderline: 0 unless a holder is passed and vertAlign exists, else the code for the
     * stored val text.
     */
    public int getVertAlign(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(this.vertAlignElement != null);
        return defaultResult == null || !defaultResult.get() ? 0 : DrawingXmlUtil.getVertAlignCode(this.vertAlignValue);
    }

    public MutableString getHighlight() {
        return this.highlightValue == null ? null : this.highlightValue.copy();
    }

    /**
     * rtl is looked up on every call since no field caches it. onBeforeSet runs even when
     * clearing, so this can create an empty rPr just to find nothing to remove.
     */
    public void setRtl(boolean makeRtl) {
        onBeforeSet();
        Element rtlElement = this.parent.getChild("w:rtl", 0);
        if (makeRtl) {
            if (rtlElement == null) this.parent.addChild("w:rtl", false); 
        }
        else {
            if (rtlElement != null) this.parent.removeChild(rtlElement);
        }
    }

    /**
     * rStyle is found by name on each call because no element field tracks it; onBeforeSet runs
     * first, so rPr exists even when only clearing.
     */
    public void setStyleId(MutableString styleId) {
        this.onBeforeSet();
        // The identity check keeps the held string from being freed before it is copied when the
        // caller passes rStyle itself, as getRStyle's copy would not be.
        if (styleId != this.rStyle) {
            if (this.rStyle != null) { this.rStyle.free(); this.rStyle = null; }
            this.rStyle = styleId != null ? styleId.copy() : (MutableString) null;
        }
        Element rStyleElement = this.parent.getChild("w:rStyle", 0);
        // A null or empty id removes the element; anything else creates it if needed and rewrites
        // its val.
        if (ArchiveCodec.isEmptyString(styleId)) {
            if (rStyleElement != null) this.parent.removeChild(rStyleElement);
        }
        else {
            if (rStyleElement == null) {
                rStyleElement = this.parent.addChild("w:rStyle", false);
            }
            rStyleElement.setAttribute("w:val", styleId);
        }
    }

    public MutableString getUnderlineColor() {
        return this.underlineColor == null ? null : this.underlineColor.copy();
    }

    public boolean isStrike(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(strikeElement != null);
        return this.strike;
    }

    // a set single strike takes precedence over the double strike
    public boolean isDoubleStrike(BoolHolder defaultResult) {
        boolean result = false;
        boolean isStrike = isStrike(defaultResult);
        // If strike is present and on, the holder stays true from isStrike and false is returned.
        // Otherwise the holder is re-set to whether dstrike exists and dstrike is returned; with a
        // null holder the strike check is skipped and dstrike is returned directly.
        if (defaultResult == null || !defaultResult.get() || !isStrike) {
            if (defaultResult != null) {
                defaultResult.set(dstrikeElement != null);
            }
            result = this.dstrike;
        }
        return result;
    }

    /**
     * Copy of the held style id; the caller frees it.
     */
    public MutableString getRStyle() {
        return (this.rStyle == null ? null : this.rStyle.copy());
    }

    /** The run's character style id (w:rStyle), as a copy; see getRStyle. */
    public MutableString getStyleId() {
        return getRStyle();
    }

    public boolean isCaps(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(capsElement != null);
        return caps;
    }

    public boolean isSmallCaps(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(smallCapsElement != null);
        return smallCaps;
    }

    /**
     * Matches every rPr child by prefix and local name, caching its element and parsing its value;
     * unmatched children are ignored. Does nothing while parent is null.
     */
    @Override
    public void onInitialize() {
        if (this.parent != null) {
            MutableString pathPattern = this.getValue();
            NodeList children = this.parent.getChildren();
            // One CellHolder is reused for every attribute read; detachAsText takes each value out
            // before the next read.
            CellHolder cellResult = new CellHolder();
            for (int i = 0, c = ArchiveCodec.countItems((ArrayValue)children); i < c; i++) {
                Element child = (Element)ArchiveCodec.itemAt(children, i);
                if (((PathPattern)child).matchesPath(pathPattern, "rFonts")) {
                    this.fontsElement = child;
                    child.readAttribute(pathPattern, "ascii", cellResult);
                    this.fontName = cellResult.detachAsText();
                    // Theme fonts are checked only when ascii is empty: an asciiTheme for which
                    // lastIndexOfString returns 0 with minor, such as minorHAnsi, sets minorTheme,
                    // and likewise major sets majorTheme.
                    if (ArchiveCodec.isEmptyString(this.fontName)) {
                        MutableString themeValue = child.getAttributeValue(pathPattern, "asciiTheme");
                        if (ArchiveCodec.lastIndexOfString(themeValue, new MutableString("minor")) == 0)
                            this.minorTheme = true;
                        else if (ArchiveCodec.lastIndexOfString(themeValue, new MutableString("major")) == 0)
                            this.majorTheme = true;
                        if (themeValue != null) themeValue.free();
                    }
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "sz"))
                    this.fontSizeElement = child;
                else if (((PathPattern)child).matchesPath(pathPattern, "szCs"))
                    this.fontSizeCsElement = child;
                else if (((PathPattern)child).matchesPath(pathPattern, "b")) {
                    // Toggles default to on: a b without val makes bold true, otherwise
                    // isTruthyValue decides. italic, strike, dstrike, caps, smallCaps and vanish
                    // follow the same rule.
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.bold = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.bold = true;
                    }
                    this.boldElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "i")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.italic = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.italic = true;
                    }
                    this.italicElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "u")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    this.underlineStyle = cellResult.detachAsText();
                    child.readAttribute(pathPattern, "color", cellResult);
                    this.underlineColor = cellResult.detachAsText();
                    this.underlineElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "color")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    this.colorValue = cellResult.detachAsText();
                    this.colorElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "highlight")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    this.highlightValue = cellResult.detachAsText();
                    this.highlightElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "shd"))
                    this.shadingElement = child;
                else if (((PathPattern)child).matchesPath(pathPattern, "noProof")) {
                    // noProof counts as on by presence alone; its val is not read.
                    this.noProof = true;
                    this.noProofElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "vertAlign")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    this.vertAlignValue = cellResult.detachAsText();
                    this.vertAlignElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "strike")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.strike = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.strike = true;
                    }
                    this.strikeElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "dstrike")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.dstrike = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.dstrike = true;
                    }
                    this.dstrikeElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "caps")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.caps = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.caps = true;
                    }
                    this.capsElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "smallCaps")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.smallCaps = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.smallCaps = true;
                    }
                    this.smallCapsElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "vanish")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    MutableString boolText = cellResult.detachAsText();
                    if (boolText != null) {
                        this.vanish = AttributeUtil.isTruthyValue(boolText);
                        if (boolText != null) boolText.free();
                    }
                    else {
                        this.vanish = true;
                    }
                    this.vanishElement = child;
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "bdr")) {
                    this.borderElement = child;
                    // bdr is parsed into a BorderProperties object that this instance owns and
                    // release frees.
                    this.border = new BorderProperties(pathPattern, child);
                    this.border.parse();
                }
                else if (((PathPattern)child).matchesPath(pathPattern, "rStyle")) {
                    child.readAttribute(pathPattern, "val", cellResult);
                    // rStyle's value is kept but not its element; setStyleId finds the child again
                    // by name.
                    this.rStyle = cellResult.detachAsText();
                }
            }
            if(cellResult != null) cellResult.free();
        }
    }

    /**
     * Reads the same field and element as isSmallCaps.
     */
    public boolean isSmallCapsResolved(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(smallCapsElement != null);
        return smallCaps;
    }

    public boolean isMinorTheme() { return this.minorTheme; }
    public boolean isVanish(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(this.vanishElement != null);
        return this.vanish;
    }

    /**
     * Creates the run's rPr lazily on the first write, so an unformatted run has none. Setters
     * that only remove a child can skip this, because their cached element exists only once parent
     * does.
     */
    @Override
    public void onBeforeSet() { if (this.parent == null) {
            MutableString pathPattern = this.getValue();
            this.parent = this.parent2.element.addChild(pathPattern, "rPr", false, 0);
        }
    }

    /**
     * Returns the held BorderProperties itself, not a copy; it stays owned by this instance.
     */
    public BorderProperties getBorder(BoolHolder defaultResult) {
        if (defaultResult != null) defaultResult.set(this.borderElement != null);
        return this.border;
    }

    public boolean isMajorTheme() { return this.majorTheme; }

    /**
     * Frees only the owned strings and border; the cached elements belong to the element tree and
     * are left in place.
     */
    @Override
    public void release() {
        if (this.fontName != null) { this.fontName.free(); this.fontName = null; }
        if (this.underlineStyle != null) { this.underlineStyle.free(); this.underlineStyle = null; }
        if (this.colorValue != null) { this.colorValue.free(); this.colorValue = null; }
        if (this.highlightValue != null) { this.highlightValue.free(); this.highlightValue = null; }
        if (this.underlineColor != null) { this.underlineColor.free(); this.underlineColor = null; }
        if (this.vertAlignValue != null) { this.vertAlignValue.free(); this.vertAlignValue = null; }
        if (this.border != null) { this.border.free(); this.border = null; }
        if (this.rStyle != null) { this.rStyle.free(); this.rStyle = null; }
    }

    /**
     * Switches rFonts to the minor theme: clears the literal name and its ascii and hAnsi
     * attributes, then writes minorHAnsi to both theme attributes, the reverse of what setFontName
     * does.
     */
    public void setMinorTheme() {
        if (this.fontName != null) { this.fontName.free(); this.fontName = null; }
        this.minorTheme = true; this.majorTheme = false;
        MutableString pathPattern = this.getValue();
        if (this.fontsElement == null) {
            onBeforeSet();
            this.fontsElement = this.parent.addChild(pathPattern, "rFonts", false);
        }
        this.fontsElement.removeAttribute2(pathPattern, "ascii");
        this.fontsElement.removeAttribute2(pathPattern, "hAnsi");
        MutableString fontName = new MutableString("minorHAnsi");
        this.fontsElement.setAttribute(pathPattern, "asciiTheme", fontName);
        this.fontsElement.setAttribute(pathPattern, "hAnsiTheme", fontName);
    }

    /**
     * Same steps as setMinorTheme, with majorHAnsi and the major flag.
     */
    public void setMajorTheme() {
        if (this.fontName != null) {
            this.fontName.free(); this.fontName = null;
        }
        this.minorTheme = false; this.majorTheme = true;
        MutableString pathPattern = this.getValue();
        if (this.fontsElement == null) {
            onBeforeSet();
            this.fontsElement = this.parent.addChild(pathPattern, "rFonts", false);
        }
        this.fontsElement.removeAttribute2(pathPattern, "ascii");
        this.fontsElement.removeAttribute2(pathPattern, "hAnsi");
        MutableString fontName = new MutableString("majorHAnsi");
        this.fontsElement.setAttribute(pathPattern, "asciiTheme", fontName);
        this.fontsElement.setAttribute(pathPattern, "hAnsiTheme", fontName);
    }

    /**
     * Removes the character style only when it is FootnoteReference or EndnoteReference; any other
     * style is kept, but onBeforeSet runs either way.
     */
    public void clearFootnoteStyle() {
        this.onBeforeSet();
        if (ArchiveCodec.equalsText(this.rStyle, "FootnoteReference") || ArchiveCodec.equalsText(this.rStyle, "EndnoteReference"))
            this.setStyleId((MutableString) null);
    }
}
