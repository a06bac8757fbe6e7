/*
 * Reads and writes a header, two lists of tag items and a trailing character string. The header's
 * countCols and countRows carry the byte lengths of the row and column item lists. read uses these
 * lengths as loop bounds, and write recomputes them from the items before the header goes out. All
 * four parts are created in the constructor and disposed in release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ArrayRecord extends BaseValue {
    public HeaderRecord header;
    public NodeList rowItems;
    public NodeList columnItems;
    public CharStringValue trailer;

    public ArrayRecord() {
        header = null;
        rowItems = null;
        columnItems = null;
        trailer = null;
        header = new HeaderRecord();
        rowItems = ArchiveCodec.getDefaultState();
        columnItems = ArchiveCodec.getDefaultState();
        trailer = new CharStringValue();
    }

    public boolean read(ByteArrayReader reader) {
        boolean ok = true;
        boolean headerOk = header.read(reader);
        // the header gives the byte length of each item list
        int start = reader.getPosition();
        // Items are read until the bytes consumed since start reach the length. The mask reads the
        // signed byte as 0-255, so a stored -56 means 200 bytes.
        while (reader.getPosition() - start < (header.countCols & 255)) {
            TagValue tagRecord = new TagValue();
            tagRecord.readFrom(reader);
            ArchiveCodec.appendItem(rowItems, tagRecord, false);
        }
        start = reader.getPosition();
        while (reader.getPosition() - start < (header.countRows & 255)) {
            TagValue tagRecord = new TagValue();
            tagRecord.readFrom(reader);
            ArchiveCodec.appendItem(columnItems, tagRecord, false);
        }
        // Because of the short-circuit, the trailer is not read when the header read failed,
        // although both item lists have already been consumed.
        if (!headerOk || !trailer.readChars(reader)) {
            ok = false;
        }
        return ok;
    }

    public boolean write(BufferWriter writer) {
        boolean ok = true;
        // Lengths are summed from each item's encodedSize. The byte cast keeps only the low 8
        // bits, so items totalling 300 bytes store 44.
        header.countCols = 0;
        int count = ArchiveCodec.countItems((ArrayValue)rowItems);
        for (int i = 0; i < count; ++i) {
            TagValue tagRecord = (TagValue)ArchiveCodec.itemAt2(rowItems, i);
            HeaderRecord _this = header;
            header.countCols = (byte)(_this.countCols + tagRecord.encodedSize());
        }
        header.countRows = 0;
        count = ArchiveCodec.countItems((ArrayValue)columnItems);
        for (int i = 0; i < count; ++i) {
            TagValue tagRecord = (TagValue)ArchiveCodec.itemAt2(columnItems, i);
            HeaderRecord _this = header;
            header.countRows = (byte)(_this.countRows + tagRecord.encodedSize());
        }
        // The header is written only after both sums, so it carries the new lengths.
        boolean headerOk = header.write(writer);
        count = ArchiveCodec.countItems((ArrayValue)rowItems);
        for (int i = 0; i < count; ++i) {
            TagValue tagRecord = (TagValue)ArchiveCodec.itemAt2(rowItems, i);
            // After a failed write, the && skips the remaining items, and the trailer is written
            // only if everything before it succeeded.
            headerOk = headerOk && tagRecord.matches(writer);
        }
        count = ArchiveCodec.countItems((ArrayValue)columnItems);
        for (int i = 0; i < count; ++i) {
            TagValue tagRecord = (TagValue)ArchiveCodec.itemAt2(columnItems, i);
            headerOk = headerOk && tagRecord.matches(writer);
        }
        return headerOk && trailer.writeChars(writer);
    }

    @Override
    public void release() {
        if (header != null) {
            header.dispose();
            header = null;
        }
        // The items in each list are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(rowItems);
        if (rowItems != null) {
            rowItems.dispose();
            rowItems = null;
        }
        ArchiveCodec.releaseChildren(columnItems);
        if (columnItems != null) {
            columnItems.dispose();
            columnItems = null;
        }
        if (trailer != null) {
            trailer.dispose();
            trailer = null;
        }
    }

}
