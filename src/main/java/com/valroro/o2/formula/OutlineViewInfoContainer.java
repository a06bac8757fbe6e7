package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class OutlineViewInfoContainer extends GroupShape
{
    /** View information atom, if present. */
    public ViewInfoAtom viewInfo;
    public OutlineViewInfoContainer()
    {
        super((byte) 15, '\u0001', (char) PptConstants.RecordType.RT_OutlineViewInfo.getCode());
        viewInfo = null;
    }
    /**
     * Reads the binary representation of the array item and constructs
     * the item object.
     *
     * @param r Source of binary data.
     * @param context calling context.
     * @return true if successfully read, otherwise false.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter context)
    {
        ShapeContext odcb = (ShapeContext)context;
        boolean retval = true;
        BlankRecord record = new BlankRecord();
        if(record.read(r))
            retval = true;
        else
            retval = false;
        if(record.recordType == (char) PptConstants.RecordType.RT_ViewInfoAtom.getCode())
        {
            viewInfo = new ViewInfoAtom();
            viewInfo.setContext(record);
            if(!(retval && viewInfo.readAtom(r, odcb)) || !record.read(r))
                retval = false;
        }
        r.skip(-BlankRecord.headerSize());
        if(record != null)
            record.release();
        return retval;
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
        return (viewInfo == null) || viewInfo.writeAtomOptional(m, context);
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
        if(viewInfo != null)
        {
            viewInfo.release();
            viewInfo = null;
        }
    }
}
