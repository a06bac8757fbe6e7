package com.valroro.o2.formula;

/**
 * No fields of its own. Content handling comes from EscherTextRun.
 */
class EmptyRecord2 extends EscherTextRun {

    public EmptyRecord2() {
        super();

        // Header version 0x3, instance 0, record type 0xF00B.
        this.initHeader((byte) 0x3, (char) 0x0, '\uf00b');
    }

    @Override
    public void dispose() {
    }

}
