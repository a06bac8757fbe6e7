/*
 * Container record that holds a list of animation value entries. readAtom keeps reading entries
 * until the byte budget taken from the record's length is used up, appending each one to values.
 * getRecordVersion and writeAtom walk the same list in index order, so the reported size and the
 * output match what was read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TimeAnimationValueList extends GroupShape
{
    public NodeList values = null;

    public TimeAnimationValueList()
    {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeAnimationValueList.getCode());
        // Starts from the codec's default list state and is filled by readAtom.
        values = ArchiveCodec.getDefaultState();
    }

    @Override
    public int getRecordVersion()
    {
        int version = super.getRecordVersion();
        int count = ArchiveCodec.countItems((ArrayValue)values);
        TimeAnimationValueEntry entry;
        for (int i = 0; i < count; i++)
        {
            entry = (TimeAnimationValueEntry)ArchiveCodec.itemAt2(values, i);
            version = version + entry.computeSize();
        }

        return version;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        ShapeContext shapeContext = (ShapeContext)ids;
        // The byte budget comes from shapeProps.length; a budget of 0 reads no entries.
        int remaining = this.shapeProps.length;
        boolean success = true;
        // A failed entry does not advance the reader, so reading stops there.
        while (success && remaining > 0)
        {
            TimeAnimationValueEntry entry = new TimeAnimationValueEntry();
            // The entry is appended before it is read, so an entry whose read fails still stays in
            // the list and is released with the others.
            ArchiveCodec.appendItem(values, entry, false);

            int position = reader.getPosition();
            success = (success && entry.read(reader, shapeContext));

            // The budget shrinks by the bytes actually consumed; for example a length of 40 and an
            // entry that consumes 24 bytes leave 16 for the next entry.
            remaining = remaining - (reader.getPosition() - position);
        }

        return success;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        ShapeContext shapeContext = (ShapeContext)ids;
        int count = ArchiveCodec.countItems((ArrayValue)values);
        TimeAnimationValueEntry entry;
        boolean success = true;
        for (int i = 0; i < count; i++)
        {
            entry = (TimeAnimationValueEntry)ArchiveCodec.itemAt2(values, i);
            success = (success && entry.write(writer, shapeContext));
        }

        return success;
    }

    @Override
    public void release()
    {
        // Child entries are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(values);
        if (values != null)
        {
            values.dispose();
            values = null;
        }

    }
}
