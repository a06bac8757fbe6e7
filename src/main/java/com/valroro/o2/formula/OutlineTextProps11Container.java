package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Holds the entries of an RT_OutlineTextProps11 record as OutlineTextProps11Entry items in
 * textProps.
 */
class OutlineTextProps11Container extends GroupShape {
    /** Array of entries describing styles and style inheritance
     *  specific for each text level. */
    public NodeList textProps;
    public OutlineTextProps11Container()
    {
        super((byte) 15, '\0', (char) PptConstants.RecordType.RT_OutlineTextProps11.getCode());
        textProps = ArchiveCodec.getDefaultState();
    }
    /*
     * Calculates bytesize of the header, plus bytesize of
     * each child entry.
     *
     * @return The ByteSize value.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public int getRecordVersion()
    {
        // The total is the base value plus each entry's getSize. With a base of 8 and entries of
        // 20 and 30, the result is 58.
        int recordSize = super.getRecordVersion();
        int count = ArchiveCodec.countItems((ArrayValue) textProps);
        for(int i = 0; i < count; i++)
        {
            // Every item must be an OutlineTextProps11Entry, or the cast throws.
            OutlineTextProps11Entry node = (OutlineTextProps11Entry) ArchiveCodec.itemAt2(textProps, i);
            recordSize += node.getSize();
        }
        return recordSize;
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
        int i = r.getPosition();
        ShapeContext odcb = (ShapeContext)context;
        boolean retval = true;
        // Entries are read until the bytes consumed since the start reach shapeProps.size. The
        // last entry may read past that bound.
        while((r.getPosition()-i) < shapeProps.length)
        {
            OutlineTextProps11Entry node = new OutlineTextProps11Entry();
            // The entry is appended before it is read, so an entry that fails to read stays in
            // textProps.
            ArchiveCodec.appendItem(textProps, node, false);
            if(retval && node.read(r, odcb))
                retval = true;
            else
            {
                retval = false;
                // no further entry is read after a failure, so the position would not advance
                break;
            }
        }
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
        ShapeContext odcb = (ShapeContext)context;
        int count = ArchiveCodec.countItems((ArrayValue) textProps);
        boolean retval = true;
        for(int i = 0; i < count; i++)
        {
            OutlineTextProps11Entry node = (OutlineTextProps11Entry) ArchiveCodec.itemAt2(textProps, i);
            // After the first failure, the && skips the remaining entries. An empty list returns
            // true.
            retval = retval && node.write(m, odcb);
        }
        return retval;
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
        // Children are released before the list itself. Nulling textProps keeps a later dispose
        // from releasing the list again.
        ArchiveCodec.releaseChildren(textProps);
        if (textProps != null) {
            textProps.release();
            textProps = null;
        }
    }
}
