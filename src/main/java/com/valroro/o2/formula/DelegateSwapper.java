/*
 * Delegating holder that keeps one retained TableRow2 and forwards node-replacement notices to it.
 * When a notice names that row's own node id, it swaps the row instead of forwarding. dispose
 * releases the row.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DelegateSwapper extends DelegatingBase
{
    public TableRow2 delegate = null;

    @Override
    public void dispose()
    {
        if(delegate != null)
        {
            delegate.release();
            delegate = null;
        }
    }

    @Override
    public void propagateNode(
        int oldNode,
        int start,
        BaseValue replacement,
        boolean undoable) 
    {
        // With no row held, a notice is ignored.
        if(delegate == null)
            return;
        int nid = delegate.getNodeId();
        // On a match the old row is released and replaced by a copy of the replacement, or by null
        // when the replacement is null, and the notice goes no further.
        if(oldNode == nid)
        {
            BaseValue child = null;
            if(delegate != null)
            {
                delegate.release();
                delegate = null;
            }

            delegate = (TableRow2)(
                replacement != null ?
                replacement.copy() :
                child);
            return;
        }

        delegate.propagateNode(
            oldNode,
            start,
            replacement,
            undoable);
    }

    public DelegateSwapper(
        DocumentEditor2 layout,
        TableRow2 table,
        MutableString txt
        )
    {
        super (
            layout,
            txt);

        TableRow2 child2 = null;
        if(table != null )
            child2 = (TableRow2)table.retain();
        delegate = child2;
    }
}
