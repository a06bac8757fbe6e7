/*
 * Atom record holding a two-bit flags word and a callback type code, eight bytes after the base
 * record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeCommandBehavior extends GroupShape
{
    public boolean flagOne = false;
    public boolean flagTwo = false;
    /**
     * Holds the event callback type until readAtom replaces it.
     */
    public PptConstants.TimelineCallbackType behaviorType = PptConstants.TimelineCallbackType.TL_TCBT_Event;

    public TimeCommandBehavior()
    {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeCommandBehavior.getCode());
        flagOne = false;
        flagTwo = false;
        behaviorType = PptConstants.TimelineCallbackType.TL_TCBT_Event;
    }

    @Override
    public int getRecordVersion()
    {
        return super.getRecordVersion() + 4 + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        int j = ArchiveCodec.getRowCount(reader);
        // Only bits 0x0001 and 0x0002 are kept; other bits are not preserved on write.
        flagOne = (j & 0x0001) != 0;
        flagTwo = (j & 0x0002) != 0;

        // The type code is read with countGroups and mapped through fromCode; writeAtom writes it
        // back through getCode with the matching sliceValue call.
        behaviorType = PptConstants.TimelineCallbackType.fromCode((ArchiveCodec.countGroups(reader)));

        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        int j = (flagOne ? 0x0001 : 0) | (flagTwo ? 0x0002 : 0);

        boolean success = ArchiveCodec.groupSubstring(writer, j);
        success = (success && ArchiveCodec.sliceValue(writer, behaviorType.getCode()));

        return success;
    }

    @Override
    public void release()
    {
        return;
    }
}
