/*
 * Fixes the ParameterizedCStringAtom arguments to byte 0 and char 2.
 */
package com.valroro.o2.formula;

class TwoByteSentinelRecord extends ParameterizedCStringAtom
{
    public TwoByteSentinelRecord()
    {
        super((byte)0, (char)2);
    }
}
