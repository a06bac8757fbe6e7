/*
 * Keeps a copied text reference and a link to an owning DualStack, through which node replacements
 * are passed on. setRef and dispose release the held text before dropping it; reset and onEvent do
 * nothing, and both accept methods always return false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class CursorState2 extends BaseValue
{

    public DualStack owner;
    public MutableString ref;
    public boolean dirty;
    public boolean locked;

    public CursorState2(MutableString text)
    {
        owner = null;
        // Takes its own copy of the text via copyOrDefault rather than keeping the caller's
        // reference.
        ref = ArchiveCodec.copyOrDefault(text, false, Constants.TriState._invalid_bool);
        dirty = false;
        locked = false;
    }

    public void reset()
    {
    }

    public void onEvent(int p1, int p2, BaseValue p3, boolean p4)
    {
    }

    /**
     * Tells every entry of the history holding this entry that node nodeId is now newNodeId.
     */
    public void propagateReplaced(int nodeId, int newNodeId, BaseValue node, boolean isSplit)
    {
        // owner starts as null in the constructor, so it must be assigned before this is called.
        owner.propagate(nodeId, newNodeId, node, isSplit);
    }

    public void setRef(MutableString text)
    {
        // Releases the previous copy first so replacing the text does not leak a reference.
        if (ref != null)
        {
            ref.release();
            ref = null;
        }
        ref = ArchiveCodec.copyOrDefault(text, false, Constants.TriState._invalid_bool);
    }

    public boolean accepts(Token p1)
    {
        return false;
    }

    public boolean canAccept(Token p1)
    {
        return false;
    }

    public void dispose()
    {
        if (ref != null)
        {
            ref.release();
            ref = null;
        }
    }
}
