/*
 * Extends DiffDocumentHolder with a list of child records. Once the base read succeeds,
 * readAtomChecked skips four bytes and reads SlideOrMasterChild entries until the remaining record
 * length is used up. writeAtomOptional writes the base data, then a zero int where the skipped
 * bytes were, then each child in order. dispose releases the children and the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideListWithTextContainer extends DiffDocumentHolder
{
    public NodeList items = null;

    public SlideListWithTextContainer ()
    {
        items = ArchiveCodec.getDefaultState ();
    }

    @Override
    public boolean readAtomChecked (ByteArrayReader reader, IdCounter ids)
    {
        int startOffset;
        boolean res = super.readAtomChecked (reader, ids);
        if (res)
        {
            // These four bytes are not kept; writeAtomOptional writes 0 in their place.
            reader.skip (4);
            // remaining bytes: record length minus the diff header length and 8 bytes
			int size = this.diffRecord.shapeProps.length - this.diffRecord.docDiff.length - 8;
            // A record length of 100 and a diff header of 12 leave 80 bytes for children, and each
            // child's consumed bytes are subtracted until none remain.
            while (size > 0)
            {
                SlideOrMasterChild item = new SlideOrMasterChild ();
                ArchiveCodec.appendItem (items, item, false);
                startOffset = reader.getPosition ();
                if (res && item.readAtomChecked (reader, ids))
					res = true;
                else
					res = false;
                // A failed or zero-length child ends reading with false; the child stays in items.
                if (!res || reader.getPosition () <= startOffset)
                {
                    res = false;
                    break;
                }
				size -= (reader.getPosition () - startOffset);
			}
        }
        return res;
    }

    @Override
    public boolean writeAtomOptional (BufferWriter writer, IdCounter ids)
    {
        boolean res = super.writeAtomOptional (writer, ids);
        if (res)
        {
            // The written zero matches the four bytes that readAtomChecked skips, so reading and
            // writing keep the same layout.
            res = res && ArchiveCodec.writeInt (writer, 0);
            int count = ArchiveCodec.countItems ((ArrayValue) items);
            for (int i=0; i<count; i++)
            {
                SlideOrMasterChild item = (SlideOrMasterChild) ArchiveCodec.itemAt2 (items, i);
                res = res && item.writeAtomOptional (writer, ids);
            }
        }
        return res;
    }

    @Override
    public void dispose ()
    {
        ArchiveCodec.releaseChildren (items);
        if (items != null)
        {
            items.release ();
            items = null;
        }
    }
}
