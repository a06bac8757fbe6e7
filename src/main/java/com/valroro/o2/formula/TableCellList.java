/*
 * Holds a sequence of BooleanRecordHandler items followed by one NestedRecord, read from a
 * ByteArrayReader and written to a BufferWriter in that same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class TableCellList extends BaseValue {
    public NodeList buffer = null;
    public NestedRecord cells = null;

    public TableCellList() {
        buffer = ArchiveCodec.getDefaultState();
        cells = new NestedRecord();
    }

    /**
     * Reads items while readBoolean returns true, and each one is appended even if its nested read
     * fails. After the first failure, && skips the nested reads of later items. The item whose
     * readBoolean returned false is disposed, and cells is read only if every nested read
     * succeeded.
     */
    public boolean consumeRecords(ByteArrayReader reader) {
        boolean result = true;
        boolean allRead = true;
        BooleanRecordHandler item = null;
        item = new BooleanRecordHandler();
        while (item.readBoolean(reader)) {
            allRead = (allRead && item.readNested(reader));
            ArchiveCodec.appendItem(buffer, item, false);
            item = new BooleanRecordHandler();
        }
        if (item != null)
            item.dispose();

        if (!allRead)
            result = false;
        else
            result = result && cells.read(reader);
        return result;
    }

    /**
     * Once one writeBoolean fails, && skips the writes for the remaining items, and cells is
     * written only if all of them succeeded.
     */
    public boolean matchesAll(BufferWriter writer) {
        boolean result = true;
        boolean allWritten = true;
        int count = ArchiveCodec.countItems(buffer);
        for (int i = 0; i < count; i++) {
            BooleanRecordHandler item = ((BooleanRecordHandler) (ArchiveCodec.itemAt2(buffer, i)));
            allWritten = (allWritten && item.writeBoolean(writer));
        }
        if (!allWritten)
            result = false;
        else
            result = result && cells.write(writer);
        return result;
    }

    @Override
    public void release() {
        // The list's children are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(buffer);
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
        }
        if (cells != null) {
            cells.dispose();
            cells = null;
        }
    }
}
