/*
 * Property entry made of a FlagsCharRecord header and a 32-bit length, optionally followed by
 * text. read and write move only the six-byte fixed part. writeText writes the text separately,
 * and only when setText supplied it; size_ then adds length bytes. setText replaces the header and
 * sets both of its flags.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.io.BooleanTypes;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TextPropertyRecord extends BaseValue {
    /**
     * Owned header; setText replaces it and dispose releases it.
     */
    public FlagsCharRecord header = null;
    public int length = 0;
    public byte[] data = null;
    public int offset = 0;
    public boolean compressed = false;
    public MutableString textData = null;

    public TextPropertyRecord() {
        super();

        this.header = new FlagsCharRecord();
        this.length = 0;
        this.data = null;
        this.offset = 0;
        this.compressed = false;
        this.textData = null;
    }

    /**
     * Builds only the fixed part; with no text, size_ reports just the six fixed bytes.
     */
    public TextPropertyRecord(char propertyId, boolean value, boolean valueTwo, int lengthIn) {
        super();

        this.header = new FlagsCharRecord();
        this.header.charValue = propertyId;
        this.header.flagOne = value;
        this.header.flagTwo = valueTwo;
        this.length = lengthIn;
        this.data = null;
        this.offset = 0;
        this.compressed = false;
        this.textData = null;
    }

    public static int size() {
        // 2 bytes for the header plus 4 for the length, six in all.
        return FlagsCharRecord.size() + 4;
    }

    public TextPropertyRecord setText(char propertyId, MutableString text) {
        if (this.header != null) {
            this.header.release();
            this.header = null;
        }
        this.header = new FlagsCharRecord();
        this.header.charValue = propertyId;
        this.header.flagOne = true;
        this.header.flagTwo = true;
        // text length in UTF-16 units plus terminator
        this.length = (ArchiveCodec.lengthOf(text) + 1) * 2;
        this.data = null;
        this.offset = 0;
        this.compressed = false;
        // textData comes from copyString and is released in dispose; while it is set, size_ counts
        // length extra bytes.
        this.textData = ArchiveCodec.copyString(text, false, BooleanTypes.OptionalBool._invalid_bool);
        return this;
    }

    public void visit(ShapeContainer visitor) {

    }

    public boolean read(ByteArrayReader feed) {
        boolean ok = true;
        ok = this.header.read(feed) && ok;
        // Reading loads only the fixed part; textData is left as it was.
        this.length = ArchiveCodec.getRowCount(feed);
        return ok;
    }

    public boolean write(BufferWriter data) {
        boolean ok = true;
        ok = this.header.write(data) && ok;
        ok = ok && ArchiveCodec.isBlankAt(data, this.length);
        return ok;
    }

    /**
     * Example: with text "abc", length is 8 and size_ is 6 + 8 = 14; without text it is 6.
     */
    public int size_() {
        int size = size();
        if (this.textData != null) {
            return size + this.length;
        }
        return size();
    }

    public boolean writeText(BufferWriter data) {
        boolean ok = true;
        if (this.textData != null) {
            // Only the text is written here; the fixed part comes from write.
            ok = ok && ArchiveCodec.writeStringFlags(data, this.textData, true, false, true);
        }
        return ok;
    }

    @Override
    public void dispose() {
        if (this.header != null) {
            this.header.release();
            this.header = null;
        }
        if (this.compressed) {
            this.data = null;
        }
        if (this.textData != null) {
            this.textData.release();
            this.textData = null;
        }
    }

}
