/*
 * Reads and writes one fixed-layout blip entry in this order: a four-byte blipType, the header3
 * block, the blipBody block, a four-byte delay, a one-byte usage, and one trailing byte.
 * getDataSize adds up the same parts, so it must change whenever the layout changes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class EscherBseRecord extends EscherRecord {
    public int blipType = 0;
    public ProtectionRecord header3 = null;
    public KeyRange blipBody = null;
    public int delay = 0;
    public byte usage = 0;

    public EscherBseRecord() {
        this.blipType = 0;
        this.header3 = new ProtectionRecord();
        this.blipBody = new KeyRange();
        this.delay = 0;
        this.usage = 0;
    }

    public int getDataSize() {
        // For example, if header3 is 16 bytes and blipBody is 8, the size is 16+4+8+4+1+1 = 34.
        // The last 1 is the trailing byte that readFrom discards and writeTo fills with -2.
        return this.header3.getSize() + 4 + this.blipBody.getSize() + 4 + 1 + 1;
    }

    /**
     * The result reflects only whether header3 and blipBody read correctly. delay, usage and the
     * trailing byte are read in every case and do not affect the returned value.
     */
    public boolean readFrom(ByteArrayReader reader) {
        this.blipType = ArchiveCodec.getHeaderCount(reader);
        boolean z = true;
        if (!this.header3.readProtection(reader) || !this.blipBody.read(reader)) {
            z = false;
        } else {
            z = true;
        }
        this.delay = ArchiveCodec.getHeaderCount(reader);
        this.usage = ArchiveCodec.readByte(reader);
        ArchiveCodec.readByte(reader);
        return z;
    }

    /**
     * The else-if chain stops at the first failed write, so a failure leaves the later fields
     * unwritten. Fields are written in the same order readFrom reads them.
     */
    public boolean writeTo(BufferWriter writer) {
        boolean z = true;
        if (!ArchiveCodec.charValueAt(writer, this.blipType)) {
            z = false;
        } else if (!this.header3.verifyProtection(writer)) {
            z = false;
        } else if (!this.blipBody.validate(writer)) {
            z = false;
        } else if (!ArchiveCodec.charValueAt(writer, this.delay)) {
            z = false;
        } else if (!ArchiveCodec.charAt(writer, this.usage)) {
            z = false;
        } else if (!ArchiveCodec.charAt(writer, (byte) -2)) {
            z = false;
        }
        return z;
    }

    @Override
    public void release() {
        if (this.header3 != null) {
            this.header3.dispose();
            this.header3 = null;
        }
        if (this.blipBody != null) {
            this.blipBody.dispose();
            this.blipBody = null;
        }
    }
}
