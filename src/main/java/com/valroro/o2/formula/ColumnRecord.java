/*
 * ParameterizedCStringAtom whose constructor sets its parameters to byte 0 and char 13.
 */
package com.valroro.o2.formula;

class ColumnRecord extends ParameterizedCStringAtom {
    public ColumnRecord() {
        super((byte) 0, (char) 13);
    }
}
