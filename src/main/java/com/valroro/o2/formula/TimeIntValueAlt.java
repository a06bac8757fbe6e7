/*
 * Integer-typed time variant value that appends one four-byte integer after the base variant data.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeIntValueAlt extends Variant
{
    public int intValue = 0;

    public TimeIntValueAlt()
    {
        super(PptConstants.TimelineValueType.TL_TVT_Int);
        intValue = 0;
    }

    @Override
    public int getRecordVersion()
    {
        return super.getRecordVersion() + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        // The base variant data comes first, so the integer is read after it; the base read's
        // result is what this method returns.
        boolean result = super.readAtom(reader, ids);
        intValue = ArchiveCodec.countGroups(reader);
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        boolean result = super.writeAtom(writer, ids);
        // The integer is written only if the base write succeeded.
        result = (result && ArchiveCodec.sliceValue(writer, intValue));
        return result;
    }

    @Override
    public void release()
    {
        return;
    }
}
