/*
 * Fixes the CStringAtom arguments to byte 0 and character '\001'.
 */
package com.valroro.o2.formula;

class DefaultToken extends CStringAtom
{
    public DefaultToken()
    {
        super((byte) 0, '\001');
    }
}
