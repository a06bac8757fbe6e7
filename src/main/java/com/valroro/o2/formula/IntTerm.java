/*
 * Holds an integer-pair formula term with type code 0, reading and writing start then end through
 * the codec's count routines. toCell ignores both values and always yields the text 0.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class IntTerm extends Term
{
    protected int start;
    protected int end;

    public IntTerm()
    {
        super((byte) 0);

        start = 0;
        end = 0;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(final int s)
    {
        start = s;
    }

    @Override
    public boolean readFrom(RecordReader buffer)
    {
        // start must be read before end to mirror the order in which validate writes them; the
        // method returns true regardless of the reads.
        this.setStart(ArchiveCodec.getHeaderCount(buffer));
        this.setEnd(ArchiveCodec.getHeaderCount(buffer));

        return true;
    }

    @Override
    public boolean validate(BiffWriter buffer)
    {
        return ArchiveCodec.matchesAt(buffer, this.getStart()) && ArchiveCodec.matchesAt(buffer, this.getEnd());
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(final int s)
    {
        end = s;
    }

    @Override
    public MutableString toCell()
    {
        MutableString r = new MutableString("0");

        return r;
    }

}
