/*
 * Reads DocumentRecordFactory entries until the bytes consumed since the start reach the record
 * length. They are written back in list order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideListWithText2 extends GroupShape {

    public NodeList textEntries;

    public SlideListWithText2() {
        super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_SlideListWithText.getCode());
        textEntries = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        int remaining = shapeProps.length;

        int startPosition = reader.position();

        rv = true;

        // For example, with a length of 40, entries of 16 and 24 bytes end the loop at 40. A
        // length of 0 reads nothing.
        while ((reader.position() - startPosition) < remaining) {
            DocumentRecordFactory entry = new DocumentRecordFactory();

            rv = rv && entry.readAtomChecked(reader, context);

            // The entry is appended even when its read failed, so the list keeps the partial entry
            // before the loop breaks.
            ArchiveCodec.appendItem(textEntries, entry, false);

            if (!rv) {
                break;
            }
        }

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        int n = ArchiveCodec.countItems((ArrayValue) textEntries);
        boolean rv = true;

        for (int i = 0; i < n; i++) {
            DocumentRecordFactory entry = (DocumentRecordFactory) ArchiveCodec.itemAt(textEntries, i);

            // Writing stops at the first failed entry. The ones after it are skipped.
            rv = rv && entry.writeAtomOptional(writer, context);
        }

        return rv;
    }

    @Override
    public void disposeMembers() {
        ArchiveCodec.releaseChildren(textEntries);
        if (textEntries != null) {
            textEntries.dispose();
            textEntries = null;
        }
    }
}
