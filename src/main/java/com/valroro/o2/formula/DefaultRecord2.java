/*
 * Fixes a string atom's constructor arguments to zero and 0x11.
 */
package com.valroro.o2.formula;

class DefaultRecord2 extends ParameterizedCStringAtom
{
    public DefaultRecord2()
    {
        super((byte)0x0, (char)0x11);
    }
}
