/*
 * Represents one entry of an animation value list: a required value atom followed by up to two
 * optional time variants. read consumes the value, then looks ahead at record headers to pick up a
 * variant with instance 0 and then one with instance 1, and finally steps back over the last
 * header so the next reader starts at that header. write emits the same sequence, and computeSize
 * sums the parts so the list can report its total size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeAnimationValueEntry extends com.valroro.text.BaseValue
{

    /**
     * Required; variantA and variantB stay null unless read finds matching records.
     */
    public TimeAnimationValue value = null;
    public TimeVariant variantA = null;
    public TimeVariant variantB = null;

    public TimeAnimationValueEntry()
    {
        value = new TimeAnimationValue();
        variantA = null;
        variantB = null;
    }

    public int computeSize()
    {
        // Starts at zero because the entry adds no bytes of its own beyond its children.
        int size = 0;
        size = size + value.getRecordVersion();

        if (variantA != null)
        {
            size = size + variantA.computeSize();
        }

        if (variantB != null)
        {
            size = size + variantB.computeSize();
        }

        return size;
    }

    public boolean read(ByteArrayReader reader, ShapeContext shapeContext)
    {
        boolean result = true;
        boolean success = value.readAtomChecked(reader, shapeContext);

        BlankRecord header = new BlankRecord();
        success = (success && header.read(reader));

        // A TimeVariant record with instance 0 is read as a TimeVariant into variantA.
        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode() && 0 == header.instance)
        {
            variantA = new TimeVariant();
            variantA.setHeader(header);
            success = (success && variantA.readAtom(reader, (IdCounter)shapeContext));

            success = (success && header.read(reader));
        }

        // Checked after the instance 0 case, so the two variants are recognized only in the order
        // instance 0 then instance 1.
        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode() && 1 == header.instance)
        {
            variantB = new TimeVariant();
            variantB.setHeader(header);

            success = (success && variantB.readAtom(reader, shapeContext));

            success = (success && header.read(reader));
        }

        // This always moves back over the header read ahead after the optional records, whichever
        // of them were present.
        reader.skip(-BlankRecord.headerSize());

        if (success == false)
        {
            result = false;
        }

        if(header != null)
        {
            header.dispose();
        }

        return result;
    }

    public boolean write(BufferWriter writer, ShapeContext shapeContext)
    {
        boolean result = true;

        boolean success = value.writeAtomOptional(writer, shapeContext);

        if (variantA != null)
        {
            // Variants are written in the order read expects: instance 0 before instance 1.
            success = (success && variantA.writeAtomOptional(writer, shapeContext));
        }

        if (variantB != null)
        {
            success = (success && variantB.writeAtomOptional(writer, shapeContext));
        }

        if (success == false)
        {
            result = false;
        }

        return result;
    }

    @Override
    public void release()
    {
        if (value != null)
        {
            value.dispose();
            value = null;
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
    }
}
