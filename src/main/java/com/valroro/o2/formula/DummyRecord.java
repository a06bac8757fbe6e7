/*
 * ParameterizedCStringAtom whose constructor sets its parameters to byte 0 and char 1.
 */
package com.valroro.o2.formula;

class DummyRecord extends ParameterizedCStringAtom {
    public DummyRecord() {
        super((byte) 0, (char) 1);
    }
}
