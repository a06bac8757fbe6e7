package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

// -----------------------------------------------------------------------------
//
// Metafile class
//
// -----------------------------------------------------------------------------

public class Metafile extends BaseValue
{
    // -------------------------------------------------------------------------
    // members
    // -------------------------------------------------------------------------

    public EmfRecords.FileHeaderRecord header;
    /**
     * Holds the parsed record items in file order. The header is kept apart in its own field, not
     * in this list.
     */
    public NodeList records;

    // -------------------------------------------------------------------------
    // construction
    // -------------------------------------------------------------------------

    public Metafile()
    {
        header = null;
        records = ArchiveCodec.getDefaultState();
    }

    // -------------------------------------------------------------------------
    // BaseValue members
    // -------------------------------------------------------------------------

    @Override
    public void onRelease()
    {
        // Metadata record
        if (header != null)
        {
            header.release();
            header =null;
        }

        // Release record children
        ArchiveCodec.releaseChildren(records);

        // Free items
        if (records != null)
        {
            // The children are released before the list itself. Nulling both fields keeps a second
            // onRelease from releasing the header or the list again.
            records.release();
            records = null;
        }
    }
}
