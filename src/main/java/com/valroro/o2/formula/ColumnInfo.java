/*
 * Holds one column's level, outline value and hidden and collapsed flags, read from and written to
 * a two-byte packed field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ColumnInfo extends BaseValue {
    public char level = 0;
    public char outline = 0;
    public boolean hidden = false;
    public boolean collapsed = false;

    public ColumnInfo() {
        super();
        level = 0;
        outline = 0;
        hidden = false;
        collapsed = false;
    }

    public static int getLength() {
        return 2;
    }

    // Bits 0-6 level, bits 8-13 outline, bit 14 hidden, bit 15 collapsed.
    public boolean read(ByteArrayReader byteArrayReader) {
        char bits = ArchiveCodec.readChar2(byteArrayReader);
        char levelValue = (char) (bits & 127);
        level = levelValue;
        // Mask 0x3f00 keeps bits 8-13, and bit 7 is never read.
        char outlineValue = (char) ((bits & 0x3f00) >>> 8);
        outline = outlineValue;
        boolean isHidden = (bits & 16384) != 0;
        hidden = isHidden;
        boolean isCollapsed = (32768 & bits) != 0;
        collapsed = isCollapsed;
        return true;
    }

    /**
     * Packs the fields back in the layout that read uses, masking level to 7 bits and outline to
     * 6, so bit 7 is written as zero. For example, level 3, outline 2 and hidden give 0x4203.
     */
    public boolean write(BufferWriter bufferWriter) {
        char packed = (char) (((char) ((char) 0 | (char) (level & 127))) | ((char) ((outline & 63) << 8)));
        return ArchiveCodec.writeCharToStream(bufferWriter, (char) (((char) (packed | ((hidden ? (char) 16384 : 0)))) | (collapsed ? (char) 32768 : (char) 0)));
    }

    @Override
    public void release() {
    }
}
