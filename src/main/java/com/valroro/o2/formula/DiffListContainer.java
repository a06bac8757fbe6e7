/*
 * Holds a list of DiffContainer entries that fill the rest of a DiffDocumentHolder record. On read
 * they are parsed until the byte budget is used up. On write they follow a zero word.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class DiffListContainer extends DiffDocumentHolder {

    public NodeList diffs;

    public DiffListContainer() {
        diffs = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean readAtomChecked(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        rv = super.readAtomChecked(reader, context);

        if (rv) {
            // The write side puts a zero word in place of these four bytes.
            reader.skip(4);

            // For example, a record length of 100 with a docDiff length of 20 leaves 100 - 20 - 8
            // = 72 bytes for entries.
            int bytesRemaining = diffRecord.shapeProps.length - diffRecord.docDiff.length - 8;

            while (bytesRemaining > 0) {
                DiffContainer dc = new DiffContainer();
                // The entry is appended before it is read, so an entry that fails to parse still
                // stays in the list.
                ArchiveCodec.appendItem(diffs, dc, false);

                int dcStartPosition = reader.position();

                rv = rv && dc.readAtomChecked(reader, context);

                if (!rv) {
                    break;
                }

                // The budget shrinks by the bytes this entry consumed. The loop ends when the
                // budget reaches zero or below, or at the first failure.
                bytesRemaining = bytesRemaining - (reader.position() - dcStartPosition);
            }
        }

        return rv;
    }

    @Override
    public boolean writeAtomOptional(BufferWriter writer, IdCounter context) {
        boolean rv;

        rv = super.writeAtomOptional(writer, context);

        if (rv) {
            rv = rv && ArchiveCodec.groupSubstring(writer, 0);

            // Entries are written in list order with no count, because the reader relies on the
            // byte budget instead.
            int n = ArchiveCodec.countItems((ArrayValue) diffs);

            for (int i = 0; i < n; i++) {

                DiffContainer dc = (DiffContainer) ArchiveCodec.itemAt(diffs, i);

                rv = rv && dc.writeAtomOptional(writer, context);
            }
        }

        return rv;
    }

    @Override
    public void disposeMembers() {
        // The children are released through ArchiveCodec before the list itself is disposed and
        // set to null.
        ArchiveCodec.releaseChildren(diffs);
        if (diffs != null) {
            diffs.dispose();
            diffs = null;
        }
    }
}
