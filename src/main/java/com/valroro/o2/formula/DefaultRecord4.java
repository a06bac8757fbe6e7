package com.valroro.o2.formula;

class DefaultRecord4 extends CStringAtom
{

    public DefaultRecord4()
    {
        super((byte) 0, '\u0001');
    }
}
