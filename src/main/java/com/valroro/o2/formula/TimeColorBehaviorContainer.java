/*
 * Container record pairing a color behavior group with a behavior container, both required and
 * both created by the constructor. readAtom and writeAtom handle the two children in the same
 * fixed order, and getRecordVersion adds both sizes to the base.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeColorBehaviorContainer extends GroupShape
{
    public TimeColorBehaviorGroup colorBehavior = null;
    public TimeBehaviorContainer behaviorContainer = null;

    public TimeColorBehaviorContainer()
    {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeColorBehaviorContainer.getCode());
        colorBehavior = new TimeColorBehaviorGroup();
        behaviorContainer = new TimeBehaviorContainer();
    }

    @Override
    public int getRecordVersion()
    {
        int size = super.getRecordVersion();
        size = size + colorBehavior.getRecordVersion();
        size = size + behaviorContainer.getRecordVersion();
        return size;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        // No header look-ahead is needed because both children are always expected; the second
        // read is skipped once the first fails.
        boolean result = colorBehavior.readAtomChecked(reader, ids);
        result = (result && behaviorContainer.readAtomChecked(reader, ids));

        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        boolean result = colorBehavior.writeAtomOptional(writer, ids);
        result = (result && behaviorContainer.writeAtomOptional(writer, ids));

        return result;
    }

    @Override
    public void release()
    {
        if (colorBehavior != null)
        {
            colorBehavior.dispose();
            colorBehavior = null;
        }

        if (behaviorContainer != null)
        {
            behaviorContainer.dispose();
            behaviorContainer = null;
        }
    }
}
