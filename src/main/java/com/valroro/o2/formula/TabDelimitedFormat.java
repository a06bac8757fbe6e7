package com.valroro.o2.formula;

class TabDelimitedFormat extends DefaultRecord
{
    public TabDelimitedFormat()
    {
        // Passes a zero byte and a tab character to DefaultRecord.
        super((byte)'\0', '\t');
    }
}
