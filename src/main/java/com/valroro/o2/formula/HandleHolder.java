/*
 * Holds a NodeList taken from ArchiveCodec.getDefaultState at construction. On dispose it releases
 * the list's children and then the list, and nulls the field so a repeated dispose skips the
 * release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

class HandleHolder extends BaseValue
{
    public NodeList handle = null;

    public HandleHolder()
    {
        handle = ArchiveCodec.getDefaultState();
    }

    @Override
    public void dispose()
    {
        ArchiveCodec.releaseChildren(handle);
        if (handle != null)
        {
            handle.release();
            handle = null;
        }
    }
}
