/*
 * Keeps the six parts of a cell format (number format, alignment, font, border, fill and
 * protection), each either as a plain copy or as an editable object, and turns them into one
 * CellFormat7 on demand. setFormat loads plain copies from an existing CellFormat7. The set
 * methods replace one plain part. The getEditable methods turn a plain part into its editable form
 * and release the plain one. The getters read whichever form is held, and matches compares those
 * forms against another CellFormat7. buildFormat caches the CellFormat7 it makes, and each set
 * method drops that cache so the next build reflects the change.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Holds each part of a cell format either as a plain copy or as an editable
 * object; asking for the editable form releases the plain copy.
 */
class CellFormat2 extends BaseValue {

    /**
     * The CellFormat7 last made by buildFormat. It is returned again until a set method,
     * clearRecord, setFormat or dispose releases it and sets it to null.
     */
    protected CellFormat7 cachedFormat = null;
    /**
     * Plain forms of the parts. setFormat fills them with new objects built from the source, and a
     * getEditable method releases and nulls its plain field when it builds the editable one.
     */
    protected FormatSpec numberFormat = null;
    protected AlignmentImport alignment = null;
    protected FontFormat font = null;
    protected BorderImport border = null;
    protected FillFormat2 fill = null;
    protected FlagPair protection = null;
    /**
     * Each plain field pairs with an editable one: numberFormat/editableNumberFormat,
     * alignment/editableAlignment, font/editableFont, border/editableBorder, fill/editableFill and
     * protection/editableProtection. Setters and getEditable methods keep at most one of a pair set, and
     * each getter prefers the editable one.
     */
    protected FormatSpecEditor editableNumberFormat = null;
    protected AlignmentFormat editableAlignment = null;
    protected SeriesProperties editableFont = null;
    /**
     * getBorder returns it first, and getEditableBorder builds it from border.
     */
    protected BorderFormat editableBorder = null;
    protected FillFormat editableFill = null;
    protected PlainPattern editableProtection = null;
    /**
     * xfIndex and parentIndex are taken from the source CellFormat7 in setFormat and passed
     * unchanged into the CellFormat7 that buildFormat makes; no other method here changes them.
     */
    protected int xfIndex = 0;
    protected int parentIndex = 0;

    /**
     * Starts with every part empty, parentIndex -1 and xfIndex 0.
     */
    public CellFormat2() { setFormat((CellFormat7) null); }

    /**
     * Loads new objects for every part of parFmt, or empty parts with parentIndex -1 when parFmt
     * is null.
     */
    public CellFormat2( CellFormat7 parFmt ) { setFormat(parFmt); }

    /**
     * Returns the editable number format when one exists, else the plain one, else null. The held
     * object itself is returned, so changes made to it show in later calls.
     */
    public FormatSpec getNumberFormat() {
        return( editableNumberFormat != null ? editableNumberFormat : numberFormat );
    }

    /**
     * Stores a copy of v as the editable border and releases the plain border, so
     * getBorder then returns the copy. If v is the object already held, it is kept rather than
     * released.
     */
    public void setEditableBorder( BorderFormat v ) {
        // Passing the held editable border back in skips the release and copy, which would
        // otherwise release v before it is copied.
        if( v != this.editableBorder ) {
            if( this.editableBorder != null ) {
                this.editableBorder.release();
                this.editableBorder = null;
            }
            this.editableBorder = v == null ? null : (BorderFormat) v.copy();
        }
        if( this.border != null ) {
            this.border.release();
            this.border = null;
        }
        // Drops the cached CellFormat7 so the next buildFormat picks up the new border.
        clearRecord();
    }

    /**
     * Copies v into the plain alignment and releases any editable alignment, leaving only the
     * plain form; null clears the part. The copy is taken before the editable form is released, so
     * passing the editable object returned by getAlignment still works. Passing the held plain
     * object keeps it without copying.
     */
    public void setAlignment( AlignmentImport v ) {
        if( v != this.alignment ) {
            if( this.alignment != null ) {
                this.alignment.release();
                this.alignment = null;
            }
            this.alignment = v == null ? null : (AlignmentImport) v.copy();
        }
        if( this.editableAlignment != null ) {
            this.editableAlignment.release();
            this.editableAlignment = null;
        }
        clearRecord();
    }

    /**
     * Works like setAlignment. It is the reverse of setEditableBorder, which keeps the editable
     * border and releases the plain one.
     */
    public void setBorder( BorderImport v ) {
        if( v != this.border ) {
            if( this.border != null ) {
                this.border.release();
                this.border = null;
            }
            this.border = v == null ? null : (BorderImport) v.copy();
        }
        if( this.editableBorder != null ) {
            this.editableBorder.release();
            this.editableBorder = null;
        }
        clearRecord();
    }

