/*
 * A size atom followed by that many SlideListEntry10Atom entries. On read, the size atom's value
 * bounds the loop. On write, the size is first recomputed from the list, so the written count
 * follows the entries actually held.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideListTable10Container extends GroupShape {


    public SlideListTableSize10Atom sizeAtom;
    public NodeList entries;

    public SlideListTable10Container() {
        super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_SlideListTable10.getCode());
        sizeAtom = new SlideListTableSize10Atom();
        entries = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        // If the size atom fails, no entries are read.
        rv = sizeAtom.readAtomChecked(reader, context);

        // The loop stops at the first failure. A size of 0 or below reads no entries.
        for (int i = 0; rv && i < sizeAtom.size; i++) {
            SlideListEntry10Atom entry = new SlideListEntry10Atom();

            // Each entry is appended before it is read, so one that fails stays in the list.
            ArchiveCodec.appendItem(entries, entry, false);

            rv = rv && entry.readAtomChecked(reader, context);
        }

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        boolean rv;

        // The size is overwritten from the list before writing, so changes to entries need no
        // manual update of sizeAtom.
        sizeAtom.size = ArchiveCodec.countItems2((ArrayValue) entries);

        rv = sizeAtom.writeAtomOptional(writer, context);

        int n = ArchiveCodec.countItems((ArrayValue) entries);

        for (int i = 0; i < n; i++) {
            SlideListEntry10Atom entry = (SlideListEntry10Atom) ArchiveCodec.itemAt(entries, i);

            rv = rv && entry.writeAtomOptional(writer, context);
        }

        return rv;
    }

    @Override
    public void disposeMembers() {
        // The size atom and the entry list are both disposed and set to null.
        if (sizeAtom != null) {
            sizeAtom.dispose();
            sizeAtom = null;
        }
        ArchiveCodec.releaseChildren(entries);
        if (entries != null) {
            entries.dispose();
            entries = null;
        }
    }
}
