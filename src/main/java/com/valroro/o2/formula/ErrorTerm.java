/*
 * Holds an error formula term with type code 16, carrying a kind byte, a level byte, a symbol char
 * and a number. readFrom and validate handle these four fields in that same order, and toCell
 * turns the kind into its display text through ErrorValues.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ErrorTerm extends Term
{
    protected byte kind;
    protected byte level;
    protected char symbol;
    protected int number;

    public ErrorTerm()
    {
        super((byte) 16);
        kind = 0;
        level = 0;
        symbol = 0;
        number = 0;
    }

    public byte getKind()
    {
        return kind;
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

    @Override
    public boolean readFrom(RecordReader buffer)
    {
        // Order here must match validate: kind, level, symbol, then number; readFrom returns true
        // whatever the reads produced.
        byte b = ArchiveCodec.readByte(buffer);
        setKind(b);

        b =  ArchiveCodec.readByte(buffer);
        setLevel(b);

        char c = ArchiveCodec.charOf(buffer);
        setSymbol(c);

        setNumber(ArchiveCodec.getHeaderCount(buffer));

        return true;
    }

    @Override
    public boolean validate(BiffWriter buffer)
    {
        return ArchiveCodec.writeByte(buffer, getKind()) && ArchiveCodec.writeByte(buffer, getLevel()) && ArchiveCodec.writeCharPair(buffer, getSymbol())
                && ArchiveCodec.matchesAt(buffer, getNumber());
    }

    public byte getLevel()
    {
        return level;
    }

    public void setLevel(byte p)
    {
        level = p;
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
        MutableString r;

        // Only the kind selects the text; level, symbol and number play no part. When a value is
        // found, retain is called on it before it is returned, and a kind with no entry yields
        // null.
        r = ErrorValues.errorValueOf(this.getKind());

        if (r!=null)
        {
            r.retain();
        }

        return r;
    }

}
