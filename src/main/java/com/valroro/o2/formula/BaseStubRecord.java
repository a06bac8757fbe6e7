package com.valroro.o2.formula;

class BaseStubRecord extends CStringAtom {

    public BaseStubRecord() {
        super((byte) 0x0, '\u0001');
    }

}
