/*
 * Reads one drawing group: first the spContainer, then a run of following records until the data
 * ends, a read fails, or a record type falls outside the accepted set. Only type 0xF007 records
 * are kept, as BlipStoreEntry objects in records. Types from 0xF018 to 0xF117 are skipped over.
 * writeTo and getSize cover spContainer and then the kept records, in list order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.NodeList;

class EscherDrawingGroup extends BaseValue {
    public EscherSpContainer spContainer = null;
    public ArrayValue records = null;

    public EscherDrawingGroup() {
        this.spContainer = null;
        this.records = ArchiveCodec.getDefaultState();
    }

    public void init() {
    }

    /**
     * spContainer is dereferenced right away, so it must be non-null before read is called. The
     * init call in this class does nothing.
     */
    public boolean read(ByteArrayReader reader) {
        init();
        boolean z;
        if (this.spContainer.read(reader)) {
            z = true;
        } else {
            z = false;
        }
        EscherRecordHeader header = new EscherRecordHeader();
        BoolHolder status = new BoolHolder(false);
        while (z && reader.hasMore(status)) {
            // One header object is reused for every record and disposed once after the loop.
            if (z && header.read(reader)) {
                z = true;
            } else {
                z = false;
            }
            EscherRecord record;
            if (header.recordType == '\uf007') {
                // Entries start as msoblipUNKNOWN; readContent then reads their content from the
                // stream.
                record = new BlipStoreEntry(ShapeTypes.BlipType.msoblipUNKNOWN);
                record.initFromHeader(header);
                z = z && record.readContent(reader);
            } else {
                // a record outside this range ends the group: step back over its header
                if (header.recordType < '\uf018' || header.recordType > '\uf117') {
                    reader.rewind(EscherRecordHeader.headerSize());
                    break;
                }
                // Records in this range are consumed by their declared length and not stored, so
                // writeTo will not write them back.
                reader.skip(header.length);
                record = null;
            }
            if (record != null) {
                ArchiveCodec.appendItem(this.records, record, false);
            }
        }
        if (header != null) {
            header.dispose();
        }
        return z;
    }

    public boolean writeTo(BufferWriter writer) {
        // Stops writing the kept records once any write fails, because of the short-circuit.
        boolean z = this.spContainer.write(writer);
        int count = ArchiveCodec.countItems((NodeList) this.records);
        for (int i = 0; i < count; i++) {
            EscherRecord record = (EscherRecord) ArchiveCodec.getItem(this.records, i);
            z = z && record.write(writer);
        }
        return z;
    }

    public int getSize() {
        // The total is spContainer's size plus each kept record's size. Skipped records are not
        // counted.
        int i = this.spContainer.getSize() + 0;
        int count = ArchiveCodec.countItems((NodeList) this.records);
        for (int i2 = 0; i2 < count; i2++) {
            i += ((EscherRecord) ArchiveCodec.getItem(this.records, i2)).getSize();
        }
        return i;
    }

    @Override
    public void release() {
        if (this.spContainer != null) {
            this.spContainer.dispose();
            this.spContainer = null;
        }
        ArchiveCodec.releaseChildren(this.records);
        if (this.records != null) {
            this.records.dispose();
            this.records = null;
        }
    }
}