    /**
     * Works like setAlignment for the fill. Null leaves both fill fields null, so getFill returns
     * null and buildFormat passes a null fill.
     */
    public void setFill( FillFormat2 v ) {
        if( v != this.fill ) {
            if( this.fill != null ) {
                this.fill.release();
                this.fill = null;
            }
            this.fill = v == null ? null : (FillFormat2) v.copy();
        }
        if( this.editableFill != null ) {
            this.editableFill.release();
            this.editableFill = null;
        }
        clearRecord();
    }

    /**
     * Works like setAlignment. Example: with editableFont held and font null, setFont(getFont())
     * copies the editable font into font, then releases the editable one, turning the part back
     * into a plain one.
     */
    public void setFont( FontFormat v ) {
        if( v != this.font ) {
            if( this.font != null ) {
                this.font.release();
                this.font = null;
            }
            this.font = v == null ? null : (FontFormat) v.copy();
        }
        if( this.editableFont != null ) {
            this.editableFont.release();
            this.editableFont = null;
        }
        clearRecord();
    }

    /**
     * Takes a fresh copy of each part of parFmt and drops every editable part. Each CellFormat7
     * getter maps to the field of the same name; matches uses the same mapping.
     */
    public void setFormat( CellFormat7 parFmt ) {
        // Kept so it can be released at the end, after the copies are taken. If parFmt is this
        // same cached object, it is still held while its parts are read.
        CellFormat7 oldFormat = this.cachedFormat;
        this.cachedFormat = null;
        // Releases all twelve part fields but does not null them. Both branches below and the
        // editable resets after them reassign every one.
        releaseParts();
        // With no parent, every part is empty and parentIndex is -1.
        if( parFmt == null ) {

            this.parentIndex = -1;
            this.numberFormat = null;
            this.alignment = null;
            this.font = null;
            this.border = null;
            this.fill = null;
            this.protection = null;
            this.xfIndex = 0;

        } else {

            this.parentIndex = parFmt.getParentIndex();

            // Each part gets a new object built from parFmt's part rather than sharing parFmt's
            // object.
            FormatSpec numFmt = parFmt.getNumberFormat();
            this.numberFormat = numFmt != null ? new FormatSpec(numFmt) : null;

            AlignmentImport align = parFmt.getAlignment();
            this.alignment = align != null ? new AlignmentImport(align) : null;

            FontFormat font = parFmt.getFont();
            this.font = font != null ? new FontFormat(font) : null;

            BorderImport border = parFmt.getBorder();
            this.border = border != null ? new BorderImport(border) : null;

            FillFormat2 fill = parFmt.getFill();
            this.fill = fill != null ? new FillFormat2(fill) : null;

            FlagPair protection = parFmt.getProtection();
            this.protection = protection != null ? new FlagPair(protection) : null;

            this.xfIndex = parFmt.getXfIndex();
        }

        // The editable parts were already released by releaseParts and are now cleared, so the
        // getters return the plain copies just taken.
        this.editableNumberFormat = null;
        this.editableAlignment = null;
        this.editableFont = null;
        this.editableBorder = null;
        this.editableFill = null;
        this.editableProtection = null;
        if( oldFormat != null ) oldFormat.release();
    }

    /**
     * Called only by setFormat, which must reassign every field afterwards because these fields
     * still point at released objects.
     */
    private void releaseParts() {
        if( this.numberFormat != null ) this.numberFormat.release();
        if( this.alignment != null ) this.alignment.release();
        if( this.font != null ) this.font.release();
        if( this.border != null ) this.border.release();
        if( this.fill != null ) this.fill.release();
        if( this.protection != null ) this.protection.release();
        if( this.editableNumberFormat != null ) this.editableNumberFormat.release();
        if( this.editableAlignment != null ) this.editableAlignment.release();
        if( this.editableFont != null ) this.editableFont.release();
        if( this.editableBorder != null ) this.editableBorder.release();
        if( this.editableFill != null ) this.editableFill.release();
        if( this.editableProtection != null ) this.editableProtection.release();
    }

    /**
     * Works like setAlignment. A later getEditableNumberFormat builds its editor from the copy
     * stored here.
     */
    public void setNumberFormat( FormatSpec v ) {
        if( v != this.numberFormat ) {
            if( this.numberFormat != null ) {
                this.numberFormat.release();
                this.numberFormat = null;
            }
            this.numberFormat = v == null ? null : (FormatSpec) v.copy();
        }
        if( this.editableNumberFormat != null ) {
            this.editableNumberFormat.release();
            this.editableNumberFormat = null;
        }
        clearRecord();
    }

