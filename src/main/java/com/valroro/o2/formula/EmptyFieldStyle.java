package com.valroro.o2.formula;

class EmptyFieldStyle extends CStringAtom {
    public EmptyFieldStyle() {
        super((byte) 0, '\u0000');
    }
}
