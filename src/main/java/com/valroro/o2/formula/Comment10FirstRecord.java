/*
 * A CString atom built with instance zero. It adds no behaviour beyond CStringAtom.
 */
package com.valroro.o2.formula;

class Comment10FirstRecord extends CStringAtom
{
    public Comment10FirstRecord() {
        super((byte)0, '\0');
    }
}
