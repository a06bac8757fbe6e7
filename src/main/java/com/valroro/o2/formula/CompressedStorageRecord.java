package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CompressedStorageRecord extends GroupShape {
    /**
     * Holds the leading 4-byte value of the record.
     */
    public int format;
    /**
     * Holds the stored data bytes.
     */
    public byte[] data;
    /**
     * Holds the length of the data buffer.
     */
    public int length;
    /**
     * Constructs a storage record with default values and no data.
     */
    public CompressedStorageRecord() {
        super((byte)0, (char)1, (char)PptConstants.RecordType.RT_ExternalOleObjectStg.getCode());
        format = 0;
        data = null;
        length = 0;
    }
    /**
     * Reads the leading 4-byte value and the remaining data bytes.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        format = ArchiveCodec.getRowCount(input);
        if (shapeProps.length < 4) {
            length = 0;
            return false;
        }
        length = shapeProps.length - 4;
        data = new byte[length];
        return ArchiveCodec.readBytesRange(input, data, 0, length, true);
    }
    /**
     * Writes the leading 4-byte value and the data bytes.
     */
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        boolean result = false;
        if (ArchiveCodec.groupSubstring(output, format)) {
            result = ArchiveCodec.writeFully(output, data, 0, length);
        }
        return result;
    }
    /**
     * Releases the data buffer.
     */
    @Override
    public void release() {
        data = null;
    }
}
