/*
 * Holds one record as a 16-bit flags word followed by raw data bytes. readAndMatch splits a type
 * code out of the flags, copies the data and, in one flag case, decodes a string payload from it;
 * matchText merges the type code back into the flags and writes flags then data. setPayload builds
 * the data bytes from a string in the same shape that readAndMatch decodes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.Constants;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class TimeNodeRecord extends Node {
    public MutableString payload; // optional
    public char flags; // record flags: see hasFlag
    protected short typeCode; // read/write: see getter
    protected byte[] data; // read/write: see getter
    protected int length; // read/write: see getter

    public TimeNodeRecord() {
        payload = null;
        typeCode = 0;
        data = null;
        length = 0;
        flags = (char) 0;
    }

    @Override
    public int measure(final CharValue ctx) {
        // The extra 2 bytes are the flags char that matchText writes before the data.
        return getDataLength() + 2;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setLength(int len) {
        length = len;
    }

    /**
     * Flags and type code are zeroed so that the payload case in readAndMatch applies when the
     * bytes are read back. The data is the string written after a leading zero char, followed by a
     * zero char, and the length is taken from the filled ByteBuf.
     */
    public void setPayload(final MutableString s) {
        flags = (char) 0;
        setTypeCode((short) 0);
        payload = ArchiveCodec.copyOrDefault(s, false, Constants.TriState._invalid_bool);

        BufferWriter nodeBaw = new BufferWriter(30);
        ArchiveCodec.matchesAt(nodeBaw, 0);
        ShapeUtils.matchesOptional(true, s, false, nodeBaw);
        ArchiveCodec.writeCharPair(nodeBaw, (char) 0);
        ByteBuf nodeData = new ByteBuf(0);

        byte[] nodeDataArr = nodeBaw.toByteArray(nodeData);

        if (nodeBaw != null)
            nodeBaw.release();

        setData(nodeDataArr);
        setLength(nodeData.getSize());
    }

    public void setTypeCode(short tc) {
        typeCode = tc;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean hasFlag(char flag) {
        // True only when every bit set in flag is also set in flags.
        return (flags & flag) == flag;
    }

    @Override
    public boolean readAndMatch(final CharValue ctx, final RecordReader header, int length) {
        boolean ret = true;
        flags = ArchiveCodec.readChar2(header);
        // type code occupies bits 5..14 of the flags
        setTypeCode((short) ((short) (flags >> 5 << 6) / 64));
        // The length includes the two flag bytes, so a length of 2 or less reads nothing and
        // leaves data as it was.
        int dataLength = length - 2;
        setLength(dataLength);

        if (dataLength > 0) {
            setData(new byte[dataLength]);
            ret = ArchiveCodec.readBytesRange(header, getData(), 0, dataLength, true);

            if (!this.hasFlag((char) 8) && !this.hasFlag((char) 16) && this.getTypeCode() == 0) {
                ByteArrayReader nodeBaw = new ByteArrayReader(getData(), dataLength);

                // A payload is decoded only when the data starts with a zero char, and those two
                // bytes are skipped first.
                if (ArchiveCodec.charOf(nodeBaw) == (char) 0) {
                    nodeBaw.skip(2);
                    payload = ShapeUtils.readStringAuto(ctx.getValue() >= 1536, nodeBaw);
                }

                if (nodeBaw != null)
                    nodeBaw.release();
            }
        }

        return ret;
    }

    @Override
    public boolean matchText(final CharValue ctx, BiffWriter trw) {
        boolean ret = true;
        // Mask 0x801f keeps bits 0..4 and 15. Type code 3 becomes 192, then 3, then 0x0060 once
        // shifted into bits 5..14.
        char modFlags = (char) (flags & '\u801f' | (char) ((char) (this.getTypeCode() * 64) >>> 6) << 5);
        ret = ret && ArchiveCodec.writeCharToStream(trw, modFlags);

        int dataLength = this.getDataLength();

        if (dataLength > 0)
            ret = ret && ArchiveCodec.writeFully(trw, this.getData(), 0, dataLength);

        return ret;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return length;
    }

    public MutableString getPayload() {
        return payload;
    }

    @Override
    public void doRelease() {
        if (payload != null) {
            payload.release();
            payload = null;
        }

        // The length field is not reset here.
        data = null;
    }
}
