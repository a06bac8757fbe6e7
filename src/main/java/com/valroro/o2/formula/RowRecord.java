/*
 * CStringAtom whose constructor sets its parameters to byte 0 and char 3.
 */
package com.valroro.o2.formula;

class RowRecord extends CStringAtom {
    public RowRecord () {
        super((byte) 0, (char) 3);
    }
}
