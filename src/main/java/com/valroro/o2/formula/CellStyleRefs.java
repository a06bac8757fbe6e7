/*
 * Holds four boolean flags and six ResourceTriple references, all fixed by the constructor, and
 * releases the references on dispose. The flags are only stored; nothing in this class reads them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class CellStyleRefs extends BaseValue {
	protected boolean flagOne = false;
	protected boolean flagTwo = false;
	protected boolean flagThree = false;
	protected boolean flagFour = false;
	protected ResourceTriple refOne = null;
	protected ResourceTriple refTwo = null;
	protected ResourceTriple refThree = null;
	protected ResourceTriple refFour = null;
	protected ResourceTriple refFive = null;
	protected ResourceTriple refSix = null;

	/**
	 * Stores each reference as passed, without calling retain, yet dispose releases every non-null
	 * one, so the caller hands its references over to this object. Any of them may be null.
	 */
	public CellStyleRefs(boolean flagOne,boolean flagTwo,boolean flagThree,boolean flagFour,ResourceTriple refOne,ResourceTriple refTwo,ResourceTriple refThree,ResourceTriple refFour,ResourceTriple refFive,ResourceTriple refSix) {
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.flagThree = flagThree;
		this.flagFour = flagFour;
		this.refOne = refOne;
		this.refTwo = refTwo;
		this.refThree = refThree;
		this.refFour = refFour;
		this.refFive = refFive;
		this.refSix = refSix;
	}

	@Override
	public void dispose() {
        // Each field is nulled right after its release, so a second dispose call skips it.
        if (null!=refOne)
        {
            refOne.release(); refOne=null;
        }
        if (null!=refTwo)
        {
            refTwo.release(); refTwo=null;
        }
        if (null!=refThree)
        {
            refThree.release(); refThree=null;
        }
        if (null!=refFour)
        {
            refFour.release(); refFour=null;
        }
        if (null!=refFive)
        {
            refFive.release(); refFive=null;
        }
        if (null!=refSix)
        {
            refSix.release(); refSix=null;
        }
	}

}
