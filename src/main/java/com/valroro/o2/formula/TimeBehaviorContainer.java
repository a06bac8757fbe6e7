/*
 * Container record made of a required behavior atom, an optional variant list, an optional
 * property list and a required trailing record group. readAtom reads the atom, then reads one
 * header ahead to test for each optional list in turn, and passes the last header read to the
 * trailing group. writeAtom repeats the same order and getRecordVersion sums the same parts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeBehaviorContainer extends GroupShape
{
    public TimeBehavior timeBehavior = null;
    public VariantList variantList = null;
    /**
     * Null unless a property list record follows the behavior atom or the variant list.
     */
    public PropertyList2 propertyList = null;
    /**
     * Always created by the constructor; it receives the look-ahead header left after the optional
     * lists.
     */
    public AxisTextRecordGroup tail = null;

    public TimeBehaviorContainer()
    {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeBehaviorContainer.getCode());
        timeBehavior = new TimeBehavior();
        variantList = null;
        propertyList = null;
        tail = new AxisTextRecordGroup();
    }

    @Override
    public int getRecordVersion()
    {
        int size = super.getRecordVersion();
        size = size + timeBehavior.getRecordVersion();
        if (variantList != null)
        {
            size = size + variantList.getRecordVersion();
        }

        if (propertyList != null)
        {
            size = size + propertyList.getRecordVersion();
        }

        size = size + tail.getRecordVersion();
        return size;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        boolean result = true;
        ShapeContext shapeContext = (ShapeContext)ids;
        boolean success = timeBehavior.readAtomChecked(reader, shapeContext);

        BlankRecord header = new BlankRecord();
        success = (success && header.read(reader));

        // The variant list is tested before the property list, so the two are recognized only in
        // that order.
        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariantList.getCode())
        {
            variantList = new VariantList();
            variantList.setContext(header);
            success = (success && variantList.readAtom(reader, shapeContext));

            // Reading the next header lets the property-list test below see the record after the
            // variant list.
            success = (success && header.read(reader));
        }

        if (header.recordType == (char)PptConstants.RecordType.RT_TimePropertyList.getCode())
        {
            propertyList = new PropertyList2();
            propertyList.setContext(header);

            success = (success && propertyList.readAtom(reader, shapeContext));

            success = (success && header.read(reader));
        }

        // Whatever header the look-ahead stopped at is handed to the tail as its own, so the tail
        // reads only its body.
        tail.setContext(header);
        success = (success && tail.readAtom(reader, shapeContext));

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
        // Writes in read order so the output parses back into the same optional fields.
        boolean success = timeBehavior.writeAtomOptional(writer, ids);

        if (variantList != null)
        {
            success = (success && variantList.writeAtomOptional(writer, ids));
        }

        if (propertyList != null)
        {
            success = (success && propertyList.writeAtomOptional(writer, ids));
        }

        success = (success && tail.writeAtomOptional(writer, ids));
        if (success == false)
        {
            result = false;
        }

        return result;
    }

    @Override
    public void release()
    {
        if (timeBehavior != null)
        {
            timeBehavior.dispose();
            timeBehavior = null;
        }

        if (variantList != null)
        {
            variantList.dispose();
            variantList = null;
        }

        if (propertyList != null)
        {
            propertyList.dispose();
            propertyList = null;
        }

        if (tail != null)
        {
            tail.dispose();
            tail = null;
        }
    }
}
