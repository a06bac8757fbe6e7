package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A record holding a single reference value, refId, counted as 4 bytes.
 */
class OutlineTextRefAtom extends GroupShape
{
    public int refId;
    public OutlineTextRefAtom()
    {
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_OutlineTextRefAtom.getCode());
        // refId stays 0 until readAtom or a caller sets it.
        refId = 0;
    }
    /*
     * Calculates bytesize of the header, plus bytesize of the
     * reference value.
     *
     * @return The ByteSize value.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public int getRecordVersion()
    {
        // This is the base value plus 4 for refId. A base of 8 gives 12.
        return super.getRecordVersion() + 4;
    }
      /**
     * Reads the binary representation of the numeric data value and constructs
     * the object.
     *
     * @param m Source of binary data.
     * @param context calling context.
     * @return true if successfully read, otherwise false.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public boolean readAtom(ByteArrayReader m, IdCounter context)
    {
        refId = ArchiveCodec.countGroups(m);
        // Always reports success; refId is not validated.
        return true;
    }
    /**
     * Writes the binary representation of the attribute to the stream.
     *
     * @param m Destination of binary data.
     * @param context calling context.
     * @return true if successfully written, otherwise false.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public boolean writeAtom(BufferWriter m, IdCounter context)
    {
        return ArchiveCodec.sliceValue(m, refId);
    }
    /**
     * Releases allocated memory for attributes.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public void dispose()
    {
    }
}
