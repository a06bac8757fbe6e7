/*
 * Atom record that carries one integer stored in four bytes, read with countGroups and written
 * with the matching sliceValue call.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeAnimationValue extends GroupShape
{
    public int value = 0;

    public TimeAnimationValue()
    {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeAnimationValue.getCode());
        value = 0;
    }

    @Override
    public int getRecordVersion()
    {
        // Four bytes for the single value field are added on top of the base record size.
        return super.getRecordVersion() + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        // Returns true whatever value was read.
        value = ArchiveCodec.countGroups(reader);
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        return ArchiveCodec.sliceValue(writer, value);
    }

    @Override
    public void release()
    {
        return;
    }
}
