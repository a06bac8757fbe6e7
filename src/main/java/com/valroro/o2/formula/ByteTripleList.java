/*
 * Holds a list of PackedCellRef entries, each built from a row byte, a column byte and a flags
 * byte. It copies them to and from a flat byte array where the entries sit back to back, each at
 * the fixed size given by PackedCellRef.getMarkerChar.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ByteTripleList
extends BaseValue
{
    public NodeList list = null;

    public ByteTripleList()
    {
        this.list = ArchiveCodec.getDefaultState();
    }

    public char getCharCount()
    {
        char charCount = 0;
        // The total byte size is the entry count times the fixed entry size.
        charCount += ArchiveCodec.countItems2((ArrayValue) this.list) * PackedCellRef.getMarkerChar();
        return charCount;
    }

    public void add(byte iRow, byte iCol, byte flags)
    {
        PackedCellRef child = new PackedCellRef();
        child.index = iRow;
        child.count = iCol;
        child.flags = flags;
        ArchiveCodec.appendItem(list, child, false);
    }

    public void write(byte[] bytes)
    {
        int itemCount = ArchiveCodec.countItems((ArrayValue) this.list);
        int index = 0;
        for(int iItem = 0; iItem < itemCount; iItem++)
        {
            PackedCellRef child = (PackedCellRef) ArchiveCodec.itemAt2(this.list, iItem);
            // writeTo returns the offset just past its entry, which becomes the start of the next
            // one, so bytes must have room for every entry.
            index = child.writeTo(bytes, index);
        }
    }

    public void read(byte[] bytes, int size)
    {
        // Integer division drops any trailing partial entry: a size worth two and a half entries
        // reads two.
        int childCount = size / PackedCellRef.getMarkerChar();
        int index = 0;
        for(int iChild = 0; iChild < childCount; iChild++)
        {
            PackedCellRef child = new PackedCellRef();
            index = child.readFrom(bytes, index);
            ArchiveCodec.appendItem(list, child, false);
        }
    }

    @Override
    public void dispose()
    {
        ArchiveCodec.releaseChildren(list);

        if(null != list)
        {
            list.release();
            list = null;
        }
    }
}
