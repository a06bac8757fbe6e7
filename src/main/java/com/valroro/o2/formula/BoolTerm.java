/*
 * Holds a boolean formula term with type code 4 and moves it to and from a record stream. readFrom
 * and validate visit the same four fields in the same order (flag, kind byte, symbol char,
 * number), so what validate writes lines up with what readFrom reads. toCell renders only the
 * flag, as the text TRUE or FALSE.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.Constants.TriState;

class BoolTerm extends Term
{
    protected boolean flag;
    protected byte kind;
    protected char symbol;
    protected int number;

    public BoolTerm()
    {
        super((byte) 4);

        flag = false;
        kind = 0;
        symbol = 0;
        number = 0;
    }

    public void setKind(final byte p)
    {
        kind = p;
    }

    public void setSymbol(final char p)
    {
        symbol = p;
    }

    public void setNumber(final int s)
    {
        number = s;
    }

    public void setFlag(final boolean b)
    {
        flag = b;
    }

    public boolean getFlag()
    {
        return flag;
    }

    @Override
    public boolean readFrom(RecordReader buffer)
    {
        // Fields are read in stream order and must stay in step with validate; readFrom returns
        // true whatever the codec calls produced.
        setFlag(ArchiveCodec.hasFlag(buffer));

        byte b = ArchiveCodec.readByte(buffer);
        setKind(b);

        char c = ArchiveCodec.charOf(buffer);
        setSymbol(c);

        setNumber(ArchiveCodec.getHeaderCount(buffer));

        return true;
    }

    @Override
    public boolean validate(BiffWriter buffer)
    {
        // The && chain stops at the first failed write and returns false, which can leave the
        // earlier fields already in the buffer.
        return ArchiveCodec.writeBool(buffer, getFlag()) && ArchiveCodec.writeByte(buffer, getKind()) && ArchiveCodec.writeCharPair(buffer, getSymbol()) && ArchiveCodec.matchesAt(buffer, getNumber());
    }

    public byte getKind()
    {
        return kind;
    }

    public char getSymbol()
    {
        return symbol;
    }

    public int getNumber()
    {
        return number;
    }

    @Override
    public MutableString toCell()
    {
        MutableString result;

        if (this.getFlag())
        {
            result = ArchiveCodec.wrapString("TRUE", false, TriState._invalid_bool);
        }
        else
        {
            result = ArchiveCodec.wrapString("FALSE", false, TriState._invalid_bool);
        }

        return result;
    }

}
