package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.common.Support;

/**
 * Holds a node list taken from the default state.
 */
class HandleHolder extends BaseValue
{
    public NodeList handle = null;

    public HandleHolder()
    {
        handle = Support.getDefaultState();
    }

    @Override
    public void dispose()
    {
        // Children are released before the list itself; the field is then nulled so the list is
        // not released twice.
        Support.releaseChildren(handle);
        if (handle != null)
        {
            handle.release();
            handle = null;
        }
    }
}
