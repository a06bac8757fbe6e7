/*
 * Packs seven boolean style flags and a four-bit level into one 16-bit word on a byte stream.
 * readFlags decodes the word into the fields, and writeFlags rebuilds it with the same bit
 * positions, so a read followed by a write round-trips the used bits. getType reports 2, and
 * neither method reads its ShapeContext argument.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TextStyleTable extends BaseValue {
    public boolean bold;
    public boolean italic;
    public boolean strike;
    public boolean underline;
    public boolean outline;
    public boolean shadow;
    public boolean hidden;
    public int level;

    public TextStyleTable() {
        this.bold = false;
        this.italic = false;
        this.strike = false;
        this.underline = false;
        this.outline = false;
        this.shadow = false;
        this.hidden = false;
        this.level = 0;
    }

    public int getType() {
        return 2;
    }

    public boolean readFlags(ByteArrayReader reader, ShapeContext ctx) {

        // Bit 0 is bold, 1 italic, 2 strike, 4 underline, 5 outline, 7 shadow and 9 hidden. Bits
        // 3, 6, 8, 14 and 15 are ignored on read and written as zero.
        char styleWord = ArchiveCodec.readChar2(reader);
        this.bold = ((styleWord & 0x0001) != 0);
        this.italic = ((styleWord & 0x0002) != 0);
        this.strike = ((styleWord & 0x0004) != 0);
        this.underline = ((styleWord & 0x0010) != 0);
        this.outline = ((styleWord & 0x0020) != 0);
        this.shadow = ((styleWord & 0x0080) != 0);
        this.hidden = ((styleWord & 0x0200) != 0);
        // << binds tighter than &, so the mask is bits 10 to 13. For example, the word 0x1400
        // gives level 5.
        this.level = ((styleWord & 0xF << 10) >>> 10);
        return true;
    }

    public boolean writeFlags(BufferWriter writer, ShapeContext ctx) {

        char styleWord;
        // The level is masked to four bits, so 17 is written as 1.
        styleWord = (char) ((bold ? (char) 0x0001 : 0)
                | (italic ? (char) 0x0002 : 0)
                | (strike ? (char) 0x0004 : 0)
                | (underline ? (char) 0x0010 : 0)
                | (outline ? (char) 0x0020 : 0)
                | (shadow ? (char) 0x0080 : 0)
                | (hidden ? (char) 0x0200 : 0)
                | (char) ((level & 0xF) << 10));

        return ArchiveCodec.writeCharToStream(writer, styleWord);
    }

    @Override
    public void release() {
    }
}
