package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The record body is a level followed by a text type, each counted as 4 bytes.
 */
class OutlineTextPropsHeaderAtom extends GroupShape {
    public int level;
    public PptConstants.TextType textType;
    public OutlineTextPropsHeaderAtom()
    {
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_OutlineTextPropsHeader9Atom.getCode());
        // These defaults are what gets written for an entry that was never read: level 0 and the
        // title text type.
        level = 0;
        textType = PptConstants.TextType.Tx_TYPE_TITLE;
    }
    /*
     * Calculates bytesize of the header, plus bytesize of the
     * level and text type values.
     *
     * @return The ByteSize value.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
    @Override
    public int getRecordVersion()
    {
        // This is the base value plus 4 for the level and 4 for the text type. A base of 8 gives
        // 16.
        return super.getRecordVersion() + 4 + 4;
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
        // The level is read before the text type. writeAtom emits them in the same order.
        level = ArchiveCodec.getRowCount(m);
        textType = PptConstants.TextType.fromCode(ArchiveCodec.countGroups(m));
        // Always reports success; the values read are not checked here.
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
        // If writing the level fails, the text type is not written.
        return ArchiveCodec.groupSubstring(m, level) &&
        ArchiveCodec.sliceValue(m, textType.getCode());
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
