package com.valroro.o2.formula;

/**
 * String atom with instance 1.
 *
 */
class FlagAtom extends CStringAtom {

	/**
	 * Creates a new instance.
	 */	
    public FlagAtom() {
        super((byte)0, '\u0001');
    }
}
