/*
 * A CStringAtom constructed with a zero byte and a zero character.
 */
package com.valroro.o2.formula;

class EmptyRecord extends CStringAtom {

    public EmptyRecord() {
        super((byte) 0, '\0');
    }

}
