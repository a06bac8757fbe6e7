/*
 * Chooses the concrete child record by first reading a DocDiffRecord set up with this record's
 * header. A slide diff gives a DiffContainer and a main master diff gives a SlideDiffRecord; any
 * other kind returns false with no child assigned. The temporary holder is released before
 * returning.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class SlideOrMasterChild extends SelectableRecord
{
    public SlideOrMasterChild ()
    {
    }

    @Override
    public boolean selectChild (ByteArrayReader reader, ShapeContext context)
    {
        DocDiffRecord holder = new DocDiffRecord ();
		holder.setContext(shapeProps);
        boolean res = holder.readAtom (reader, context);
        switch (holder.diffKind)
        {
            case Diff_SlideDiff :
                child = new DiffContainer ();
                break;
            case Diff_MainMasterDiff :
                child = new SlideDiffRecord ();
                break;
            default :
                res = false;
                break;
        }
        if (holder != null)
			holder.release ();
        return res;
    }
}
