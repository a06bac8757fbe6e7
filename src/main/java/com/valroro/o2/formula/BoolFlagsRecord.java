/*
 * Serializes a record made of a 16-bit flag word followed by one 16-bit width. Four booleans sit
 * in the low four bits of the flag word. The bit2 flag decides whether defaultWidth or altWidth is
 * the width that gets read or written, and the other width field is left untouched. readAndMatch
 * and matchText mirror each other byte for byte, and measure reports the fixed size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class BoolFlagsRecord
extends Node
{
    public boolean bit1 = false;
    public boolean bit2 = false;   // selects which width is stored
    public boolean bit4 = false;
    public boolean bit8 = false;
    public short defaultWidth = 0;
    public short altWidth = 0;

    public BoolFlagsRecord()
    {
        bit1 = false;
        bit2 = false;
        bit4 = false;
        bit8 = false;
        // Both widths start at 300, so the width not selected by bit2 keeps this value after a
        // read.
        defaultWidth = 300;
        altWidth = 300;
    }

    @Override
    public int measure(CharValue shapeContext)
    {
        int result = 2;

        // Both branches add 2, so the size is always 4: two flag bytes plus one short width.
        if (!this.bit2)
            result += 2;
        else
            result += 2;

        return result;
    }

    @Override
    public boolean readAndMatch(CharValue shapeContext, RecordReader recordReader, int iMember)
    {
        boolean result = true;

        // Only the low four bits are kept, so any higher bits in the stored word are written back
        // as zero by a later matchText.
        char data = ArchiveCodec.readChar2(recordReader);

        {
            this.bit1 = (0 != (data & 1));
            this.bit2 = (0 != (data & 2));
            this.bit4 = (0 != (data & 4));
            this.bit8 = (0 != (data & 8));

            if(!this.bit2)
                this.defaultWidth = ArchiveCodec.shortOf(recordReader);
            else
                this.altWidth = ArchiveCodec.shortOf(recordReader);
        }

        return result;
    }

    @Override
    public boolean matchText(CharValue shapeContext, BiffWriter biffWriter)
    {
        boolean result = true;

        char data = 0;
        {
            data |= this.bit1 ? (char) 1 : (char) 0;
            data |= this.bit2 ? (char) 2 : (char) 0;
            data |= this.bit4 ? (char) 4 : (char) 0;
            data |= this.bit8 ? (char) 8 : (char) 0;
        }

        if(result)
        {
            result = ArchiveCodec.writeCharToStream(biffWriter, data);
        }

        // The width written follows the bit2 flag.
        //
        if(!this.bit2)
            result = result && ArchiveCodec.writeShort(biffWriter, this.defaultWidth);
        else
            result = result && ArchiveCodec.writeShort(biffWriter, this.altWidth);

        return result;
    }

    @Override
    public void dispose()
    {
    }
}
