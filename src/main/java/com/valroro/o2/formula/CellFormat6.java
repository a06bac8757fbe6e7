/*
 * Mirrors one cell-format element held in evalCache as typed fields. evaluate() copies its id
 * attributes, apply switches, first protection child and first alignment child into fields, and
 * each getter calls ensureEvaluated() before returning its field. Setters go the other way: they
 * write the new value into the element, adding a protection or alignment child when one is
 * missing, and then store it in the field. Both paths share appliedFlags, a bitmask with one bit
 * per property that records that the property was read from the element or set explicitly; hasFlag
 * tests it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntityCodec;
import com.valroro.text.MutableString;

class CellFormat6 extends FieldCondition {

    public CellFormat6(ElementNode node) {
        super(node);

        borderId = 0;
        applyBorder = TriState._invalid_bool;

        fillId = 0;
        applyFill = TriState._invalid_bool;

        fontId = 0;
        applyFont = TriState._invalid_bool;

        numFmtId = 0;
        applyNumberFormat = TriState._invalid_bool;

        xfId = 0;

        applyProtection = TriState._invalid_bool;
        hidden = TriState._invalid_bool;
        locked = TriState._invalid_bool;

        pivotButton = false;
        quotePrefix = false;

        applyAlignment = TriState._invalid_bool;
        indent = 0;
        justifyLastLine = false;
        readingOrder = 0;
        shrinkToFit = false;
        textRotation = 0;
        horizontalAlignment = 0;
        // This assignment runs after the field initializers, so vertical alignment starts at 2
        // (bottom) rather than the initializer's 0; evaluate maps empty or "bottom" text to the
        // same code 2.
        verticalAlignment = 2;
        wrapText = false;

        appliedFlags = 0;
    }

    /**
     * Only attributes that are present change an id or child field and set its appliedFlags bit;
     * absent ones leave both as they were. Every MutableString fetched here is released after its
     * value has been read, and any attribute added here must keep that pairing.
     */
    @Override
    public void evaluate() {
        // The apply switch is assigned unconditionally from readTriState, whatever borderId holds,
        // so the switch and the id are read independently.
        applyBorder = AttributeUtil.readTriState(evalCache, "applyBorder");
        MutableString borderText = evalCache.getAttributeValue("borderId");
        if (borderText != null) {
            // toInt parses the attribute text; for example borderId="3" gives borderId 3 and sets
            // bit 1.
            borderId = borderText.toInt();
            setFlag(1, true);
        }
        if (borderText != null) {
            borderText.release();
        }

        applyFill = AttributeUtil.readTriState(evalCache, "applyFill");
        MutableString fillText = evalCache.getAttributeValue("fillId");
        if (fillText != null) {
            fillId = fillText.toInt();
            setFlag(2, true);
        }
        if (fillText != null) {
            fillText.release();
        }

        applyFont = AttributeUtil.readTriState(evalCache, "applyFont");
        MutableString fontText = evalCache.getAttributeValue("fontId");
        if (fontText != null) {
            fontId = fontText.toInt();
            setFlag(4, true);
        }
        if (fontText != null) {
            fontText.release();
        }

        applyNumberFormat = AttributeUtil.readTriState(evalCache, "applyNumberFormat");
        MutableString numFmtText = evalCache.getAttributeValue("numFmtId");
        if (numFmtText != null) {
            numFmtId = numFmtText.toInt();
            setFlag(8, true);
        }
        if (numFmtText != null) {
            numFmtText.release();
        }

        // xfId has no apply switch, so its presence only sets bit 16.
        MutableString xfText = evalCache.getAttributeValue("xfId");
        if (xfText != null) {
            xfId = xfText.toInt();
            setFlag(16, true);
        }
        if (xfText != null) {
            xfText.release();
        }

        applyProtection =
                AttributeUtil.readTriState(evalCache, "applyProtection");
        // Only the first protection child (index 0) is read. Any hidden or locked text that
        // isTruthyValue rejects becomes _false rather than staying _invalid_bool, and presence
        // sets bit 32 or 64.
        Element protection = evalCache.getChild("protection", 0);
        if (protection != null) {
            MutableString hiddenText =
                    protection.getAttributeValue("hidden");
            if (hiddenText != null) {
                hidden = AttributeUtil.isTruthyValue(hiddenText) ?
                        TriState._true :
                        TriState._false;
                setFlag(32, true);
                if (hiddenText != null) {
                    hiddenText.release();
                }
            }

            MutableString lockedText =
                    protection.getAttributeValue("locked");
            if (lockedText != null) {
                locked = AttributeUtil.isTruthyValue(lockedText) ?
                        TriState._true :
                        TriState._false;
                setFlag(64, true);
                if (lockedText != null) {
                    lockedText.release();
                }
            }
        }

        // pivotButton and quotePrefix are plain booleans: only _true maps to true. The bit is set
        // for any state other than _invalid_bool, so an explicit false is still recorded as given.
        TriState pivotButtonState =
                AttributeUtil.readTriState(evalCache, "pivotButton");
        pivotButton = pivotButtonState == TriState._true;
        if (pivotButtonState != TriState._invalid_bool) {
            setFlag(128, true);
        }

        TriState quotePrefixState =
                AttributeUtil.readTriState(evalCache, "quotePrefix");
        quotePrefix = quotePrefixState == TriState._true;
        if (quotePrefixState != TriState._invalid_bool) {
            setFlag(256, true);
        }

        applyAlignment =
                AttributeUtil.readTriState(evalCache, "applyAlignment");
        // Only the first alignment child is read; without one, every alignment field keeps its
        // current value and no alignment bit is set.
        Element alignment = evalCache.getChild("alignment", 0);
        if (alignment != null) {
            MutableString horizontalText =
                    alignment.getAttributeValue("horizontal");
            if (horizontalText != null) {
                // The bit is set as soon as the attribute exists, even if its text matches none of
                // the names below; such text leaves horizontalAlignment unchanged.
                setFlag(16384, true);
            }
            // Codes 0 to 7 follow the order general, left, center, right, fill, justify,
            // centerContinuous, distributed; setHorizontalAlignment writes back with the same
            // table, so the two must change together.
            if (ArchiveCodec.isEmptyString(horizontalText) ||
                    ArchiveCodec.equalsText(horizontalText, "general")) {
                horizontalAlignment = 0;
            } else if (ArchiveCodec.equalsText(horizontalText, "left")) {
                horizontalAlignment = 1;
            } else if (ArchiveCodec.equalsText(horizontalText, "center")) {
                horizontalAlignment = 2;
            } else if (ArchiveCodec.equalsText(horizontalText, "right")) {
                horizontalAlignment = 3;
            } else if (ArchiveCodec.equalsText(horizontalText, "fill")) {
                horizontalAlignment = 4;
            } else if (ArchiveCodec.equalsText(horizontalText, "justify")) {
                horizontalAlignment = 5;
            } else if (ArchiveCodec.equalsText(horizontalText, "centerContinuous")) {
                horizontalAlignment = 6;
            } else if (ArchiveCodec.equalsText(horizontalText, "distributed")) {
                horizontalAlignment = 7;
            }
            if (horizontalText != null) {
                horizontalText.release();
            }

            MutableString verticalText =
                    alignment.getAttributeValue("vertical");
            if (verticalText != null) {
                setFlag(32768, true);
            }
            // Vertical codes are top 0, center 1, bottom 2, justify 3, distributed 4. The branches
            // test distributed before justify but assign the same codes setVerticalAlignment
            // writes back; unrecognised text keeps the previous code.
            if (ArchiveCodec.equalsText(verticalText, "top")) {
                verticalAlignment = 0;
            } else if (ArchiveCodec.equalsText(verticalText, "center")) {
                verticalAlignment = 1;
            } else if (ArchiveCodec.isEmptyString(verticalText) ||
                    ArchiveCodec.equalsText(verticalText, "bottom")) {
                verticalAlignment = 2;
            } else if (ArchiveCodec.equalsText(verticalText, "distributed")) {
                verticalAlignment = 4;
            } else if (ArchiveCodec.equalsText(verticalText, "justify")) {
                verticalAlignment = 3;
            }
            if (verticalText != null) {
                verticalText.release();
            }

            // The remaining alignment attributes share one pattern: when present, parse into the
            // field and set the bit, then release the string.
            MutableString indentText =
                    alignment.getAttributeValue("indent");
            if (indentText != null) {
                indent = indentText.toInt();
                setFlag(512, true);
            }
            if (indentText != null) {
                indentText.release();
            }

            MutableString justifyLastLineText =
                    alignment.getAttributeValue("justifyLastLine");
            if (justifyLastLineText != null) {
                justifyLastLine =
                        AttributeUtil.isTruthyValue(justifyLastLineText);
                setFlag(1024, true);
            }
            if (justifyLastLineText != null) {
                justifyLastLineText.release();
            }

            MutableString readingOrderText =
                    alignment.getAttributeValue("readingOrder");
            if (readingOrderText != null) {
                readingOrder = readingOrderText.toInt();
                setFlag(2048, true);
            }
            if (readingOrderText != null) {
                readingOrderText.release();
            }

            MutableString shrinkText =
                    alignment.getAttributeValue("shrinkToFit");
            if (shrinkText != null) {
                shrinkToFit = AttributeUtil.isTruthyValue(shrinkText);
                setFlag(4096, true);
            }
            if (shrinkText != null) {
                shrinkText.release();
            }

            // textRotation first takes getIntAttributeDefault's result; the raw attribute text
            // then replaces it only when present, which is also the only case that sets bit 8192.
            textRotation =
                    AttributeUtil.getIntAttributeDefault(alignment, "textRotation");
            MutableString textRotationText =
                    alignment.getAttributeValue("textRotation");
            if (textRotationText != null) {
                textRotation = textRotationText.toInt();
                setFlag(8192, true);
            }
            if (textRotationText != null) {
                textRotationText.release();
            }

            // The local variable shares the field's name, so the field must be reached as
            // this.wrapText.
            MutableString wrapText =
                    alignment.getAttributeValue("wrapText");
            if (wrapText != null) {
                this.wrapText = AttributeUtil.isTruthyValue(wrapText);
                setFlag(65536, true);
            }
            if (wrapText != null) {
                wrapText.release();
            }
        }
    }

    /**
     * evaluate holds no strings past its own return, so there is nothing to free here.
     */
    @Override
    public void releaseEval() {
    }

    /**
     * Each getter runs ensureEvaluated() first, so its field is read only after that call.
     */
    public int getBorderId() {
        ensureEvaluated();
        return borderId;
    }

    /**
     * The tri-state is returned as stored, so callers must handle _invalid_bool for a switch that
     * was never given or set.
     */
    public TriState getApplyBorder() {
        ensureEvaluated();
        return applyBorder;
    }

    public int getFillId() {
        ensureEvaluated();
        return fillId;
    }

    public TriState getApplyFill() {
        ensureEvaluated();
        return applyFill;
    }

    public int getFontId() {
        ensureEvaluated();
        return fontId;
    }

    public TriState getApplyFont() {
        ensureEvaluated();
        return applyFont;
    }

    public int getNumFmtId() {
        ensureEvaluated();
        return numFmtId;
    }

    public TriState getApplyNumberFormat() {
        ensureEvaluated();
        return applyNumberFormat;
    }

    public int getXfId() {
        ensureEvaluated();
        return xfId;
    }

    public TriState getApplyProtection() {
        ensureEvaluated();
        return applyProtection;
    }

    public TriState getHidden() {
        ensureEvaluated();
        return hidden;
    }

    public TriState getLocked() {
        ensureEvaluated();
        return locked;
    }

    public boolean isPivotButton() {
        ensureEvaluated();
        return pivotButton;
    }

    public boolean isQuotePrefix() {
        ensureEvaluated();
        return quotePrefix;
    }

    public TriState getApplyAlignment() {
        ensureEvaluated();
        return applyAlignment;
    }

    public int getIndent() {
        ensureEvaluated();
        return indent;
    }

    public boolean isJustifyLastLine() {
        ensureEvaluated();
        return justifyLastLine;
    }

    public int getReadingOrder() {
        ensureEvaluated();
        return readingOrder;
    }

    public boolean isShrinkToFit() {
        ensureEvaluated();
        return shrinkToFit;
    }

    public int getTextRotation() {
        ensureEvaluated();
        return textRotation;
    }

    public int getHorizontalAlignment() {
        ensureEvaluated();
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        ensureEvaluated();
        return verticalAlignment;
    }

    public boolean isWrapText() {
        ensureEvaluated();
        return wrapText;
    }

    /**
     * applyAlignment becomes _true when an alignment child exists and is cleared through
     * setApplyAlignment(_invalid_bool) otherwise. The alignment setters never touch this switch,
     * so this method is what brings it in line with the child.
     */
    public void refreshAlignmentApplied() {
        if (evalCache.getChild("alignment", 0) == null) {
            setApplyAlignment(TriState._invalid_bool);
        } else {
            setApplyAlignment(TriState._true);
        }
    }

    /**
     * Same rule as refreshAlignmentApplied, driven by the protection child and applyProtection.
     */
    public void refreshProtectionApplied() {
        if (evalCache.getChild("protection", 0) == null) {
            setApplyProtection(TriState._invalid_bool);
        } else {
            setApplyProtection(TriState._true);
        }
    }

    /**
     * _invalid_bool passes a null value to setAttribute; any other state writes a boolean. Only
     * the field changes, not appliedFlags. setApplyFill, setApplyFont, setApplyNumberFormat,
     * setApplyProtection and setApplyAlignment follow the same pattern.
     */
    public void setApplyBorder(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyBorder", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyBorder", state);
        }
        applyBorder = val;

    }

    /**
     * Shared writer for an id and its apply switch. An id of zero or less writes 0 and removes the
     * switch; a positive id writes the id and sets the switch to true. For example, fontId 5
     * leaves fontId="5" with applyFont true, while fontId 0 leaves fontId="0" and no applyFont
     * attribute.
     */
    public void writeAttribute(String applyAttr, String idAttr, int idVal) {
        ensureEvaluated();
        if (idVal <= 0) {
            AttributeUtil.setIntAttribute(evalCache, idAttr, 0);
            evalCache.removeAttribute(applyAttr);
        } else {
            AttributeUtil.setIntAttribute(evalCache, idAttr, idVal);
            AttributeUtil.setBooleanAttribute(evalCache, applyAttr, true);
        }
    }

    public void setBorderId(int id) {
        writeAttribute("applyBorder", "borderId", id);
        borderId = id;
        // The field follows the switch writeAttribute just wrote: _true for a positive id,
        // otherwise _invalid_bool. setFillId, setFontId and setNumFmtId do the same with bits 2, 4
        // and 8.
        applyBorder = id > 0 ? TriState._true : TriState._invalid_bool;
        setFlag(1, true);
    }

    public void setApplyFill(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyFill", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyFill", state);
        }
        applyFill = val;
    }

    public void setFillId(int id) {
        writeAttribute("applyFill", "fillId", id);
        fillId = id;
        applyFill = id > 0 ? TriState._true : TriState._invalid_bool;
        setFlag(2, true);
    }

    public void setApplyFont(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyFont", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyFont", state);
        }
        applyFont = val;
    }

    public void setFontId(int id) {
        writeAttribute("applyFont", "fontId", id);
        fontId = id;
        applyFont = id > 0 ? TriState._true : TriState._invalid_bool;
        setFlag(4, true);
    }

    public void setApplyNumberFormat(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyNumberFormat", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyNumberFormat", state);
        }
        applyNumberFormat = val;
    }

    public void setNumFmtId(int id) {
        writeAttribute("applyNumberFormat", "numFmtId", id);
        numFmtId = id;
        applyNumberFormat = id > 0 ? TriState._true : TriState._invalid_bool;
        setFlag(8, true);
    }

    /**
     * Unlike the other ids, xfId has no apply switch and is written exactly as given, zero
     * included.
     */
    public void setXfId(int id) {
        ensureEvaluated();
        AttributeUtil.setIntAttribute(evalCache, "xfId", id);
        setFlag(16, true);
        xfId = id;
    }

    public void setApplyProtection(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyProtection", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyProtection", state);
        }
        applyProtection = val;
    }

    /**
     * The protection child is created if absent. _invalid_bool passes null for the attribute and
     * clears bit 32. _false removes the attribute rather than writing false. _true writes it and
     * also sets applyProtection to _true.
     */
    public void setHidden(TriState val) {
        ensureEvaluated();
        hidden = val;
        Element protection = evalCache.getOrAddChild("protection", false);
        if (TriState._invalid_bool == val) {
            protection.setAttribute("hidden", (MutableString) null);
            setFlag(32, false);
        } else {
            if (val == TriState._false) {
                protection.removeAttribute("hidden");
            } else {
                AttributeUtil.setBooleanAttribute(protection, "hidden", true);
                setApplyProtection(TriState._true);
            }
            setFlag(32, true);
        }
    }

    /**
     * _true removes the locked attribute and _false writes an explicit false, the reverse of
     * setHidden. applyProtection is left unchanged here; _invalid_bool clears bit 64.
     */
    public void setLocked(TriState val) {
        ensureEvaluated();
        locked = val;
        Element protection = evalCache.getOrAddChild("protection", false);
        if (TriState._invalid_bool == val) {
            protection.setAttribute("locked", (MutableString) null);
            setFlag(64, false);
        } else {
            if (val == TriState._true) {
                protection.removeAttribute("locked");
            } else {
                AttributeUtil.setBooleanAttribute(protection, "locked", false);
            }
            setFlag(64, true);
        }
    }

    /**
     * The attribute is always written, false included, and bit 128 set; setQuotePrefix does the
     * same with bit 256.
     */
    public void setPivotButton(boolean val) {
        ensureEvaluated();
        pivotButton = val;
        AttributeUtil.setBooleanAttribute(evalCache, "pivotButton", pivotButton);
        setFlag(128, true);
    }

    public void setQuotePrefix(boolean val) {
        ensureEvaluated();
        quotePrefix = val;
        AttributeUtil.setBooleanAttribute(evalCache, "quotePrefix", quotePrefix);
        setFlag(256, true);
    }

    public void setApplyAlignment(TriState val) {
        if (TriState._invalid_bool == val) {
            evalCache.setAttribute("applyAlignment", (MutableString) null);
        } else {
            boolean state = val == TriState._true;
            AttributeUtil.setBooleanAttribute(evalCache, "applyAlignment", state);
        }
        applyAlignment = val;

    }

    /**
     * An indent of zero or below removes the attribute instead of writing it; the field takes val
     * and bit 512 is set in both cases.
     */
    public void setIndent(int val) {
        ensureEvaluated();
        indent = val;
        Element alignment = evalCache.getOrAddChild("alignment", false);
        if (val > 0) {
            AttributeUtil.setIntAttribute(alignment, "indent", val);
        } else {
            alignment.removeAttribute("indent");
        }
        setFlag(512, true);
    }

    /**
     * Always written, false included, on the alignment child, which is created when missing;
     * setShrinkToFit behaves the same with bit 4096.
     */
    public void setJustifyLastLine(boolean val) {
        ensureEvaluated();
        justifyLastLine = val;
        AttributeUtil.setBooleanAttribute(
                evalCache.getOrAddChild("alignment", false),
                "justifyLastLine",
                val
        );
        setFlag(1024, true);
    }

    /**
     * Written as given, 0 included; no range is checked. setTextRotation behaves the same with bit
     * 8192.
     */
    public void setReadingOrder(int val) {
        ensureEvaluated();
        readingOrder = val;
        AttributeUtil.setIntAttribute(
                evalCache.getOrAddChild("alignment", false),
                "readingOrder",
                val
        );
        setFlag(2048, true);
    }

    public void setShrinkToFit(boolean val) {
        ensureEvaluated();
        shrinkToFit = val;
        AttributeUtil.setBooleanAttribute(
                evalCache.getOrAddChild("alignment", false),
                "shrinkToFit",
                val
        );
        setFlag(4096, true);
    }

    public void setTextRotation(int val) {
        ensureEvaluated();
        textRotation = val;
        AttributeUtil.setIntAttribute(
                evalCache.getOrAddChild("alignment", false),
                "textRotation",
                val
        );
        setFlag(8192, true);
    }

    /**
     * Uses the same code table as evaluate. Code 0 (general) writes a null value, and so does any
     * code outside 1 to 7, since the switch has no default. The field still stores val.
     */
    public void setHorizontalAlignment(int val) {
        ensureEvaluated();
        horizontalAlignment = val;
        Element alignment = evalCache.getOrAddChild("alignment", false);
        MutableString valText = null;
        switch (val) {
            case 0:
                valText = null;
                break;

            case 1:
                valText = new MutableString("left");
                break;

            case 2:
                valText = new MutableString("center");
                break;

            case 3:
                valText = new MutableString("right");
                break;

            case 4:
                valText = new MutableString("fill");
                break;

            case 5:
                valText = new MutableString("justify");
                break;

            case 6:
                valText = new MutableString("centerContinuous");
                break;

            case 7:
                valText = new MutableString("distributed");
                break;
        }
        alignment.setAttribute("horizontal", valText);
        setFlag(16384, true);
    }

    /**
     * Code 2 (bottom) writes a null value, matching the constructor's default; any code outside 0
     * to 4 also writes null.
     */
    public void setVerticalAlignment(int val) {
        ensureEvaluated();
        verticalAlignment = val;
        Element alignment = evalCache.getOrAddChild("alignment", false);
        MutableString valText = null;
        switch (val) {
            case 0:
                valText = new MutableString("top");
                break;

            case 1:
                valText = new MutableString("center");
                break;

            case 2:
                valText = null;
                break;

            case 3:
                valText = new MutableString("justify");
                break;

            case 4:
                valText = new MutableString("distributed");
                break;
        }
        alignment.setAttribute("vertical", valText);
        setFlag(32768, true);
    }

    /**
     * false removes the attribute rather than writing false; bit 65536 is set either way.
     */
    public void setWrapText(boolean val) {
        ensureEvaluated();
        wrapText = val;
        Element alignment = evalCache.getOrAddChild("alignment", false);
        if (val) {
            AttributeUtil.setBooleanAttribute(alignment, "wrapText", true);
        } else {
            alignment.removeAttribute("wrapText");
        }
        setFlag(65536, true);
    }

    /**
     * Masks in use: 1 border, 2 fill, 4 font, 8 number format, 16 xf, 32 hidden, 64 locked, 128
     * pivotButton, 256 quotePrefix, 512 indent, 1024 justifyLastLine, 2048 readingOrder, 4096
     * shrinkToFit, 8192 textRotation, 16384 horizontal, 32768 vertical, 65536 wrapText. A mask
     * with several bits sets or clears all of them.
     */
    public void setFlag(int flag, boolean on) {
        if (on) {
            appliedFlags |= flag;
        } else {
            appliedFlags &= ~flag;
        }
    }

    /**
     * True when any bit of flag is set, so hasFlag(1 | 2) is true if either border or fill was
     * given.
     */
    public boolean hasFlag(int flag) {
        return (appliedFlags & flag) != 0;
    }

    /**
     * Properties given explicitly, using the masks listed at setFlag; only setHidden and setLocked
     * ever clear a bit.
     */
    public int appliedFlags = 0;
    public int borderId = 0;
    /**
     * _invalid_bool marks a switch as unspecified, which differs from an explicit _false.
     */
    public TriState applyBorder = TriState._invalid_bool;
    public int fillId = 0;
    public TriState applyFill = TriState._invalid_bool;
    public int fontId = 0;
    public TriState applyFont = TriState._invalid_bool;
    public int numFmtId = 0;
    public TriState applyNumberFormat = TriState._invalid_bool;
    public int xfId = 0;

    public TriState applyProtection = TriState._invalid_bool;
    public TriState hidden = TriState._invalid_bool;
    public TriState locked = TriState._invalid_bool;

    public boolean pivotButton = false;
    public boolean quotePrefix = false;

    public TriState applyAlignment = TriState._invalid_bool;
    public int indent = 0;
    public boolean justifyLastLine = false;
    public int readingOrder = 0;
    public boolean shrinkToFit = false;
    public int textRotation = 0;
    public int horizontalAlignment = 0;
    public int verticalAlignment = 0;
    public boolean wrapText = false;
}