    /**
     * Works like setAlignment for the protection part.
     */
    public void setProtection( FlagPair v ) {
        if( v != this.protection ) {
            if( this.protection != null ) {
                this.protection.release();
                this.protection = null;
            }
            this.protection = v == null ? null : (FlagPair) v.copy();
        }
        if( this.editableProtection != null ) {
            this.editableProtection.release();
            this.editableProtection = null;
        }
        clearRecord();
    }

    /**
     * On first call, builds the editor from the plain number format, or an empty editor when there
     * is none, then releases the plain one so only the editor remains. Later calls return the same
     * editor until a set method or setFormat releases it.
     */
    public FormatSpecEditor getEditableNumberFormat() {
        if( this.editableNumberFormat == null ) {
            this.editableNumberFormat = this.numberFormat != null ? new FormatSpecEditor(this.numberFormat)
                    : new FormatSpecEditor();
            if( this.numberFormat != null ) {
                this.numberFormat.release();
                this.numberFormat = null;
            }
        }
        return( this.editableNumberFormat );
    }

    /**
     * Compares part by part in the order number format, alignment, font, border, fill, protection,
     * using the getters so editable forms count. A part present on one side and absent on the
     * other is a mismatch, and both absent is a match. Once a part fails, the remaining blocks are
     * skipped and false is returned.
     */
    public boolean matches( CellFormat7 otherSrc ) {

        // Always overwritten by the number format test below.
        boolean isMatch = false;

        FormatSpec thisNum = getNumberFormat();
        FormatSpec otherNum = otherSrc.getNumberFormat();
        if( (thisNum != null) != (otherNum != null) ) isMatch = false;
        else if( thisNum != null ) isMatch = thisNum.sameFormatAs(otherNum);
        else isMatch = true;

        if( isMatch ) {
            AlignmentImport thisAlign = getAlignment();
            AlignmentImport otherAlign = otherSrc.getAlignment();
            if( ( ( thisAlign != null ) != ( otherAlign != null ) ) ) isMatch = false;
            else if( thisAlign != null ) isMatch = thisAlign.sameAs(otherAlign);
        }

        if( isMatch ) {
            FontFormat thisFont = getFont();
            FontFormat otherFont = otherSrc.getFont();
            if( ( ( thisFont != null ) != ( otherFont != null ) ) ) isMatch = false;
            else if( thisFont != null ) isMatch = thisFont.matches(otherFont);
        }

        if( isMatch ) {
            BorderImport thisBorder = getBorder();
            BorderImport otherBorder = otherSrc.getBorder();
            // A missing border counts as locked. Two locked borders match without further
            // comparison. Only when both are unlocked, and so both present, are they compared in
            // full.
            boolean thisLocked = thisBorder == null || thisBorder.isLocked();
            boolean otherLocked = otherBorder == null || otherBorder.isLocked();
            // Example: this border null and otherSrc's border locked gives true on both sides, so
            // the borders match without isSameAs being called.
            if( thisLocked != otherLocked ) isMatch = false;
            else if( thisLocked /* also otherLocked */ ) isMatch = true;
            else isMatch = thisBorder.isSameAs(otherBorder);
        }

        if( isMatch ) {
            FillFormat2 thisFill = getFill();
            FillFormat2 otherFill = otherSrc.getFill();
            if( ( ( thisFill != null ) != ( otherFill != null ) ) ) isMatch = false;
            else if( thisFill != null ) isMatch = thisFill.matches(otherFill);
        }

        if( isMatch ) {
            FlagPair thisProt = getProtection();
            FlagPair otherProt = otherSrc.getProtection();
            if( ( (thisProt != null ) != ( otherProt != null ) ) ) isMatch = false;
            else if( thisProt != null ) isMatch = thisProt.isSameAs(otherProt);
        }

        return( isMatch );
    }

    public AlignmentImport getAlignment() {
        return( editableAlignment != null ? editableAlignment : alignment );
    }

    /**
     * Same conversion as getEditableNumberFormat: an AlignmentFormat built from the plain
     * alignment, or an empty one, replaces it.
     */
    public AlignmentFormat getEditableAlignment() {

        if( this.editableAlignment == null ) {
            this.editableAlignment = this.alignment != null
                    ? new AlignmentFormat(this.alignment)
                    : new AlignmentFormat();
            if( this.alignment != null ) {
                this.alignment.release();
                this.alignment = null;
            }
        }
        return( this.editableAlignment );
    }

    public FontFormat getFont() {
        return( this.editableFont != null ? this.editableFont : this.font );
    }

    /**
     * Builds a SeriesProperties as the editable font from the plain font, or an empty one, and
     * releases the plain font. getFont returns it afterwards.
     */
    public SeriesProperties getEditableFont() {

        if( this.editableFont == null ) {
            this.editableFont = this.font != null ? new SeriesProperties(this.font)
                    : new SeriesProperties();
            if( this.font != null ) {
                this.font.release();
                this.font = null;
            }
        }
        return( this.editableFont );
    }

