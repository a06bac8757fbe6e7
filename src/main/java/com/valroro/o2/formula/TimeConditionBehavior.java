/*
 * Atom record holding a target type code and three integer operands, four bytes each, so sixteen
 * bytes after the base record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeConditionBehavior extends GroupShape
{
    public PptConstants.TimelineTargetType operationType = PptConstants.TimelineTargetType.TL_TOT_None;
    public int operandA = 0;
    public int operandB = 0;
    public int operandC = 0;

    public TimeConditionBehavior()
    {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeCondition.getCode());
        operationType = PptConstants.TimelineTargetType.TL_TOT_None;
        operandA = 0;
        operandB = 0;
        operandC = 0;
    }

    @Override
    public int getRecordVersion()
    {
        return super.getRecordVersion() + 4 + 4 + 4 + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        // The type code and operandC use countGroups while operandA and operandB use getRowCount;
        // writeAtom mirrors this with sliceValue and groupSubstring, so each field is written by
        // the counterpart of the call that read it.
        operationType = PptConstants.TimelineTargetType.fromCode(ArchiveCodec.countGroups(reader));
        operandA = ArchiveCodec.getRowCount(reader);
        operandB = ArchiveCodec.getRowCount(reader);
        operandC = ArchiveCodec.countGroups(reader);
        return true;

    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        // The write order must match readAtom's: type, operandA, operandB, operandC.
        boolean success = ArchiveCodec.sliceValue(writer, operationType.getCode());
        success = (success && ArchiveCodec.groupSubstring(writer, operandA));
        success = (success && ArchiveCodec.groupSubstring(writer, operandB));
        success = (success && ArchiveCodec.sliceValue(writer, operandC));

        return success;
    }

    @Override
    public void release()
    {
        return;
    }
}
