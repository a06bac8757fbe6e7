/*
 * Base for formula terms: it stores the one-byte type code each subclass passes to its
 * constructor, and its readFrom, validate and toCell defaults do no I/O and return true, true and
 * null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class Term extends BaseValue
{
    protected byte typeCode;

    public Term(byte p)
    {
        this.setTypeCode(p);
    }

    public boolean readFrom(RecordReader buffer)
    {
        return true;
    }

    public boolean validate(BiffWriter buffer)
    {
        return true;
    }

    // writes the type code, then the term's own data
    public boolean checkTypeAndValidate(BiffWriter buffer)
    {
        // Because of &&, validate runs only after the type code byte was written successfully; a
        // failed code write returns false with no term data written.
        return ArchiveCodec.writeByte(buffer, this.getTypeCode()) && this.validate(buffer);

    }

    public void setTypeCode(byte p)
    {
        this.typeCode = p;
    }

    public MutableString toCell()
    {
        MutableString result = null;

        return result;
    }

    public byte getTypeCode()
    {
        return typeCode;
    }

    @Override
    public void release()
    {
    }

}
