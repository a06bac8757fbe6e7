/*
 * Wraps one ChartFormatRecord behind cell-style value, flag and extra accessors. Every accessor
 * except getRecord and release dereferences record, so setRecord must first be given a non-null
 * record.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.datetime.BoolOptions;
import com.valroro.text.BaseValue;

class BoolCellHolder extends BaseValue
{
    public ChartFormatRecord record = null;

    public BoolCellHolder()
    {
        record = null;
    }

    public ChartFormatRecord getRecord()
    {
        return record;
    }

    /**
     * setValue writes the border index, which is the same field getExtra reads back.
     */
    public void setValue(char value)
    {
        record.setBorderIndex(value);
    }

    public void setBoolValue(char patternIndex, BoolOptions.TriState state)
    {
        record.setPatternIndex(patternIndex);
        record.setAutoFlag(true);
        // An invalid tri-state leaves the invert flag as it was, but the pattern index and auto
        // flag are set either way.
        if (state != BoolOptions.TriState._invalid_bool)
            record.setInvertFlag(state == BoolOptions.TriState._true);
    }

    public void setRecord(ChartFormatRecord newRecord)
    {
        record = newRecord;
    }

    public void setFlag(boolean enabled)
    {
        record.setOption('\001', enabled);
    }

    public char getFlags()
    {
        return record.getFontIndex();
    }

    public char getExtra()
    {
        return record.getBorderIndex();
    }

    public char getBoolValue()
    {
        return record.getPatternIndex();
    }

    @Override
    public void release()
    {
        if (record != null)
        {
            record.dispose();
            record = null;
        }
    }
}
