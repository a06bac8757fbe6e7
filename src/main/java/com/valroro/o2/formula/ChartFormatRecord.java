/*
 * Holds a chart formatting record of six 16-bit fields (font, color, pattern, border, an options
 * word and a shape index) and converts it to and from a record stream. readAndMatch fills the
 * index fields, then unpacks the fill index and two flags from the options word. matchText writes
 * the same six fields in the same order and packs those three values back into the options word.
 * Between the two calls the fill index and flags live in their own fields, so a caller can change
 * them without touching options. copy carries every field over, including options.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ChartFormatRecord extends Node {
    /**
     * Raw options word. On write, bits 8-10 and bits 1-2 are overwritten from fillIndex, autoFlag
     * and invertFlag; all other bits pass through unchanged.
     */
    public char options = '\0';
    protected char fontIndex = '\0';
    protected char colorIndex = '\0';
    protected char patternIndex = '\0';
    protected char borderIndex = '\0';
    protected char fillIndex = '\0';
    protected char shapeIndex = '\0';
    protected boolean autoFlag = false;
    protected boolean invertFlag = false;

    public ChartFormatRecord() {
        options = '\0';
    }

    public char getFontIndex() {
        return fontIndex;
    }

    @Override
    public int measure(CharValue state) {
        // Six 2-byte fields make 12 bytes, matching what readAndMatch reads and matchText writes.
        return 12;
    }

    public void setFontIndex(char fontIdx) {
        fontIndex = fontIdx;
    }

    /**
     * flag may carry several bits, and all of them are set or cleared together.
     */
    public void setOption(char flag, boolean value) {
        if (value)
            options |= flag;
        else
            options &= ~flag;
    }

    public void setAutoFlag(boolean flag) {
        autoFlag = flag;
    }

    @Override
    public boolean readAndMatch(CharValue state, RecordReader reader, int length) {
        // The read order must match the write order in matchText: options is fifth, just before
        // the shape index.
        char font = ArchiveCodec.charOf(reader);
        setFontIndex(font);
        font = ArchiveCodec.charOf(reader);
        setColorIndex(font);
        font = ArchiveCodec.charOf(reader);
        setPatternIndex(font);
        font = ArchiveCodec.charOf(reader);
        setBorderIndex(font);
        font = ArchiveCodec.readChar2(reader);
        options = font;
        font = ArchiveCodec.charOf(reader);
        setShapeIndex(font);
        // Example: options 0x0306 gives fill index 3, with the auto flag set (bit 0x02) and the
        // invert flag set (bit 0x04).
        font = (char)((0x700 & options) >> 8);
        setFillIndex(font);
        setAutoFlag((0x02 & options) != 0);
        setInvertFlag((0x04 & options) != 0);
        return true;
    }

    @Override
    public boolean matchText(CharValue state, BiffWriter writer) {
        char font = 0;
        boolean success = true;
        success = ArchiveCodec.writeCharPair(writer, getFontIndex());
        success = success && ArchiveCodec.writeCharPair(writer, getColorIndex());
        success = success && ArchiveCodec.writeCharPair(writer, getPatternIndex());
        success = success && ArchiveCodec.writeCharPair(writer, getBorderIndex());
        // Fill index (bits 8-10) and the two flag bits replace their slots in the stored options
        font = (char)(options & ~(0x0700 | 0x06));
        // Example: options 0x0703, fill 5, auto off and invert on give 0x0001 | 0x0500 | 0x04 =
        // 0x0505.
        font |= (char)(getFillIndex() << 8);
        font |= (char)(isAutoFlag() ? 0x02 : 0x00);
        font |= (char)(isInvertFlag() ? 0x04 : 0x00);
        success = success && ArchiveCodec.writeCharToStream(writer, font);
        success = success && ArchiveCodec.writeCharPair(writer, getShapeIndex());
        return success;
    }

    public char getColorIndex() {
        return colorIndex;
    }

    public void setInvertFlag(boolean flag) {
        invertFlag = flag;
    }

    public void setColorIndex(char colorIdx) {
        colorIndex = colorIdx;
    }

    public char getPatternIndex() {
        return patternIndex;
    }

    public void setPatternIndex(char patternIdx) {
        patternIndex = patternIdx;
    }

    public char getBorderIndex() {
        return borderIndex;
    }

    public void setBorderIndex(char borderIdx) {
        borderIndex = borderIdx;
    }

    public void setFillIndex(char fillIdx) {
        fillIndex = fillIdx;
    }

    public void setShapeIndex(char shapeIdx) {
        shapeIndex = shapeIdx;
    }

    public boolean hasOption(char flag) {
        // True only when every bit of flag is set, so hasOption(0x06) on options 0x02 is false.
        return (options & flag) == flag;
    }

    @Override
    public Node copy() {
        ChartFormatRecord result = new ChartFormatRecord();
        result.setFontIndex(getFontIndex());
        result.setColorIndex(getColorIndex());
        result.setPatternIndex(getPatternIndex());
        result.setBorderIndex(getBorderIndex());
        result.setFillIndex(getFillIndex());
        result.setShapeIndex(getShapeIndex());
        result.setAutoFlag(isAutoFlag());
        result.setInvertFlag(isInvertFlag());
        result.options = options;
        return result;
    }

    public char getShapeIndex() {
        return shapeIndex;
    }

    public char getFillIndex() {
        return fillIndex;
    }

    public boolean isAutoFlag() {
        return autoFlag;
    }

    public boolean isInvertFlag() {
        return invertFlag;
    }

    @Override
    public void onRelease() {}
}
