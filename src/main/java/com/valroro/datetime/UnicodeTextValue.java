/*
 * Holds a name stored as UTF-16 in the 64-byte nameBytes of a GlobalsMarker, along with its length
 * field and a type code. setText writes at most 31 characters and sets nameLength to the byte
 * count including a terminator. getText and matchesText decode the same 64 bytes through
 * CompoundDocumentCodec.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.Range;
import com.valroro.text.StringEncoding;

class UnicodeTextValue extends BaseValue {
    public GlobalsMarker buffer = null;
    public int length = 0;

    public UnicodeTextValue(int name_len) {
        super();
        length = name_len;
        buffer = new GlobalsMarker();
    }

    /**
     * Decodes the whole 64-byte field on each call.
     */
    public MutableString getText() {
        return CompoundDocumentCodec.readUtf16Name(buffer.nameBytes, 0,
                64);
    }

    public boolean setText(MutableString str) {

        boolean ok = true;
        // 31 characters plus a 2-byte terminator fill the 64 bytes; a longer name is refused and
        // nothing is written.
        if (ArchiveCodec.lengthOf2(str) > 31)
            return false;

        // Counts bytes, terminator included: a 4-character name gives nameLength 10.
        buffer.nameLength = (char) ((ArchiveCodec.lengthOf2(str) + 1) * 2);

        Range r = new Range(0, ArchiveCodec.lengthOf2(str));

        str.copyBytes(buffer.nameBytes, 0, 64,
                StringEncoding.NSUnicodeStringEncoding, 0, r);

        return ok;
    }

    public boolean isStreamType() {
        // Compares the raw type code with the code of the stream storage type.
        return (buffer.type == Constants.StorageType._stgty_stream.code());

    }

    public boolean matchesText(MutableString gotname) {

        // Decodes a fresh string on each call and releases it after the comparison.
        MutableString name = CompoundDocumentCodec.readUtf16Name(
                buffer.nameBytes, 0, 64);
        boolean ret = ArchiveCodec.equalsValue(name, gotname);
        if (name != null)
            name.release();
        return ret;
    }

    @Override
    public void onRelease() {

        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
    }

}
