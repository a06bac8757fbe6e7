package com.valroro.wordprocessor;

/**
 * A mutable reference to a pair of layout positions: a column's start fills it for its caller.
 */
public class LayoutHolder {
	private SelectionPair pair;

	public LayoutHolder(SelectionPair pair) {
		this.pair = pair;
	}

	public SelectionPair get() {
		return pair;
	}

	public void set(SelectionPair pair) {
		this.pair = pair;
	}
}
