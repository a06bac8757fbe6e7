package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RawStorageRecord extends GroupShape {
    /**
     * Holds the stored data bytes.
     */
    public byte[] data;
    /**
     * Holds the length of the data buffer.
     */
    public int length;
    /**
     * Constructs a storage record with no data.
     */
    public RawStorageRecord() {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_ExternalOleObjectStg.getCode());
        data = null;
        length = 0;
    }
    /**
     * Reads the whole record body as data bytes.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        if (shapeProps.length < 0) {
            length = 0;
            return false;
        }
        length = shapeProps.length;
        data = new byte[length];
        return ArchiveCodec.readBytesRange(input, data, 0, length, true);
    }
    /**
     * Writes the data bytes.
     */
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        return ArchiveCodec.writeFully(output, data, 0, length);
    }
    /**
     * Releases the data buffer.
     */
    @Override
    public void release() {
        data = null;
    }
}
