package com.valroro.o2.formula;

/**
 * String atom with instance 6.
 */
class TimelineAtom extends CStringAtom {

	/**
	 * Create a new instance.
	 */
    public TimelineAtom() {
    	super((byte)0, '\u0006');
    }  
}
