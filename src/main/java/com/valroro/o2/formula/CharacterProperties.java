/*
 * Holds character flags (bold, italic, underline, strike, small caps, all caps, hidden, kerning)
 * and optional border and frame records. Each one has a bit in dirtyMask that its setter raises.
 * The write* tests report a value only when its bit is set, so StyledNode's deep lookups can fall
 * through to inherited styles for unset flags. copyTo and copyFrom key off the same mask. writeTo,
 * readFrom, getLength and readNested share one byte layout and must change together. The nested
 * CellBorders and FrameInfo objects are owned here and released by releaseChildren and dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;

public class CharacterProperties extends StyledNode {
    @Override
    public CellBorders getBorderInfo() {
        return this.borderInfo;
    }

    @Override
    public FrameInfo getFrameInfo() {
        return this.frameInfo;
    }

    @Override
    public void copyTo(FlaggedExpression p) {
        // p must be a CharacterProperties, since the cast below is unconditional. The mask is
        // copied as is, then only the fields whose bit is set, so unset fields on p keep their own
        // values. Border and frame are deep-copied through copyBorders and copyFrame rather than
        // shared.
        super.copyTo(p);
        CharacterProperties crp = (CharacterProperties) p;
        crp.dirtyMask = this.dirtyMask;
        if ((this.dirtyMask & 1) != 0) {
            crp.bold = this.bold;
        }
        if ((this.dirtyMask & 2) != 0) {
            crp.italic = this.italic;
        }
        if ((this.dirtyMask & 4) != 0) {
            crp.underline = this.underline;
        }
        if ((this.dirtyMask & 8) != 0) {
            crp.strike = this.strike;
        }
        if ((this.dirtyMask & 16) != 0) {
            crp.smallCaps = this.smallCaps;
        }
        if ((this.dirtyMask & 32) != 0) {
            crp.allCaps = this.allCaps;
        }
        if ((this.dirtyMask & 64) != 0) {
            crp.hidden = this.hidden;
        }
        if ((this.dirtyMask & 128) != 0) {
            crp.kerning = this.kerning;
        }
        if ((this.dirtyMask & 256) != 0) {
            crp.borderInfo = this.borderInfo.copyBorders();
        }
        if ((this.dirtyMask & 512) != 0) {
            crp.frameInfo = this.frameInfo.copyFrame();
        }
    }

    @Override
    public BulletProps createNumbering() {
        return new ListFormat(this);
    }

    @Override
    public Paragraph3 newInstance() {
        return new CharacterProperties();
    }

    @Override
    public void copyFrom(Paragraph3 p, boolean value) {
        // Bold follows the source only when the source's bold bit is set. Otherwise, with value
        // true, bold and its bit are cleared here, and with value false the current bold is kept.
        // Left and right are copied whatever the mask. The outline-level reset below runs for any
        // p, not only CharacterProperties.
        super.copyFrom(p, value);
        if (p instanceof CharacterProperties) {
            CharacterProperties crp = (CharacterProperties) p;
            if ((crp.getDirtyMask() & 1) != 0) {
                this.setBold(crp.isBold());
            } else if (value) {
                this.clearBold();
            }
            this.setLeft(p.getLeft());
            this.setRight(p.getRight());
        }
        if (this.getListType() == AnimationTypes.ListType._pls_none) {
            this.setOutlineLevel(0);
        }
    }

    @Override
    public boolean sameListAs(Paragraph3 par) {
        // True only when both nodes have numbering, both numberings are ListFormat, and both carry
        // non-null levels that sameFormat accepts; any missing piece gives false.
        boolean matches = false;
        if (this.hasNumbering() && par.hasNumbering()) {
            BulletProps b1 = this.getNumbering();
            BulletProps b2 = par.getNumbering();
            if ((b1 instanceof ListFormat) && (b2 instanceof ListFormat)) {
                ListLevels defInfo1 = ((ListFormat) b1).getLevels();
                ListLevels defInfo2 = ((ListFormat) b2).getLevels();
                if (defInfo1 != null && defInfo2 != null) {
                    matches = defInfo1.sameFormat(defInfo2);
                }
            }
        }
        return matches;
    }

    public void setBorderInfo(CellBorders info) {
        // Marks the border as set (bit 256) even when info is null, and stores info as given
        // without copying it.
        this.dirtyMask |= (char) 256;
        this.borderInfo = info;
    }

    public void setFrameInfo(FrameInfo info) {
        // Marks the frame as set (bit 512) and stores info as given, without copying it.
        this.dirtyMask |= (char) 512;
        this.frameInfo = info;
    }

    @Override
    public void setListStyle(AnimationTypes.ListType listType) {
        // resolveFlag(true) returns the earlier setting, which is restored at the end. The list
        // type goes onto a default style, which is then applied over a cursor on the reference
        // cell; both temporaries are released before the flag is restored.
        boolean rFull = this.resolveFlag(true);
        TextCursor range = this.getRefCell().createCursor();
        DocumentEditor2 textMain = this.getEditor();
        Paragraph3 style = textMain.getDefaultStyle();
        style.applyListStyle(listType);
        textMain.applyStyleToRange(range, range, style);
        if (style != null) {
            style.release();
        }
        if (range != null) {
            range.release();
        }
        this.resolveFlag(rFull);
    }

    @Override
    public boolean writeBold(BoolHolder result) {
        // Reports whether bold is explicitly set (bit 1) and, when it is and result is non-null,
        // stores the value there. Passing null just tests the bit. A false return lets
        // StyledNode.writeBoldDeep go on to inherited styles.
        boolean written = false;
        if ((this.dirtyMask & 1) != 0) {
            if (result != null) {
                result.set(this.bold);
            }
            written = true;
        }
        return written;
    }

    @Override
    public boolean writeItalic(BoolHolder result) {
        // Same pattern as writeBold, for italic (bit 2).
        boolean written = false;
        if ((this.dirtyMask & 2) != 0) {
            if (result != null) {
                result.set(this.italic);
            }
            written = true;
        }
        return written;
    }

    @Override
    public boolean writeUnderline(BoolHolder result) {
        // Same pattern as writeBold, for underline (bit 4).
        boolean written = false;
        if ((this.dirtyMask & 4) != 0) {
            if (result != null) {
                result.set(this.underline);
            }
            written = true;
        }
        return written;
    }

    @Override
    public boolean writeStrike(BoolHolder result) {
        // Same pattern as writeBold, for strike (bit 8).
        boolean written = false;
        if ((this.dirtyMask & 8) != 0) {
            if (result != null) {
                result.set(this.strike);
            }
            written = true;
        }
        return written;
    }

    @Override
    public boolean writeKerning(BoolHolder result) {
        // Same pattern as writeBold, for kerning (bit 128).
        boolean written = false;
        if ((this.dirtyMask & 128) != 0) {
            if (result != null) {
                result.set(this.kerning);
            }
            written = true;
        }
        return written;
    }

    @Override
    public void releaseChildren() {
        // Releases and nulls the owned records; bits 256 and 512 in the mask stay as they were.
        if (this.borderInfo != null) {
            this.borderInfo.release();
            this.borderInfo = null;
        }
        if (this.frameInfo != null) {
            this.frameInfo.release();
            this.frameInfo = null;
        }
    }

    @Override
    public void writeTo(byte[] src, ByteBuf buf, OwnedDirtyFlag result) {
        // The layout is a marker byte (always 1 here), the base-class data, the 16-bit mask low
        // byte first, and seven flag bytes. Then come a border presence byte with the border
        // record, and a frame presence byte with the frame record. Example: a mask of 0x0301 is
        // written as 0x01 then 0x03.
        src[buf.getPosition()] = (byte) 1;
        if (buf != null) {
            buf.setPosition(buf.getPosition() + 1);
        }
        super.writeTo(src, buf, result);
        // super.writeTo advances buf past the base-class data, so ixu is taken only after it
        // returns.
        int ixu = buf.getPosition();
        src[ixu + 0] = (byte) (this.dirtyMask & (char) 255);
        src[ixu + 1] = (byte) ((this.dirtyMask & (char) 0xFF00) >>> 8);
        ixu += 2;
        src[ixu++] = (byte) (this.bold ? 1 : 0);
        src[ixu++] = (byte) (this.italic ? 1 : 0);
        src[ixu++] = (byte) (this.underline ? 1 : 0);
        src[ixu++] = (byte) (this.strike ? 1 : 0);
        src[ixu++] = (byte) (this.allCaps ? 1 : 0);
        src[ixu++] = (byte) (this.hidden ? 1 : 0);
        src[ixu++] = (byte) (this.kerning ? 1 : 0);
        // The presence byte comes before the record so readFrom knows whether a CellBorders
        // follows. The nested writer advances buf, and ixu resumes from there.
        src[ixu++] = (byte) ((this.borderInfo != null) ? 1 : 0);
        if (this.borderInfo != null) {
            buf.setPosition(ixu);
            this.borderInfo.writeTo(src, buf, result);
            ixu = buf.getPosition();
        }
        src[ixu++] = (byte) ((this.frameInfo == null) ? 0 : 1);
        if (this.frameInfo != null) {
            buf.setPosition(ixu);
            this.frameInfo.writeTo(src, buf, result);
            ixu = buf.getPosition();
        }
        if (buf != null) {
            // Leaves buf just past the last byte written, the same count getLength returns.
            buf.setPosition(ixu);
        }
    }

    @Override
    public void readFrom(byte[] src, ByteBuf buf, OwnedDirtyFlag result) {
        // Mirrors writeTo. The marker byte is read before the base-class data; when it is 0, the
        // rest goes to CheckboxControl.skipPayload and none of this object's fields change.
        boolean is_def = src[buf.getPosition()] != (byte) 0;
        if (buf != null) {
            buf.setPosition(buf.getPosition() + 1);
        }
        super.readFrom(src, buf, result);
        if (!is_def) {
            CheckboxControl.skipPayload(src, buf, result);
            return;
        }
        int ixu = buf.getPosition();
        // Rebuilds the mask low byte first. Masking with 255 and 65280 drops the sign extension of
        // Java bytes. Example: bytes 0x01 and 0x83 give 1 + 0x8300 = 0x8301.
        this.dirtyMask = (char) ((src[ixu + 0] & 255) + (src[ixu + 1] << 8 & 65280));
        ixu += 2;
        this.bold = src[ixu++] != (byte) 0;
        this.italic = src[ixu++] != (byte) 0;
        this.underline = src[ixu++] != (byte) 0;
        this.strike = src[ixu++] != (byte) 0;
        this.allCaps = src[ixu++] != (byte) 0;
        this.hidden = src[ixu++] != (byte) 0;
        this.kerning = src[ixu++] != (byte) 0;
        boolean hasColor = src[ixu++] != (byte) 0;
        if (hasColor) {
            // An existing borderInfo is filled in place and a new one is made only when none is
            // held. When the presence byte is 0, any border already held is left as it is.
            if (this.borderInfo == null) {
                this.borderInfo = new CellBorders();
            }
            buf.setPosition(ixu);
            this.borderInfo.readFrom(src, buf, result);
            ixu = buf.getPosition();
        }
        boolean hasSpacing = src[ixu++] != (byte) 0;
        if (hasSpacing) {
            // Same reuse rule as the border above, for the frame record.
            if (this.frameInfo == null) {
                this.frameInfo = new FrameInfo();
            }
            buf.setPosition(ixu);
            this.frameInfo.readFrom(src, buf, result);
            ixu = buf.getPosition();
        }
        if (buf != null) {
            buf.setPosition(ixu);
        }
    }

    public char getDirtyMask() {
        return this.dirtyMask;
    }

    public void resetDefaults() {
        // Clears the mask and drops the border and frame references without releasing them, so
        // owners release first, as dispose does. Because the constructors call init, a new
        // instance starts with smallCaps and kerning true and every other flag false.
        this.dirtyMask = 0;
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strike = false;
        this.smallCaps = true;
        this.allCaps = false;
        this.hidden = false;
        this.kerning = true;
        this.borderInfo = null;
        this.frameInfo = null;
    }

    @Override
    public int getLength(OwnedDirtyFlag result) {
        // Counts the bytes writeTo emits: 1 marker, the base length, 2 mask bytes, then eight
        // single bytes (seven flags plus the border presence byte). After those come the border
        // size, 1 frame presence byte and the frame size. Example: base length 10 with no records
        // gives 1 + 10 + 2 + 8 + 1 = 22.
        int lg = 1;
        lg += super.getLength(result);
        lg += 2;
        ++lg;
        ++lg;
        ++lg;
        ++lg;
        ++lg;
        ++lg;
        ++lg;
        ++lg;
        if (this.borderInfo != null) {
            lg += this.borderInfo.getRecordSize();
        }
        ++lg;
        if (this.frameInfo != null) {
            lg += this.frameInfo.getSerializedSize();
        }
        return lg;
    }

    public void init() {
        this.resetDefaults();
    }

    /**
     * Bits: 1 bold, 2 italic, 4 underline, 8 strike, 16 smallCaps, 32 allCaps, 64 hidden, 128
     * kerning, 256 border, 512 frame. The mask is stored in a char, so it fits the two serialized
     * bytes.
     */
    protected char dirtyMask = 0;
    protected boolean bold = false;
    protected boolean italic = false;
    protected boolean underline = false;
    protected boolean strike = false;
    protected boolean smallCaps = false;
    protected boolean allCaps = false;
    protected boolean hidden = false;
    protected boolean kerning = true;
    protected CellBorders borderInfo = null;
    protected FrameInfo frameInfo = null;

    public CharacterProperties() {
        this.init();
    }

    public CharacterProperties(BaseValue ext) {
        super(ext);
        this.init();
    }

    // Reads past the nested border and frame records without keeping them.
    public static void readNested(byte[] stream, ByteBuf buf, OwnedDirtyFlag result) {
        // Expects buf to sit on the mask bytes. Two mask bytes plus seven flag bytes put ixu on
        // the border presence byte, matching writeTo's layout. Each record is parsed into a
        // temporary object and released, only so that buf learns the record's length.
        int ixu = buf.getPosition() + 2 + 7;
        boolean hasColor = stream[ixu] != (byte) 0;
        ixu++;
        if (hasColor) {
            CellBorders clr = new CellBorders();
            buf.setPosition(ixu);
            clr.readFrom(stream, buf, result);
            ixu = buf.getPosition();
            if (clr != null) {
                clr.release();
            }
        }
        boolean hasSpacing = stream[ixu] != (byte) 0;
        int endPos = ixu + 1;
        if (hasSpacing) {
            FrameInfo spn = new FrameInfo();
            buf.setPosition(endPos);
            spn.readFrom(stream, buf, result);
            endPos = buf.getPosition();
            if (spn != null) {
                spn.release();
            }
        }
        if (buf != null) {
            // buf ends just past the frame section, where writeTo stopped.
            buf.setPosition(endPos);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The owned records are released here before resetDefaults, because resetDefaults only
        // nulls them.
        if (this.borderInfo != null) {
            this.borderInfo.release();
            this.borderInfo = null;
        }
        if (this.frameInfo != null) {
            this.frameInfo.release();
            this.frameInfo = null;
        }
        this.resetDefaults();
    }

    public void setBold(boolean value) {
        // Each setter raises its bit before storing, which is what makes copyTo, the write* tests
        // and the serialized mask see the value. Setting false still counts as set.
        this.dirtyMask |= (char) 1;
        this.bold = value;
    }

    public void setItalic(boolean value) {
        this.dirtyMask |= (char) 2;
        this.italic = value;
    }

    public void setUnderline(boolean value) {
        this.dirtyMask |= (char) 4;
        this.underline = value;
    }

    public void setStrike(boolean value) {
        this.dirtyMask |= (char) 8;
        this.strike = value;
    }

    public void setSmallCaps(boolean value) {
        this.dirtyMask |= (char) 16;
        this.smallCaps = value;
    }

    public void setAllCaps(boolean value) {
        this.dirtyMask |= (char) 32;
        this.allCaps = value;
    }

    public void setHidden(boolean value) {
        this.dirtyMask |= (char) 64;
        this.hidden = value;
    }

    public void setKerning(boolean value) {
        this.dirtyMask |= (char) 128;
        this.kerning = value;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void clearBold() {
        // ANDing with -2 clears only bit 1, so bold falls back to inherited styles in the deep
        // lookups. Example: a mask of 0x0103 becomes 0x0102.
        this.dirtyMask = (char) ((int) this.dirtyMask & -2);
        this.bold = false;
    }

    /** The left indent set on these properties (see fetchMargin), in inches; false when none is set. */
    public boolean tryGetValue(MutableDouble value) {
        return fetchMargin(value);
    }

    /** The tab stops set on these properties (the series under flag 0x20); null when none. */
    public NumericSeries2 getSeries() {
        return getBorders();
    }

    /** The paragraph shading the reader sets (setBorderInfo: w:shd's colours and pattern). */
    @Override
    public CellBorders getShading() {
        return getBorderInfo();
    }
}
