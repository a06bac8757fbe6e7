package com.valroro.o2.formula;

class Comment10SecondRecord extends CStringAtom
{
    public Comment10SecondRecord() {
        super((byte)0, '\u0002');
    }
}
