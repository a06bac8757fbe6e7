/*
 * Holds a lower and an upper int bound, both zero at the start. matches is true only when
 * ArchiveCodec.isBlankAt accepts both bounds against the writer, and it checks the lower bound
 * first.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.BaseValue;

class IntRangeFilter extends BaseValue {

    public IntRangeFilter() {
        lowerBound = 0;
        upperBound = 0;

    }

    public boolean matches(BiffWriter br) {
        return (ArchiveCodec.isBlankAt(br, lowerBound) && ArchiveCodec.isBlankAt(br, upperBound));
    }

    public int lowerBound = 0;
    public int upperBound = 0;

    @Override
    public void release() {

    }
}
