/*
 * Holds an animate-behavior container record made of a required attributes atom, an optional
 * animation value list, up to three optional time variants chosen by record instance, and a
 * required behavior container. readAtom walks the children in that order, reading one header ahead
 * to decide which optional record comes next, and hands the last header read to the behavior
 * container. writeAtom emits the children in the same order and getRecordVersion sums their sizes,
 * so all three methods must agree whenever a child is added.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeAnimateBehaviorContainer extends GroupShape
{
    /**
     * Required child, created by the constructor and always read and written first.
     */
    public TimeBehaviorAtom attributes = null;
    /**
     * Present only when the stream holds a value list record right after the attributes; otherwise
     * null and then skipped by the size sum and the write.
     */
    public TimeAnimationValueList valueList = null;
    /**
     * Filled from a TimeVariant record with instance 1; variantB takes instance 2 and variantC
     * instance 3.
     */
    public TimeVariant variantA = null;
    public TimeVariant variantB = null;
    public TimeVariant variantC = null;
    public TimeBehaviorContainer behaviors = null;

    public TimeAnimateBehaviorContainer()
    {
        // Version 15 is the value every container class in this package passes to the base, while
        // the atom classes pass 0.
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeAnimateBehaviorContainer.getCode());
        attributes = new TimeBehaviorAtom();
        valueList = null;
        variantA = null;
        variantB = null;
        variantC = null;
        behaviors = new TimeBehaviorContainer();
    }

    @Override
    public int getRecordVersion()
    {
        int size = super.getRecordVersion();
        size = size + attributes.getRecordVersion();
        if (valueList != null)
        {
            size = size + valueList.getRecordVersion();
        }

        if (variantA != null)
        {
            // The variants report their size through computeSize rather than getRecordVersion.
            size = size + variantA.computeSize();
        }

        if (variantB != null)
        {
            size = size + variantB.computeSize();
        }

        if (variantC !=null)
        {
            size = size + variantC.computeSize();
        }

        size = size + behaviors.getRecordVersion();
        return size;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        boolean result = true;
        ShapeContext shapeContext = (ShapeContext)ids;
        boolean success = attributes.readAtomChecked(reader, shapeContext);

        // A generic header is read after the attributes to look ahead at the next record type
        // before committing to a child class.
        BlankRecord record = new BlankRecord();
        success = (success && record.read(reader));

        if (record.recordType == (char)PptConstants.RecordType.RT_TimeAnimationValueList.getCode())
        {
            valueList = new TimeAnimationValueList();
            valueList.setContext(record);

            success = (success && valueList.readAtom(reader, shapeContext));

            success = (success && record.read(reader));
        }

        // A failed read leaves the header unchanged, so the loop stops there.
        while (success && record.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode())
        {
            // Instances 1, 2 and 3 map to variantA, variantB and variantC; a later record with the
            // same instance replaces the earlier one.
            if ((char)1 == record.instance)
            {
                variantA = new TimeVariant();
                variantA.setHeader(record);

                success = (success && variantA.readAtom(reader, shapeContext));
            }
            else if ((char)2 == record.instance)
            {
                variantB = new TimeVariant();
                variantB.setHeader(record);

                success = (success && variantB.readAtom(reader, shapeContext));
            }
            else if ((char)3 == record.instance)
            {
                variantC = new TimeVariant();
                variantC.setHeader(record);

                success = (success && variantC.readAtom(reader, shapeContext));
            }

            // Reading the next header is what advances the loop; the record after the last variant
            // is left in record.
            success = (success && record.read(reader));
        }

        // The behavior container receives the header already consumed by the look-ahead, so it
        // reads only its body from the current position.
        behaviors.setContext(record);
        success = (success && behaviors.readAtom(reader, shapeContext));

        if (success == false)
        {
            result = false;
        }

        if (record != null)
        {
            record.dispose();
        }

        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        boolean result = true;
        // Writing follows the read order exactly so the written stream reads back into the same
        // fields.
        boolean success = attributes.writeAtomOptional(writer, ids);
        if (valueList != null)
        {
            success = (success && valueList.writeAtomOptional(writer, ids));
        }

        if (variantA != null)
        {
            success = (success && variantA.writeAtomOptional(writer, ids));
        }

        if (variantB != null)
        {
            success = (success && variantB.writeAtomOptional(writer, ids));
        }

        if (variantC != null)
        {
            success = (success && variantC.writeAtomOptional(writer, ids));
        }

        success = (success && behaviors.writeAtomOptional(writer, ids));
        if (success == false)
        {
            result = false;
        }

        return result;
    }

    @Override
    public void release()
    {
        // Each child is disposed and then nulled, so a second release call does nothing more.
        if (attributes != null)
        {
            attributes.dispose();
            attributes = null;
        }

        if (valueList != null)
        {
            valueList.dispose();
            valueList = null;
        }

        if (variantA != null)
        {
            variantA.dispose();
            variantA = null;
        }

        if (variantB != null)
        {
            variantB.dispose();
            variantB = null;
        }

        if (variantC != null)
        {
            variantC.dispose();
            variantC = null;
        }

        if (behaviors != null)
        {
            behaviors.dispose();
            behaviors = null;
        }
    }
}
