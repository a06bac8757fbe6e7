/*
 * Reads and writes a record whose body is a run of SlidePersistAtom entries. readAtom appends and
 * reads atoms until the body length from shapeProps is used up, and writeAtom writes them back in
 * list order. dispose releases the atoms and then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideListWithTextAtomList extends GroupShape
{
    public NodeList list = null;

    public SlideListWithTextAtomList ()
    {
        super ((byte)15, (char)1, (char) PptConstants.RecordType.RT_SlideListWithText.getCode ());
        list = ArchiveCodec.getDefaultState ();
    }

    @Override
    public boolean readAtom (ByteArrayReader reader, IdCounter ids)
    {
        int startOffset;
        boolean res = true;
		int size = shapeProps.length;
        // size counts down the bytes still to read, and each entry subtracts what it consumed; a
        // 60-byte body holding three 20-byte entries ends after the third.
        while (size > 0)
        {
            SlidePersistAtom item = new SlidePersistAtom ();
            ArchiveCodec.appendItem (list, item, false);
            startOffset = reader.getPosition ();
            if (res && item.readAtomChecked (reader, ids))
				res = true;
            else
				res = false;
            // An entry that fails or consumes no bytes ends the loop with false, which keeps a
            // zero-length entry from looping without end; the entry stays in list.
            if (!res || reader.getPosition () <= startOffset)
            {
                res = false;
                break;
            }
			size -= (reader.getPosition () - startOffset);
        }
        return res;
    }

    @Override
    public boolean writeAtom (BufferWriter writer, IdCounter ids)
    {
        boolean res = true;
        int count = ArchiveCodec.countItems ((ArrayValue) list);
        for (int i=0; i<count; i++)
        {
            SlidePersistAtom item = (SlidePersistAtom) ArchiveCodec.itemAt2 (list, i);
            res = res && item.writeAtomOptional (writer, ids);
        }
        return res;
    }

    @Override
    public void dispose ()
    {
        ArchiveCodec.releaseChildren (list);
        if (list != null)
        {
            list.release ();
            list = null;
        }
    }
}
