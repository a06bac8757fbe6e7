/*
 * Keeps a list of TagValue runs together with a start offset, an end offset and a flag byte, and
 * works on the runs as a whole: lookup by type, writing, comparing, copying, summing encoded sizes
 * and releasing. The list comes from ArchiveCodec.getDefaultState in the constructor, and dispose
 * releases it and sets runs to null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class CharRunList extends BaseValue
{
    public CharRunList(int startOffset, int endOffset)
    {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        runs = ArchiveCodec.getDefaultState();
        flags = 0;
    }

    public int startOffset = 0;
    public int endOffset = 0;
    public NodeList runs = null;
    public byte flags = 0;

    /**
     * Scans the runs in list order and returns the first whose typeHeader equals c. Returns null
     * when none matches or the list is empty.
     */
    public TagValue findRunByChar(char c)
    {
        int i = 0;
        int cnt = ArchiveCodec.countItems((ArrayValue)runs);
        TagValue s = null;

        for (i = 0; i < cnt; ++i)
        {
            s = (TagValue)ArchiveCodec.itemAt2(runs, i);
            if (s.typeHeader == c)
                return s;
        }
        return null;
    }

    // Hook called after the runs were copied; does nothing here.
    public void mergeFrom(CharRunList r)
    {
        
    }

    public boolean writeRuns(BufferWriter o)
    {
        int i = 0;
        int cnt = ArchiveCodec.countItems((ArrayValue)runs);
        boolean result = true;

        for (i = 0; i < cnt; ++i)
        {
            TagValue s = (TagValue)ArchiveCodec.itemAt2(runs, i);
            // Once one run fails, the && short-circuit skips matches for all later runs, and the
            // result stays false.
            result = result && s.matches(o);
        }
        return result;
    }

    /**
     * Two lists are equal when their counts are the same and each run is sameAs the run at the
     * same position in the other list, so order matters.
     */
    public boolean isEqualTo(CharRunList r)
    {
        if (ArchiveCodec.countItems2((ArrayValue)runs) == ArchiveCodec.countItems2((ArrayValue)r.runs))
        {
            int cnt = ArchiveCodec.countItems((ArrayValue)runs);
            for (int i = 0; i < cnt; ++i)
            {
                if (!((TagValue)ArchiveCodec.itemAt2(runs, i)).sameAs((TagValue)ArchiveCodec.itemAt2(r.runs, i)))
                    return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Appends copies to r's runs without clearing them first, so runs already in r stay ahead of
     * the copies. Then calls mergeFrom with r.
     */
    public void copyInto(CharRunList r)
    {
        int i = 0;
        TagValue copy = null;
        int cnt = ArchiveCodec.countItems((ArrayValue)runs);

        for (i = 0; i < cnt; ++i)
        {
            TagValue s = (TagValue)ArchiveCodec.itemAt2(runs, i);
            copy = (TagValue)s.copy();
            ArchiveCodec.appendItem(r.runs, copy, false);
        }
        mergeFrom(r);
    }

    public CharRunList cloneRuns()
    {
        return null;
    }

    /**
     * Sums each run's encodedSize, so an empty list gives 0.
     */
    public int totalWidth()
    {
        int result = 0;
        int i = 0;
        int cnt = ArchiveCodec.countItems((ArrayValue)runs);

        for (i = 0; i < cnt; ++i)
        {
            TagValue s = (TagValue)ArchiveCodec.itemAt2(runs, i);
            result = result + s.encodedSize();
        }
        return result;
    }

    public void clearRuns()
    {
        // Releases the runs' children but keeps the list object itself, so the instance stays
        // usable.
        ArchiveCodec.releaseChildren(runs);
    }

    /** Frees what a subclass holds besides the runs; called by dispose. */
    public void releaseExtra()
    {
    }

    @Override
    public void dispose()
    {
        // releaseExtra runs while the runs are still held, and only then are the children and the
        // list released.
        releaseExtra();
        ArchiveCodec.releaseChildren(runs);
        if (runs != null)
        {
            runs.release();
            runs = null;
        }
    }
}
