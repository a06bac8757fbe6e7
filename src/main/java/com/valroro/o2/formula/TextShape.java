/*
 * A node record holding three chars, a data char, a string and a flag byte. readFields reads them
 * and matchText writes them in the same order. The segment's value picks the string encoding: at
 * 0x600 and above the wide form is used, the same test applying to reading, writing and measure.
 * canAccept checks a text range against the first and second chars and moves them when the range
 * shifts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;

class TextShape extends Node {
    
    public char dataChar = '\0';
    protected char firstChar = '\0';
    protected char secondChar = '\0';
    protected char thirdChar = '\0';
    protected MutableString text = new MutableString("");
    protected byte flags = 0;

    public TextShape() {
        this.dataChar = 0;
    }
    public char getFirstChar() {
        return this.firstChar;
    }
    @Override
    public int measure(CharValue segment) {
        // The size is 8 fixed bytes ahead of the string, plus the terminated string record for the
        // chosen width, plus 1 byte for flags.
        int size = 8;
        boolean wide = segment.getValue() >= 0x600;
        boolean b2 = false;
        size += ShapeUtils.stringRecordSizeTerminated(wide, getText(), b2);
        return size + 1;
    }
    public void setFlags(byte flags) {
        this.flags = flags;
    }
    public void setFirstChar(char c) {
        this.firstChar = c;
    }
    public void setText(MutableString atoz) {
        // The previous text is released before it is replaced. readFields releases its own string
        // right after this call.
        if(this.text != null) {
            this.text.release();
            this.text = null;
        }
        this.text = ArchiveCodec.copyOrDefault(atoz, true, Constants.TriState._invalid_bool);
    }
    @Override
    public boolean canAccept(TextRange2 iTextRange) {
        ByteSink first = new ByteSink(( getFirstChar()));
        ByteSink second = new ByteSink(( getSecondChar()));
        // The range is tested with second before first. An overlap rejects the range without
        // changing either char.
        if(iTextRange.overlaps(second.value(),
            first.value())) {
            return false;
        }
        // shiftBoth works on the ByteSink holders. Only when it returns true are the shifted
        // values written back into the first and second chars.
        if(iTextRange.shiftBoth(second, first)) {
            this.setFirstChar(first.value());
            this.setSecondChar(second.value());
        }
        return true;
    }

    public boolean readFields(CharValue segment, RecordReader reader) {
        this.setFirstChar(ArchiveCodec.charOf(reader));
        this.setSecondChar(ArchiveCodec.charOf(reader));
        // dataChar is read with readChar2 and written with writeCharToStream, unlike the other
        // three chars, which use charOf and writeCharPair.
        this.dataChar = ArchiveCodec.readChar2(reader);
        this.setThirdChar(ArchiveCodec.charOf(reader));
        // The string is read with the same 0x600 width test that matchText and measure use.
        MutableString str = ShapeUtils.readStringCompact(segment.getValue() >= 0x600, reader);
        this.setText(str);
        if(str != null)
            str.release();
        this.setFlags(ArchiveCodec.readByte(reader));
        return true;
    }

    @Override
    public boolean matchText(CharValue segment, BiffWriter writer) {
        boolean flag = true;
        flag = flag && ArchiveCodec.writeCharPair(writer, ( getFirstChar()))
                     && ArchiveCodec.writeCharPair(writer, ( getSecondChar()))
                     && ArchiveCodec.writeCharToStream(writer, ( this.dataChar))
                     && ArchiveCodec.writeCharPair(writer, ( getThirdChar()));
        // The chain stops at the first failed write. The string then goes out with the same width
        // test that readFields used.
        flag = flag && ShapeUtils.matchesStringOrEmpty(segment.getValue() >= 0x600, getText(), false, writer);
        flag = flag && ArchiveCodec.writeByte(writer, getFlags());
        return flag;
    }

    public char getSecondChar() {
        return this.secondChar;
    }
    public void setSecondChar(char c) {
        this.secondChar = c;
    }
    public char getThirdChar() {
        return this.thirdChar;
    }
    public void setThirdChar(char c) {
        this.thirdChar = c;
    }
    public MutableString getText() {
        return this.text;
    }
    public byte getFlags() {
        return this.flags;
    }
    @Override
    public void dispose() {
        if(this.text != null) {
            this.text.release();
            this.text = null;
        }
    }
}
