package com.valroro.o2.formula;

class TabDelimitedFormat extends ParameterizedCStringAtom
{
    public TabDelimitedFormat()
    {
        // A CString atom like FixedRecord ('\b') and DefaultFunction ('\n'): version 0, and '\t'
        // is instance 9.
        super((byte)'\0', '\t');
    }
}
