package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class PackedIndex extends BaseValue {
    public char bits0to5;
    public char bits6to10;
    public char bits11to15;
    public char bits16to19;
    public char bits20to28;
    public char bits29to31;

    public PackedIndex() {
        super();
        this.bits0to5 = 0;
        this.bits6to10 = 0;
        this.bits11to15 = 0;
        this.bits16to19 = 0;
        this.bits20to28 = 0;
        this.bits29to31 = 0;
    }

    public PackedIndex(final char bits0to5, final char bits6to10, final char bits11to15, final char bits16to19, final char bits20to28) {
        super();
        this.bits0to5 = '\0';
        this.bits6to10 = '\0';
        this.bits11to15 = '\0';
        this.bits16to19 = '\0';
        this.bits20to28 = '\0';
        this.bits29to31 = '\0';
        this.bits0to5 = bits0to5;
        this.bits6to10 = bits6to10;
        this.bits11to15 = bits11to15;
        this.bits16to19 = bits16to19;
        this.bits20to28 = bits20to28;
        this.bits29to31 = '\0';
    }

    public PackedIndex(final int n) {
        super();
        this.bits0to5 = '\0';
        this.bits6to10 = '\0';
        this.bits11to15 = '\0';
        this.bits16to19 = '\0';
        this.bits20to28 = '\0';
        this.bits29to31 = '\0';
        this.unpack(n);
    }

    public int pack() {
        return (0x0 | (this.bits0to5 & '?') | ((this.bits6to10 & '\u001f') << 6) | ((this.bits11to15 & '\u001f') << 11) | ((this.bits16to19 & '\u000f') << 16) | ((this.bits20to28 & '\u01ff') << 20)) | (this.bits29to31 & '\u0007') << 29;
    }

    public void unpack(final int n) {
        this.bits0to5 = (char)(n & 0x3F);
        this.bits6to10 = (char)((n & 0x7C0) >>> 6);
        this.bits11to15 = (char)((n & 0xF800) >>> 11);
        this.bits16to19 = (char)((n & 0xF0000) >>> 16);
        this.bits20to28 = (char)((n & 0x1FF00000) >>> 20);
        this.bits29to31 = (char)((n & 0xE0000000) >>> 29);
    }

    public boolean read(final ByteArrayReader byteArrayReader) {
        this.unpack(ArchiveCodec.readInt(byteArrayReader));
        return true;
    }

    public boolean write(final BufferWriter bufferWriter) {
        return ArchiveCodec.matchesInt(bufferWriter, this.pack());
    }

    @Override
    public void dispose() {
    }
}
