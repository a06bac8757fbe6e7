/*
 * Passes byte 0 and a newline character to the ParameterizedCStringAtom constructor.
 */
package com.valroro.o2.formula;

class DefaultFunction extends ParameterizedCStringAtom {
    public DefaultFunction() {
        super((byte)0, '\n');
    }

}