    public BorderImport getBorder() {
        return( this.editableBorder != null ? this.editableBorder : this.border );
    }

    /**
     * Repeated calls return the same BorderFormat until setBorder, setFormat or dispose releases
     * it.
     */
    public BorderFormat getEditableBorder() {

        if( this.editableBorder == null ) {
            this.editableBorder = this.border != null ? new BorderFormat(this.border)
                    : new BorderFormat();
            if( this.border != null ) {
                this.border.release();
                this.border = null;
            }
        }
        return( this.editableBorder );
    }

    public FillFormat2 getFill() {
        return( this.editableFill != null ? this.editableFill : this.fill );
    }

    /**
     * After this call getFill returns the FillFormat, so edits to it show in matches and in a
     * build made after the cache is dropped.
     */
    public FillFormat getEditableFill() {

        if( this.editableFill == null ) {
            this.editableFill = this.fill != null ? new FillFormat(this.fill)
                    : new FillFormat();
            if( this.fill != null ) {
                this.fill.release();
                this.fill = null;
            }
        }
        return( this.editableFill );
    }

    /**
     * Releases the cache and all twelve part fields and nulls each one. xfIndex and parentIndex
     * are left as they are.
     */
    @Override
    public void dispose() {

        if( this.cachedFormat != null ) {
            this.cachedFormat.release();
            this.cachedFormat = null;
        }

        if( this.numberFormat != null ) {
            this.numberFormat.release();
            this.numberFormat = null;
        }

        if( this.alignment != null ) {
            this.alignment.release();
            this.alignment = null;
        }

        if( this.font != null ) {
            this.font.release();
            this.font = null;
        }

        if( this.border != null ) {
            this.border.release();
            this.border = null;
        }

        if( this.fill != null ) {
            this.fill.release();
            this.fill = null;
        }

        if( this.protection != null ) {
            this.protection.release();
            this.protection = null;
        }

        if( this.editableNumberFormat != null ) {
            this.editableNumberFormat.release();
            this.editableNumberFormat = null;
        }

        if( this.editableAlignment != null ) {
            this.editableAlignment.release();
            this.editableAlignment = null;
        }

        if( this.editableFont != null ) {
            this.editableFont.release();
            this.editableFont = null;
        }

        if( this.editableBorder != null ) {
            this.editableBorder.release();
            this.editableBorder = null;
        }

        if( this.editableFill != null ) {
            this.editableFill.release();
            this.editableFill = null;
        }

        if( this.editableProtection != null ) {
            this.editableProtection.release();
            this.editableProtection = null;
        }
    }

    public FlagPair getProtection() {
        return( this.editableProtection != null ? this.editableProtection : this.protection );
    }

    /**
     * Builds once and caches. Each part comes from a copy of the plain field, or, when only the
     * editable form is held, from a plain object built from it, so the CellFormat7 holds plain
     * types. The same object is returned on each call until the cache is dropped.
     */
    public CellFormat7 buildFormat() {

        if( this.cachedFormat == null ) {

            FormatSpec nmf = this.numberFormat != null ? (FormatSpec) this.numberFormat.copy()
                    : this.editableNumberFormat != null ? new FormatSpec(this.editableNumberFormat)
                    : null;

            AlignmentImport aln = this.alignment != null ? (AlignmentImport) this.alignment.copy()
                    : this.editableAlignment != null ? new AlignmentImport(this.editableAlignment)
                    : null;

            FontFormat fnt = this.font != null ? (FontFormat) this.font.copy()
                    : this.editableFont != null ? new FontFormat(this.editableFont)
                    : null;

            BorderImport brd = this.border != null ? (BorderImport) this.border.copy()
                    : this.editableBorder != null ? new BorderImport(this.editableBorder)
                    : null;

            FillFormat2 fil = this.fill != null ? (FillFormat2) this.fill.copy()
                    : this.editableFill != null ? new FillFormat2(this.editableFill)
                    : null;

            FlagPair prt = this.protection != null ? (FlagPair) this.protection.copy()
                    : this.editableProtection != null ? new FlagPair(this.editableProtection)
                    : null;

            // For an object made by the no-argument constructor, this passes parentIndex -1 and
            // xfIndex 0.
            this.cachedFormat = new CellFormat7(this.parentIndex, nmf, aln, fnt, brd, fil, prt, this.xfIndex);
        }
        return( this.cachedFormat );
    }

    /**
     * Releases and nulls the cached CellFormat7; the next buildFormat makes a new one from the
     * current parts. Each set method calls it.
     */
    public void clearRecord() {

        if( this.cachedFormat != null ) {
            this.cachedFormat.release();
            this.cachedFormat = null;
        }
    }
}
