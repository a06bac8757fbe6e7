/*
 * Passes a fixed byte and char value to the CStringAtom constructor.
 */
package com.valroro.o2.formula;

class GroupRecord extends CStringAtom {
    public GroupRecord() {
        super( (byte) 0x0, (char) 0x03 );
    }
}
