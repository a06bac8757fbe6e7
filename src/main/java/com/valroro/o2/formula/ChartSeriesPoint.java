package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One data point of a chart series: its value as text, from a literal or a sheet cell, and the
 * colour it is drawn in.
 */
class ChartSeriesPoint extends BaseValue {
    public MutableString value = null;
    public int colorValue = 0;

    public ChartSeriesPoint() {
        value = null;
        colorValue = 0;
    }

    /**
     * Keeps a copy of text; the caller still owns text.
     */
    public void setValue(MutableString text) {
        if (value != null) {
            value.release();
        }
        value = ArchiveCodec.copyOrDefault(text, false, Constants.TriState._invalid_bool);
    }

    /**
     * A literal from the chart part is held the same way as a value read from a cell.
     */
    public void setLiteral(MutableString text) {
        setValue(text);
    }

    @Override
    public void release() {
        if (value != null) {
            value.release();
            value = null;
        }
    }
}
