/*
 * Holds one cell style record: an alignment value, four one-byte ids for font, fill, border and
 * number format, and three nested rules (one ColorFormatRule and two ExpressionRules). readFrom
 * and write walk these fields in the same fixed order, scalars first and then the color, top and
 * bottom rules, so the two methods must change together for records to stay readable. getLength
 * sizes that same layout, and applyTo passes a range position down to both expression rules. After
 * dispose the nested rule fields are null, so getLength, readFrom, write and applyTo cannot be
 * used on that object again.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class CellStyleRule extends Node {
    protected char alignment;
    protected byte fontId;
    protected byte fillId;
    protected byte borderId;
    protected byte numFmtId;
    protected ColorFormatRule colorRule;
    protected ExpressionRule topRule;
    protected ExpressionRule bottomRule;

    {
        // Each instance starts with its own nested rule objects, so readFrom fills existing
        // objects rather than creating them.
        alignment = (char)0;
        fontId = (byte)0;
        fillId = (byte)0;
        borderId = (byte)0;
        numFmtId = (byte)0;
        colorRule = new ColorFormatRule();
        topRule = new ExpressionRule();
        bottomRule = new ExpressionRule();
    } 

    public CellStyleRule() {
        super();
    }

    @Override
    public int getLength() {
        // The constant 6 covers the alignment and the four id fields ahead of the nested rules.
        // The rest is whatever each nested rule reports, so those lengths must stay in step with
        // what their write methods emit.
        return 6 + 
            getColorRule().getLength() +
            getTopRule().getLength() +
            getBottomRule().getLength();
    }

    public char getAlignment() {
        return alignment;
    }

    public void setFontId(byte id) {
        fontId = id;
    }

    public void setAlignment(char value) {
        alignment = value;
    }

    public boolean readFrom(RecordReader reader) {
        setAlignment(ArchiveCodec.charOf(reader));
        setFontId(ArchiveCodec.readByte(reader));
        setFillId(ArchiveCodec.readByte(reader));
        setBorderId(ArchiveCodec.readByte(reader));
        setNumFmtId(ArchiveCodec.readByte(reader));
        // The && chain stops at the first nested read that fails and returns false. The scalar
        // fields set above keep their new values.
        return getColorRule().readFrom(reader) &&
               getTopRule().readRule(reader) &&
               getBottomRule().readRule(reader);
    }

    public boolean write(BiffWriter writer) {
        return ArchiveCodec.writeCharPair(writer, getAlignment()) &&
               ArchiveCodec.writeByte(writer, getFontId()) &&
               ArchiveCodec.writeByte(writer, getFillId()) &&
               ArchiveCodec.writeByte(writer, getBorderId()) &&
               ArchiveCodec.writeByte(writer, getNumFmtId()) &&
               getColorRule().write(writer) &&
               getTopRule().write(writer) &&
               getBottomRule().write(writer);
    }

    public boolean applyTo(TextRange2 area, char col, char row) {
        getTopRule().setBounds(area, col, row);
        getBottomRule().setBounds(area, col, row);
        return true;
    }

    public byte getFontId() {
        return fontId;
    }

    public void setFillId(byte id) {
        fillId = id;
    }

    public void setBorderId(byte id) {
        borderId = id;
    }

    public byte getFillId() {
        return fillId;
    }

    public void setNumFmtId(byte value) {
        numFmtId = value;
    }

    public byte getBorderId() {
        return borderId;
    }

    public byte getNumFmtId() {
        return numFmtId;
    }

    public ColorFormatRule getColorRule() {
        return colorRule;
    }

    public void clearColorRule() {
        colorRule = null;
    }

    public ExpressionRule getTopRule() {
        return topRule;
    }

    @Override
    public void dispose() {
        clearColorRule();
        clearTopRule();
        clearBottomRule();
    }

    public void clearTopRule() {
        topRule = null;
    }

    public ExpressionRule getBottomRule() {
        return bottomRule;
    }

    public void clearBottomRule() {
        bottomRule = null;
    }
}
