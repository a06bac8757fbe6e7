/*
 * Reads and writes a counted list of TokenRefRecord entries kept in the children list. The count
 * is a two-byte char read or written first, and then each token in order. Reading and writing both
 * stop at the first token that fails and report false. totalSize adds the two count bytes to the
 * sizes of every token in the list.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CellGroup extends BaseValue {
    public char count = '\0';
    public NodeList children = null;

    public CellGroup() {
        this.count = 0;
        this.children = ArchiveCodec.getDefaultState();
    }

    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(this.children);
        if (this.children != null) {
            this.children.release();
            this.children = null;
        }

    }

    public int totalSize() {
        int count = ArchiveCodec.countItems(this.children);
        // Two bytes for the count field, then each token's own size; an empty list gives 2.
        int size = 2;
        for (int i = 0; i < count; ++i) {
            TokenRefRecord token = (TokenRefRecord) ArchiveCodec.itemAt2(this.children, i);
            size += token.getSize();
        }
        return size;
    }

    public boolean readAll(ByteArrayReader stream, ShapeContext context) {
        this.count = ArchiveCodec.readChar2(stream);
        boolean result = true;

        boolean ok;
        // A token is appended before it is read, so when its read fails it stays in children and
        // the loop ends there.
        for (char i = 0; i < this.count && result; ++i) {
            TokenRefRecord token = new TokenRefRecord();
            ArchiveCodec.appendItem(this.children, token, false);
            ok = result;
            if (result) {
                ok = token.read(stream, context);
            }

            result = ok;
        }

        return result;
    }

    public boolean writeAll(BufferWriter buffer, ShapeContext context) {
        // The count is refreshed from the list before writing, so any value left from an earlier
        // read is not what gets written.
        this.count = (char) ArchiveCodec.countItems2(this.children);
        boolean result = ArchiveCodec.sliceValue(buffer, this.count);
        int size = ArchiveCodec.countItems(this.children);

        // After the first failed token, result stays false and the remaining tokens are skipped
        // rather than written.
        for (int i = 0; i < size; ++i) {
            TokenRefRecord token = (TokenRefRecord) ArchiveCodec.itemAt2(this.children, i);
            boolean ok = result;
            if (result) {
                ok = token.matches(buffer, context);
            }

            result = ok;
        }

        return result;
    }
}
