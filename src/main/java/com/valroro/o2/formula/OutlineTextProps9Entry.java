package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * One outline level: a header atom followed by a TextStyleList9 style record.
 */
class OutlineTextProps9Entry extends BaseValue
{
    /** Header with the outline level and text type.
     *  RT_OutlineTextPropsHeader9Atom record */
    public OutlineTextPropsHeaderAtom header;
    /** Text style data for the outline level. */
    public TextStyleList9 textStyle;
    public OutlineTextProps9Entry()
    {
        header = new OutlineTextPropsHeaderAtom();
        textStyle = new TextStyleList9();
    }
    /*
     * Calculates bytesize of the header, plus bytesize of
     * the text style.
     *
     * @return The ByteSize value.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     **/
   public int getSize()
    {
        // This is the header size plus the style size. A header of 16 and a style of 40 give 56.
        return 0 + header.getRecordVersion() + textStyle.getRecordVersion();
    }
    /**
     * Reads the binary representation of the array item and constructs
     * the item object.
     *
     * @param r Source of binary data.
     * @param odcb calling context.
     * @return true if successfully read, otherwise false.
     *
     * @see com.valroro.datetime.ByteArrayReader
     * @see com.valroro.datetime.BufferWriter
     * @see com.valroro.o2.formula.ShapeContext
     **/
    public boolean read(ByteArrayReader r, ShapeContext odcb)
    {
        // The header is read before the style, the same order write uses. If the header fails, the
        // style is not read.
        return header.readAtomChecked(r,odcb) && textStyle.readAtomChecked(r,odcb);
    }
    /**
     * Writes the binary representation of the attribute to the stream.
     *
     * @param m Destination of binary data.
     * @param odcb calling context.
     * @return true if successfully written, otherwise false.
     *
     * @see com.valroro.datetime.BufferWriter
     * @see com.valroro.o2.formula.ShapeContext
     *
     **/
    public boolean write(BufferWriter m, ShapeContext odcb)
    {
        // This uses the same order as read. If the header write fails, the style is not written.
        return header.writeAtomOptional(m,odcb) && textStyle.writeAtomOptional(m,odcb);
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
        // The fields are nulled after release, so calling getSize, read or write after dispose
        // throws NullPointerException.
        if(header != null)
        {
            header.release();
            header = null;
        }
        if(textStyle != null)
        {
            textStyle.release();
            textStyle = null;
        }
    }
}
