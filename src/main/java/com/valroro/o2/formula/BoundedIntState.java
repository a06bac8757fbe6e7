/*
 * Keeps an integer limit, 64 by default, on a Node: attaching copies the other node's limit, and
 * canAttach also requires the two limits to be equal.
 */
package com.valroro.o2.formula;

class BoundedIntState extends Node {
	public int limit = 0;

	public BoundedIntState() {limit = 64;}

	@Override
	public void onAttached(Node other) {
		super.onAttached(other);
		BoundedIntState state = ((BoundedIntState) other);
		limit = state.limit;
	}

	@Override
	public boolean canAttach(Node other) {
		boolean result = super.canAttach(other);
		// The cast runs even when the base check has already failed, so a node that is not a
		// BoundedIntState throws ClassCastException here instead of returning false.
		BoundedIntState state = ((BoundedIntState) other);
		result = result && (limit == state.limit);
		
		return result;
	}
	
	public void copyFrom(BoundedIntState other) {
		limit = other.limit;
	}

	public boolean isEqual(BoundedIntState other) {
		return limit == other.limit;
	}

	@Override
	public Node newInstance() {
		return new BoundedIntState();
	}
}
