/*
 * Reads and writes one fixed-layout cell record: a style word whose bits 6-11 hold a type byte, a
 * short value, a text length, three chars and four bytes, then optional text and an optional
 * formula block. readAndMatch fills the fields through the setters, measure predicts the size
 * matchText will write, and release disposes the text and the formula block. The CharValue
 * argument only decides, by being 1536 or more, which flag is passed to the ShapeUtils string
 * helpers.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.o2.formula.datetime.CodecTypes.BoolState;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class CellFormulaRecord extends Node {
    public char styleFlags;
    public FormulaCell2 extraBlock;
    protected byte typeByte;
    protected short shortValue;
    protected char charOne;
    protected char charTwo;
    protected char charThree;
    protected byte byteOne;
    protected byte byteTwo;
    protected byte byteThree;
    protected byte byteFour;
    protected MutableString text;

    public CellFormulaRecord() {
        styleFlags = 0;
        extraBlock = null;
        typeByte = 0;
        shortValue = 0;
        charOne = 0;
        charTwo = 0;
        charThree = 0;
        byteOne = 0;
        byteTwo = 0;
        byteThree = 0;
        byteFour = 0;
        text = new MutableString("");
    }

    public byte getTypeByte() {
        return typeByte;
    }

    @Override
    public int measure(CharValue charValue) {
        int textSize = 0;
        boolean flag = charValue.getValue() >= 1536;
        if (!ArchiveCodec.isEmptyString(getText())) {
            textSize = ShapeUtils.stringRecordSizeNullable(flag, getText(), false);
        }
        // Empty text adds 0, matching matchText, which writes the text only when it is non-empty.
        int extraSize = extraBlock != null ? extraBlock.getLength() : 0;
        // 14 bytes of fixed fields before the text and the formula block
        return 2 + 12 + textSize + extraSize;
    }

    public void setTypeByte(byte value) {
        typeByte = value;
    }

    public void setCharOne(char c) {
        charOne = c;
    }

    /**
     * The old string is disposed first, and what is stored is what ArchiveCodec.copyOrDefault
     * returns. readAndMatch disposes its own argument right after this call.
     */
    public void setText(MutableString text) {
        if (this.text != null) {
            this.text.dispose();
            this.text = null;
        }
        this.text = ArchiveCodec.copyOrDefault(text, true, BoolState._invalid_bool);
    }

    public void setShortValue(short value) {
        shortValue = value;
    }

    @Override
    public boolean canAccept(TextRange2 t) {
        if (extraBlock != null) {
            extraBlock.accept(t, (char)0, (char)0);
        }
        return true;
    }

    @Override
    public boolean readAndMatch(CharValue charValue, RecordReader reader, int size) {
        boolean ok = true;
        boolean flag = charValue.getValue() >= 1536;
        styleFlags = ArchiveCodec.readChar2(reader);
        // bits 6-11 of the style flags hold the type byte
        setTypeByte((byte)((styleFlags & 4032) >> 6));
        setShortValue((short)ArchiveCodec.readByte(reader));
        // The length byte is masked to 0-255, and 0 means no text follows.
        int len = ArchiveCodec.readByte(reader) & 0xFF;
        // The first char is kept as charOne. When it is above zero, it also marks that a formula
        // block follows and is handed to that block.
        char c = ArchiveCodec.charOf(reader);
        setCharOne(c);
        setCharTwo(ArchiveCodec.charOf(reader));
        setCharThree(ArchiveCodec.charOf(reader));
        setByteOne(ArchiveCodec.readByte(reader));
        setByteTwo(ArchiveCodec.readByte(reader));
        setByteThree(ArchiveCodec.readByte(reader));
        setByteFour(ArchiveCodec.readByte(reader));
        if (len > 0) {
            MutableString t = ShapeUtils.readStringOptional(flag, len, reader);
            setText(t);
            if (t != null) {
                t.dispose();
                t = null;
            }
        }
        if (c > 0) {
            // This is the byte count left for the formula block: the record size minus the 14
            // fixed bytes and the text's size. For example, size 40 with 10 text bytes leaves 16.
            int s = size - 2 - 12;
            if (len > 0) {
                s -= ShapeUtils.stringRecordSizeNullable(flag, getText(), false);
            }
            extraBlock = new FormulaCell2();
            if (!extraBlock.setFormulaBytes(reader, c, s)) {
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public boolean matchText(CharValue charValue, BiffWriter writer) {
        boolean ok = true;
        boolean flag = charValue.getValue() >= 1536;
        MutableString t = getText();
        char f = 0;
        if (extraBlock != null) {
            f = extraBlock.getResultType();
        }
        // Bits 6-11 of styleFlags are cleared and refilled from the type byte, so a type byte of 3
        // puts 192 into those bits; type bits beyond six are dropped.
        ok = ok && ArchiveCodec.writeCharToStream(writer, (char)(styleFlags & ~4032 | getTypeByte() << 6 & 4032));
        ok = ok && ArchiveCodec.writeByte(writer, (byte)getShortValue());
        // The length written comes from the current text, not from the value that was read.
        ok = ok && ArchiveCodec.writeByte(writer, (byte)ArchiveCodec.lengthOf2(t));
        // This slot is written from the formula block's result type, or 0 when there is no block,
        // rather than from charOne.
        ok = ok && ArchiveCodec.writeCharPair(writer, f);
        ok = ok && ArchiveCodec.writeCharPair(writer, getCharTwo());
        ok = ok && ArchiveCodec.writeCharPair(writer, getCharThree());
        ok = ok && ArchiveCodec.writeByte(writer, getByteOne());
        ok = ok && ArchiveCodec.writeByte(writer, getByteTwo());
        ok = ok && ArchiveCodec.writeByte(writer, getByteThree());
        ok = ok && ArchiveCodec.writeByte(writer, getByteFour());
        if (!ArchiveCodec.isEmptyString(t)) {
            // Each step runs only if every earlier write succeeded.
            ok = ok && ShapeUtils.matchesStringConditional(flag, t, false, writer);
        }
        if (extraBlock != null) {
            ok = ok && extraBlock.writeTo(writer);
        }
        return ok;
    }

    public short getShortValue() {
        return shortValue;
    }

    public void setByteOne(byte value) {
        byteOne = value;
    }

    public void setByteTwo(byte value) {
        byteTwo = value;
    }

    public void setCharTwo(char c) {
        charTwo = c;
    }

    public char getCharTwo() {
        return charTwo;
    }

    public void setByteThree(byte value) {
        byteThree = value;
    }

    public void setCharThree(char c) {
        charThree = c;
    }

    public char getCharThree() {
        return charThree;
    }

    public void setByteFour(byte value) {
        byteFour = value;
    }

    public byte getByteOne() {
        return byteOne;
    }

    public byte getByteTwo() {
        return byteTwo;
    }

    public byte getByteThree() {
        return byteThree;
    }

    public byte getByteFour() {
        return byteFour;
    }

    @Override
    public void release() {
        if (text != null) {
            text.dispose();
            text = null;
        }
        if (extraBlock != null) {
            extraBlock.dispose();
            extraBlock = null;
        }
    }

    public MutableString getText() {
        return text;
    }

}
