package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/*
 * A record that holds a list of child records.
 */
class ContainerRecord extends EscherRecord {
    public NodeList childRecords = null;


    //constructor
    public ContainerRecord() {
        // Fixed container header with instance 0, and an empty child list ready for reads or
        // appends.
        initHeader((byte)0x0f, (char)0x00, (char)0xf001);
        childRecords = ArchiveCodec.getDefaultState();
    }


    //returns the size of the container record's content (all the children)
    @Override
    public int getContentSize() {
        // Sums the full size of each child, header included. Example: two children with 8-byte
        // headers and 10 and 20 bytes of content give 46.
        int childCount = ArchiveCodec.countItems((ArrayValue)childRecords);
        int result = 0;
        for (int child = 0; child < childCount; child++) {
            ChildRecord childRecord = (ChildRecord)ArchiveCodec.itemAt2(childRecords, child);
            result += childRecord.getSize();
        }
        return result;
    }

    //reads its own data then its children; stops once a read fails
    @Override
    public boolean readContent(ByteArrayReader source) {
        boolean result = super.readContent(source);
        int start = source.getPosition();
        // Reads children until header.length bytes past the start of the child area are used. A
        // child that runs past that limit also ends the loop.
        while (result && source.getPosition() - start < header.length) {
            ChildRecord record = new ChildRecord();
            result = result && record.read(source);
            // A child whose read failed is still appended before the loop stops.
            ArchiveCodec.appendItem(childRecords, record, false);
        }
        return result;
    }

    //writes its self and its children
    @Override
    public boolean writeContent(BufferWriter destination) {
        boolean result = super.writeContent(destination);

        int childCount = ArchiveCodec.countItems((ArrayValue)childRecords);
        for (int child = 0; child < childCount; child++) {
            ChildRecord childRecord = (ChildRecord)ArchiveCodec.itemAt2(childRecords, child);
            // Once one child fails to write, the children after it are not written.
            result = result && childRecord.write(destination);
        }
        return result;
    }

    //iterates through all children, summing the refIndex of each child whose
    //instance is not the error blip type
    public int countBlips() {
        // Sums refIndex over children whose instance is not the error type. Every such child must
        // hold a BlipStoreEntry, or the cast fails.
        int childCount = ArchiveCodec.countItems((ArrayValue)childRecords);
        int result = 0;
        for (int child = 0; child < childCount; child++) {
            ChildRecord childRecord = (ChildRecord)ArchiveCodec.itemAt2(childRecords, child);
            result +=
                childRecord.child.header.instance != ShapeTypes.BlipType.msoblipERROR.getValue() ?
                ((BlipStoreEntry)childRecord.child).refIndex :
                0;
        }
        return result;
    }


    @Override
    public void dispose() {
        // The children are released before the list itself.
        ArchiveCodec.releaseChildren(childRecords);
        if (childRecords != null) {
            childRecords.release();
            childRecords = null;
        }
    }
}
