/*
 * Atom record holding a flags word and three integers, decoded into two booleans and the start,
 * end and step fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeBehavior extends GroupShape
{
    public boolean visible = false;
    public boolean looping = false;
    public int startFrame = 0;
    public int endFrame = 0;
    public int frameStep = 0;

    public TimeBehavior()
    {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeBehavior.getCode());
        visible = false;
        looping = false;
        startFrame = 0;
        endFrame = 0;
        frameStep = 0;
    }

    @Override
    public int getRecordVersion()
    {
        // Four 4-byte fields: the flags word plus startFrame, endFrame and frameStep.
        return super.getRecordVersion() + 4 + 4 + 4 + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        int j = ArchiveCodec.getRowCount(reader);
        // Only bits 0x0001 and 0x0004 are kept; other bits of the flags word are dropped and
        // written back as zero.
        visible = (j & 0x0001) != 0;
        looping = (j & 0x0004) != 0;

        startFrame = ArchiveCodec.getRowCount(reader);
        endFrame = ArchiveCodec.getRowCount(reader);
        frameStep = ArchiveCodec.getRowCount(reader);

        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        // For example visible and looping both true give 0x0005, and visible alone gives 0x0001.
        int j = (visible ? 0x0001 : 0) | (looping ? 0x0004 : 0);

        boolean success = ArchiveCodec.groupSubstring(writer, j);
        success = (success && ArchiveCodec.groupSubstring(writer, startFrame));
        success = (success && ArchiveCodec.groupSubstring(writer, endFrame));
        success = (success && ArchiveCodec.groupSubstring(writer, frameStep));

        return success;
    }

    @Override
    public void release()
    {
        return;
    }
}
