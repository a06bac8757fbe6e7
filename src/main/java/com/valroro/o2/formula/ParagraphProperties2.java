/*
 * Extends ParaStyle with list-level data: number format, level text, alignment, run properties for
 * the label, picture bullet, start and restart values, indents and a legal flag. Four setters
 * (alignment, keepLines, indent2, tabs) also raise bits 8, 16, 32 and 64 in flagBits; the other
 * setters just store. equalsStyle compares the style-level subset, and isEqualTo adds the numeric
 * list fields. Numbering and level text are copied when set, the picture bullet is retained, and
 * releaseChildren releases all three.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ParagraphProperties2 extends ParaStyle {
    @Override
    public AnimationTypes.ListType getBulletType() {
        // Any format other than none and bullet maps to numbered, including the _dlt_undefined a
        // new instance starts with.
        AnimationTypes.ListType bType = AnimationTypes.ListType._pls_none;
        AnimationTypes.NumberFormat2 parType = this.getListType();
        if (parType == AnimationTypes.NumberFormat2._dlt_none) {
            bType = AnimationTypes.ListType._pls_none;
        } else if (parType == AnimationTypes.NumberFormat2._dlt_bullet) {
            bType = AnimationTypes.ListType._pls_bulleted;
        } else {
            bType = AnimationTypes.ListType._pls_numbered;
        }
        return bType;
    }

    @Override
    public boolean equalsStyle(ParaStyle p) {
        // The cast is unconditional, so p must be a ParagraphProperties2. Each check runs only
        // while the earlier ones held. Numbering counts as equal when both sides are null or
        // sameAs agrees. Start value, restart level, numbering id, indents, legal and picture
        // bullet are not compared here.
        boolean eq = super.equalsStyle(p);
        ParagraphProperties2 ma = (ParagraphProperties2) p;
        if (eq) {
            eq = this.listType == ma.listType;
        }
        if (eq) {
            eq = ArchiveCodec.isEqualValue(this.border, ma.border);
        }
        if (eq) {
            eq = this.alignment == ma.alignment;
        }
        if (eq) {
            eq = this.keepLines == ma.keepLines;
        }
        if (eq) {
            eq = this.indent2 == ma.indent2;
        }
        if (eq) {
            eq = this.tabs == ma.tabs;
        }
        if (eq) {
            eq = (this.numbering != null ? 1 : 0) == (ma.numbering != null ? 1 : 0);
        }
        if (eq && this.numbering != null) {
            eq = this.numbering.sameAs(ma.numbering);
        }
        return eq;
    }

    @Override
    public void copyTo(ParaStyle p) {
        // Plain fields are copied by value. The level text goes through
        // ArchiveCodec.copyOrDefault, and the picture bullet through setPictureBullet, so the
        // target retains it.
        super.copyTo(p);
        ParagraphProperties2 ama = (ParagraphProperties2) p;
        ama.listType = this.listType;
        ama.border = ArchiveCodec.copyOrDefault(this.border, false, Constants.TriState._invalid_bool);
        ama.alignment = this.alignment;
        ama.keepLines = this.keepLines;
        ama.indent2 = this.indent2;
        ama.tabs = this.tabs;
        ama.startValue = this.startValue;
        ama.restartLevel = this.restartLevel;
        ama.numberingId = this.numberingId;
        ama.leftIndent = this.leftIndent;
        ama.firstLineIndent = this.firstLineIndent;
        ama.legal = this.legal;
        ama.setPictureBullet(this.pictureBullet);
        // With no numbering here, the target's numbering is released and cleared.
        if (this.numbering != null) {
            ama.numbering = (CharacterProps) this.numbering.duplicate();
            // setInner(null) is applied to the duplicate only; this object's numbering is left
            // unchanged.
            ama.numbering.setInner((BaseValue) null);
        } else if (ama.numbering != null) {
            ama.numbering.release();
            ama.numbering = null;
        }
    }

    public void setKeepLines(boolean val) {
        this.flagBits |= 16;
        this.keepLines = val;
    }

    @Override
    public CharacterProps applyTo(CharacterProps run) {
        // Always returns a new CharacterProps and leaves run untouched. Numbering is layered onto a
        // duplicate of run, or duplicated alone when run is null.
        CharacterProps run2;
        if (run != null) {
            run2 = (CharacterProps) run.duplicate();
            if (this.numbering != null) {
                run2.applyStyle(this.numbering, false);
            }
        } else if (this.numbering != null) {
            run2 = (CharacterProps) this.numbering.duplicate();
        } else {
            run2 = new CharacterProps();
        }
        // Underline is forced off unless numbering exists with an underline style other than none.
        // Example: an underlined run with null numbering comes back not underlined, while any
        // other numbering underline keeps what applyStyle produced.
        if (this.numbering == null || this.numbering.getUnderlineValue() == AnimationTypes.UnderlineStyle._dus_none) {
            run2.setUnderlineType(AnimationTypes.UnderlineStyle._dus_none);
        }
        return run2;
    }

    public void setNumbering(CharacterProps nParagraphProperties) {
        BaseValue bnp = null;
        // Passing the instance already held does nothing. Otherwise the old value is released and
        // a copy of the new one (or null) is kept, so the caller keeps ownership of its argument.
        if (nParagraphProperties != this.numbering) {
            if (this.numbering != null) {
                this.numbering.release();
                this.numbering = null;
            }
            if (nParagraphProperties != null) {
                bnp = nParagraphProperties.copy();
            }
            this.numbering = (CharacterProps) bnp;
        }
    }

    public void setIndent2(int val) {
        this.flagBits |= 32;
        this.indent2 = val;
    }

    @Override
    public void releaseChildren() {
        if (this.border != null) {
            this.border.release();
            this.border = null;
        }
        if (this.numbering != null) {
            this.numbering.release();
            this.numbering = null;
        }
        if (this.pictureBullet != null) {
            this.pictureBullet.release();
            this.pictureBullet = null;
        }
    }

    @Override
    public ParaStyle createEmpty() {
        return new ParagraphProperties2();
    }

    @Override
    public boolean isCompatible(ParaStyle p) {
        // Only the list type decides; an instance of any other ParaStyle class is never
        // compatible.
        boolean ok = false;
        if (p instanceof ParagraphProperties2) {
            ParagraphProperties2 pma = (ParagraphProperties2) p;
            ok = this.listType == pma.listType;
        }
        return ok;
    }

    public void setAlignment(AnimationTypes.Alignment align) {
        this.flagBits |= 8;
        this.alignment = align;
    }

    public void setTabs(LayoutEnums.TabType tabs) {
        this.flagBits |= 64;
        this.tabs = tabs;
    }

    /** The character after the level's number (w:suff), kept as the tab type of the same name. */
    public void setSuffix(LayoutEnums.TrailingCharacter suffix) {
        // Enum.valueOf throws IllegalArgumentException when TabType has no constant with suffix's
        // name, and a null suffix fails on name().
        setTabs(LayoutEnums.TabType.valueOf(suffix.name()));
    }

    /** The picture the level uses as its bullet (w:lvlPicBulletId); it is retained. */
    public void setPictureBullet(BulletPicture picture) {
        // Unlike setNumbering, the picture is retained rather than copied, so this object and the
        // caller share one instance.
        if (picture != this.pictureBullet) {
            if (this.pictureBullet != null) {
                this.pictureBullet.release();
            }
            this.pictureBullet = picture != null ? (BulletPicture) picture.retain() : null;
        }
    }

    public AnimationTypes.NumberFormat2 getListType() {
        return this.listType;
    }

    @Override
    public AnimationTypes.Alignment getAlignment() {
        return this.alignment;
    }

    @Override
    public LayoutEnums.TabType getTabType() {
        return this.tabs;
    }

    @Override
    public int getHeadingLevel() {
        // The heading level is the value setIndent2 stores.
        return this.indent2;
    }

    public void setListType(AnimationTypes.NumberFormat2 nType) {
        this.listType = nType;
    }

    public void setBorder(MutableString b) {
        BaseValue b1 = null;
        if (b != this.border) {
            if (this.border != null) {
                this.border.release();
                this.border = null;
            }
            if (b != null) {
                b1 = b.copy();
            }
            this.border = (MutableString) b1;
        }
    }

    @Override
    public boolean isBulletedStyle() {
        // The bulleted flag is the keepLines value setKeepLines stores.
        return this.keepLines;
    }

    @Override
    public MutableString getBulletFont() {
        // The bullet font is the same string held as level text by setBorder.
        return this.border;
    }

    // List-level accessors. The level text is held in border (DocumentBuilder stores it through
    // setBorder), the level's run properties in numbering and the tab stops in ParaStyle's
    // fontProps series.
    public int getStartValue() {
        return this.startValue;
    }

    public void setStartValue(int val) {
        this.startValue = val;
    }

    public int getRestartLevel() {
        return this.restartLevel;
    }

    public void setNumberingId(int val) {
        this.numberingId = val;
    }

    public MutableString getLevelText() {
        return this.border;
    }

    public void setLevelText(MutableString text) {
        setBorder(text);
    }

    public void setNumberFormat(AnimationTypes.NumberFormat2 nType) {
        setListType(nType);
    }

    public void setCharStyle(CharacterProps props) {
        setNumbering(props);
    }

    /**
     * Returns a new CharacterProps the caller releases: run with the level's run properties
     * layered on, as applyTo builds it.
     */
    public CharacterProps getRunProperties(CharacterProps run) {
        return applyTo(run);
    }

    /** Left indent of the level, in inches. */
    public void setIndent(double val) {
        this.leftIndent = val;
    }

    public double getLeftIndent() {
        return this.leftIndent;
    }

    /** First-line indent in inches; negative for a hanging indent. */
    public void setFirstLineIndent(double val) {
        this.firstLineIndent = val;
    }

    public double getHanging() {
        return this.firstLineIndent;
    }

    public boolean isLegal() {
        return this.legal;
    }

    /** Legal numbering (LVLF fLegal): the level's number is shown in Arabic numerals. */
    public void setLegal(boolean val) {
        this.legal = val;
    }

    public NumericSeries2 getTabs() {
        return getFontProps();
    }

    public NumericSeries2 ensureTabs() {
        return ensureFontProps();
    }

    public boolean isEqualTo(ParagraphProperties2 other) {
        // Adds the numeric list fields to equalsStyle's checks. Indents are doubles compared with
        // ==, so they must match exactly; for example, 0.5 and 0.5000001 differ.
        boolean eq = equalsStyle(other);
        if (eq) {
            eq = this.startValue == other.startValue && this.restartLevel == other.restartLevel
                    && this.numberingId == other.numberingId && this.leftIndent == other.leftIndent
                    && this.firstLineIndent == other.firstLineIndent && this.legal == other.legal;
        }
        return eq;
    }

    public ParagraphProperties2() {
        // Starts as an undefined list format, left aligned, with tab type _ns_tab, heading level 0
        // and no text or numbering.
        this.listType = AnimationTypes.NumberFormat2._dlt_undefined;
        this.border = null;
        this.numbering = null;
        this.alignment = AnimationTypes.Alignment._na_left;
        this.keepLines = false;
        this.indent2 = 0;
        this.tabs = LayoutEnums.TabType._ns_tab;
    }

    public AnimationTypes.NumberFormat2 listType = AnimationTypes.NumberFormat2._dlt_undefined;
    public MutableString border = null;
    public CharacterProps numbering = null;
    public AnimationTypes.Alignment alignment = AnimationTypes.Alignment._na_left;
    public boolean keepLines = false;
    public int indent2 = 0;
    public LayoutEnums.TabType tabs = LayoutEnums.TabType._ns_tab;
    public int startValue = 0;
    public int restartLevel = 0;
    public int numberingId = 0;
    public double leftIndent = 0.0;
    public double firstLineIndent = 0.0;
    public boolean legal = false;
    public BulletPicture pictureBullet = null;
}
