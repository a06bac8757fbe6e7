package com.valroro.o2.formula;

/**
 * Page without content of its own.
 */
class BlankPage extends Document2 {

	/**
	 * Constructs a blank page
	 */
	public BlankPage() {
		selected = true;
	}

	@Override
	public LayoutNode2 newInstance() {
		return new BlankPage();
	}

	/**
	 * A blank page holds no members, so there is nothing to release.
	 */
	@Override
	public void dispose() {
		// NOP
	}
}
