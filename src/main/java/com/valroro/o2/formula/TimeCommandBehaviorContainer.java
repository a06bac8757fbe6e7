/*
 * Container record made of a required command behavior atom, an optional time variant and a
 * required behavior container. readAtom reads the atom, looks one header ahead, reads a variant if
 * that header is a TimeVariant record of any instance, and passes the leftover header to the
 * behavior container. writeAtom and getRecordVersion cover the same children in the same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeCommandBehaviorContainer extends GroupShape
{
    public TimeCommandBehavior commandBehavior = null;
    /**
     * Null unless a TimeVariant record follows the command atom; the record instance is not
     * checked here.
     */
    public TimeVariant variant = null;
    public TimeBehaviorContainer extraBehaviors = null;

    public TimeCommandBehaviorContainer()
    {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeCommandBehaviorContainer.getCode());
        commandBehavior = new TimeCommandBehavior();
        variant = null;
        extraBehaviors = new TimeBehaviorContainer();
    }

    @Override
    public int getRecordVersion()
    {
        int size = super.getRecordVersion();
        size = size + commandBehavior.getRecordVersion();
        if (variant != null)
        {
            // The variant's size comes from computeSize, not getRecordVersion.
            size = size + variant.computeSize();
        }

        size = size + extraBehaviors.getRecordVersion();

        return size;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        boolean result = true;
        ShapeContext shapeContext = (ShapeContext)ids;
        boolean success = commandBehavior.readAtomChecked(reader, shapeContext);

        BlankRecord header = new BlankRecord();
        success = (success && header.read(reader));

        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode())
        {
            variant = new TimeVariant();
            variant.setHeader(header);
            success = (success && variant.readAtom(reader, shapeContext));

            success = (success && header.read(reader));
        }

        // The behavior container takes the header consumed by the look-ahead as its own, so it
        // reads only its body from the current position.
        extraBehaviors.setContext(header);
        success = (success && extraBehaviors.readAtom(reader, shapeContext));

        if (success == false)
        {
            result = false;
        }

        if (header != null)
        {
            header.dispose();
        }

        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        boolean result = true;
        // Writes in read order so the optional variant sits between the command atom and the
        // behavior container.
        boolean success = commandBehavior.writeAtomOptional(writer, ids);

        if (variant != null)
        {
            success = (success && variant.writeAtomOptional(writer, ids));
        }

        success = (success && extraBehaviors.writeAtomOptional(writer, ids));
        if (success == false)
        {
            result = false;
        }

        return result;
    }

    @Override
    public void release()
    {
        if (commandBehavior != null)
        {
            commandBehavior.dispose();
            commandBehavior = null;
        }

        if (variant != null)
        {
            variant.dispose();
            variant = null;
        }

        if (extraBehaviors != null)
        {
            extraBehaviors.dispose();
            extraBehaviors = null;
        }
    }
}
