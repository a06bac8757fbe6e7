/*
 * Holds two booleans that can be copied from another pair and compared field by field with
 * isSameAs. The no-argument constructor starts the pair at true, false, and releaseRefs frees
 * nothing.
 */
package com.valroro.o2.formula;

public class FlagPair extends IndexedRecord2 {
	protected boolean first = false;
	protected boolean second = false;

	public FlagPair() {
		first = true;
		second = false;
	}

	public FlagPair(FlagPair temp) {
		super(temp);
		first = temp.getFirst();
		second = temp.getSecond();
	}

	public FlagPair(boolean b1, boolean b2) {
		first = b1;
		second = b2;
	}

	public boolean getFirst() {
		return first;
	}

	public boolean getSecond() {
		return second;
	}

	@Override
	public void releaseRefs() {
	}

	public boolean isSameAs(FlagPair other) {
		return (first == other.getFirst() && second == other.getSecond());
	}

}
