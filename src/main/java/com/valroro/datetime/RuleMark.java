package com.valroro.datetime;

import com.valroro.text.BaseValue;

// records positions where a rule has already been visited in this iteration of matching
class RuleMark extends BaseValue {
	public GrammarRule rule = null;
	public int position = 0;
	public Constants.TriState state = Constants.TriState._invalid_bool; // end state the rule was matched for

	/**
	 * indexOfMark compares rule by identity and compares position and state by value.
	 */
	public RuleMark(GrammarRule theRule, int thePos, Constants.TriState theState) {
		rule = theRule;
		position = thePos;
		state = theState;
	}
}
