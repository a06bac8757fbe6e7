package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.BaseValue;

class IndexedValueRecord extends BaseValue {
    /**
     * Holds the index value.
     */
    public int index;
    /**
     * Passes the index value to the given writer.
     */
    public boolean matchesIndex(BiffWriter cache) {
        return ArchiveCodec.matchesAt(cache, index);
    }
    /**
     * Nothing to release.
     */
    @Override
    public void release() {}
}
