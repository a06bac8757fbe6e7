/*
 * Fixes the ParameterizedCStringAtom arguments to byte 0 and char 0.
 */
package com.valroro.o2.formula;

class ZeroByteSentinelRecord extends ParameterizedCStringAtom
{
    public ZeroByteSentinelRecord()
    {
        super((byte)0, (char)0);
    }
}
