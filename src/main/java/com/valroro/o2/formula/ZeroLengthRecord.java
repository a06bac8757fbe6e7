/*
 * A CStringAtom whose constructor passes (byte) 0 and '\0' and adds nothing else.
 */
package com.valroro.o2.formula;

class ZeroLengthRecord extends CStringAtom
{
    public ZeroLengthRecord()
    {
        super((byte) 0, '\0');
    }
}
