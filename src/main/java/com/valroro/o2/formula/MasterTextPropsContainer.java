/*
 * Holds a record whose body is a flat sequence of TextPropRun entries kept in list. readAtom
 * appends runs as it reads them until the body length in shapeProps is used up. getSize adds each
 * run's fixed size to the header size, and writeAtom emits the runs in list order. dispose
 * releases the runs and then the list, so the container can't be used afterwards.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class MasterTextPropsContainer extends GroupShape
{
    public NodeList list = null;

    public MasterTextPropsContainer ()
    {
        super ((byte)0, (char)0, (char) PptConstants.RecordType.RT_MasterTextPropAtom.getCode ());
        list = ArchiveCodec.getDefaultState ();
    }

    @Override
    public int getSize ()
    {
        int t = 0;
        t += super.getSize ();
        // Each run adds 6 bytes (TextPropRun.size), so three runs add 18 to the header size.
        int count = ArchiveCodec.countItems ((ArrayValue) list);
        for (int i=0; i<count; i++)
        {
            TextPropRun run = (TextPropRun) ArchiveCodec.itemAt2 (list, i);
            t += run.size ();
        }
        return t;
    }

    @Override
    public boolean readAtom (ByteArrayReader reader, IdCounter ids)
    {
        int startOffset = reader.getPosition ();
		ShapeContext context = (ShapeContext) ids;
		boolean res = true;
        // The loop ends once the bytes read since startOffset reach the body length; a run that
        // reads past the length also ends it.
        while (reader.getPosition () - startOffset < shapeProps.length)
        {
            TextPropRun run = new TextPropRun ();
            // The run goes into list before it is read, so a run whose read fails is still in
            // list, and dispose releases it with the rest.
            ArchiveCodec.appendItem (list, run, false);
            int runStart = reader.getPosition ();
            if (res && run.readFrom (reader, context))
				res = true;
            else
				res = false;
            // A read that fails or leaves the position where it was ends the loop with false;
            // without the position check, an entry that consumes nothing would loop without end.
            if (!res || reader.getPosition () <= runStart)
            {
                res = false;
                break;
            }
        }
        return res;
    }

    @Override
    public boolean writeAtom (BufferWriter writer, IdCounter ids)
    {
        boolean res = true;
		ShapeContext context = (ShapeContext) ids;
        int count = ArchiveCodec.countItems ((ArrayValue) list);
        for (int i=0; i<count; i++)
        {
			TextPropRun run = (TextPropRun) ArchiveCodec.itemAt2 (list, i);
            // After the first failed write, the && skips every remaining run's write and the
            // result stays false.
            res = res && run.writeTo (writer, context);
        }
        return res;
    }

    @Override
    public void dispose ()
    {
        // The runs are released before the list that holds them.
        ArchiveCodec.releaseChildren (list);
        if (list != null)
        {
            list.release ();
            list = null;
        }
    }
}
