/*
 * Holds a floating-point formula term with type code 1, stored as a single double that readFrom
 * reads and validate writes. toCell formats the value with the codec's general-number formatter
 * into a new builder.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class DoubleTerm extends Term
{
    protected double value;

    public DoubleTerm()
    {
        super((byte) 1);
        value = 0.0;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(final double p)
    {
        value = p;
    }

    @Override
    public boolean readFrom(RecordReader buffer)
    {
        this.setValue(ArchiveCodec.readDouble(buffer));

        return true;
    }

    @Override
    public boolean validate(BiffWriter buffer)
    {
        return ArchiveCodec.writeDouble(buffer, this.getValue());
    }

    @Override
    public MutableString toCell()
    {
        TextBuilder r = ArchiveCodec.newStringBuilder();
        // The builder itself is returned as the cell text, which the return type allows because a
        // TextBuilder can be assigned to MutableString.
        ArchiveCodec.appendGeneralNumber(r, this.getValue(), false);

        return r;
    }

}
