/*
 * A record type that passes fixed construction values to ParameterizedCStringAtom and adds no
 * behavior.
 */
package com.valroro.o2.formula;

class RecordGroup extends ParameterizedCStringAtom
{
    public RecordGroup ()
    {
        super ((byte)0, '\f');
    }
}
