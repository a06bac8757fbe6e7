package com.valroro.o2.formula;

class DefaultShapeType extends ParameterizedCStringAtom {
    public DefaultShapeType() {
        super((byte)0, '\u000e');
    }
}
