/*
 * Container record made of a build header atom, a paragraph build atom and a variable list of
 * ParaBuildItem entries. Reading fills the header and the atom in place, then appends items until
 * the record's stated body length is used up. Writing emits the same three parts in the same
 * order, and getRecordVersion sums their sizes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ParaBuildGroup extends GroupShape
{

    public ParaBuildGroup()
    {
        super((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_ParaBuild.getCode());
        header = new BuildAtom();
        atom = new ParaBuildAtom();
        children6 = ArchiveCodec.getDefaultState();
    }

    public BuildAtom header = null;
    public ParaBuildAtom atom = null;
    public NodeList children6 = null;

    @Override
    public int getRecordVersion()
    {
        // Adds the header's and the atom's sizes to the record's own, then each item's size, so
        // the result follows what children6 holds.
        int size = super.getRecordVersion() + header.getRecordVersion();
        size = size + atom.getRecordVersion();

        int cnt = ArchiveCodec.countItems((ArrayValue)children6);
        for (int i = 0; i < cnt; ++i)
        {
            ParaBuildItem item = (ParaBuildItem)ArchiveCodec.itemAt2(children6, i);
            size += item.size();
        }

        return size;
    }

    @Override
    public boolean readAtom(ByteArrayReader n1, IdCounter c)
    {
        ShapeContext context = (ShapeContext)c;
        boolean result = header.readAtomChecked(n1, context)
            && atom.readAtomChecked(n1, context);

        // The remaining record body holds the build items.
        for (int remaining = shapeProps.length - 48; remaining > 0;)
        {
            // The loop counts down from shapeProps.length minus 48 by the bytes each item actually
            // consumed. For example, with 30 left and items of 20 bytes, 10 remain after the first
            // item and -10 after the second, which ends the loop. Each item is appended before it
            // is read, so an item that fails to read stays in children6, where dispose releases
            // it.
            ParaBuildItem item = new ParaBuildItem();
            ArchiveCodec.appendItem(children6, item, false);
            int start = n1.getPosition();
            result = result && item.readFrom(n1, context);
            int consumed = n1.getPosition() - start;
            // Stopping when nothing was consumed keeps a zero-length read from looping forever. If
            // the header or atom already failed, && skips the first item's read, consumed is 0,
            // and the loop ends at once.
            if (!result || consumed <= 0)
                break;
            remaining = remaining - consumed;
        }
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter o, IdCounter c)
    {
        ShapeContext context = (ShapeContext)c;
        boolean result = header.writeAtomOptional(o, context)
            && atom.writeAtomOptional(o, context);
        int cnt = ArchiveCodec.countItems((ArrayValue)children6);
        for (int i = 0; i < cnt; ++i)
        {
            ParaBuildItem item = (ParaBuildItem)ArchiveCodec.itemAt2(children6, i);
            // After the first failure, the remaining items are not written.
            result = result && item.matches(o, context);
        }
        return result;
    }

    @Override
    public void dispose()
    {
        // Releases the header, the atom, each item and then the list itself, nulling each.
        if (header != null)
        {
            header.release();
            header = null;
        }
        if (atom != null)
        {
            atom.release();
            atom = null;
        }
        ArchiveCodec.releaseChildren(children6);
        if (children6 != null)
        {
            children6.release();
            children6 = null;
        }
    }
}
