/*
 * A ParameterizedCStringAtom fixed to a zero byte and the '\b' character as its two constructor
 * arguments.
 */
package com.valroro.o2.formula;

class FixedRecord extends ParameterizedCStringAtom {
    public FixedRecord() {
        super((byte) 0, '\b');
    }
}
