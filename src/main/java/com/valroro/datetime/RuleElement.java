/*
 * Wraps a grammar node with a repetition and whitespace allowances. matchesInput predicts, without
 * reading input, whether the element could match, which GrammarRule uses for lookahead. parse
 * consumes input, appends a ParseNode to the caller's root for each match, and rewinds the reader
 * on failure.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class RuleElement extends BaseValue {
	public FormulaNode rule = null;
	public Constants.Repetition repetition = Constants.Repetition._bnf_one;
	public boolean leadingSpace = false;
	public boolean trailingSpace = false;

	public RuleElement(FormulaNode theRule, Constants.Repetition theRepetition,
			boolean allowValue, boolean allowTrailingSpace) {
		super();
		// Holds its own retain on the rule, released in releaseChildren.
		rule = (FormulaNode)(theRule != null ? theRule.retain() : null);
		repetition = theRepetition;
		leadingSpace = allowValue;
		trailingSpace = allowTrailingSpace;
	}

	// predicts whether this element will match or not, given the current input
	public boolean matchesInput(NodeList marks, boolean atEnd) {
		// An unknown repetition predicts atEnd unchanged.
		boolean result = atEnd; /* not decided yet */
		switch (repetition) {
			case _bnf_one:
				result = rule.matches(marks, atEnd);
				break;
			case _bnf_zero_or_one:
			case _bnf_zero_or_more:
				// Optional forms are predicted to succeed, since matching nothing satisfies them.
				result = true; /* might be nothing */
				break;
			case _bnf_one_or_more:
				result = rule.matches(marks, atEnd);
				break;
			default:
				break;
		}
		return result;
	}

	public boolean parse(FormulaExpression outToken) {
		InputReader reader = outToken.sheetRef;
		ParseNode oldRoot = outToken.rootToken;
		Constants.TriState atEnd = outToken.valueType;
		int startPos = reader.getPosition();
		// A copy of the token with a fresh root collects each match, so a failed attempt adds
		// nothing to the caller's root.
		FormulaExpression innerToken = new FormulaExpression(outToken);
		innerToken.rootToken = new ParseNode();
		boolean result = true;
		switch (repetition) {
			case _bnf_one:
				if (rule.matchesCell(innerToken)) {
					innerToken.rootToken.rule = this.rule;
					ArchiveCodec.appendItem(oldRoot.children, innerToken.rootToken, true);
				} else {
					result = false;
				}
				break;
			case _bnf_zero_or_one:
				if (rule.matchesCell(innerToken)) {
					innerToken.rootToken.rule = this.rule;
					ArchiveCodec.appendItem(oldRoot.children, innerToken.rootToken, true);
				}
				break;
			case _bnf_zero_or_more:
			{
				// A repeated item is not asked to end the input: only 'not at end' is passed on,
				// anything else becomes undecided.
				innerToken.valueType = (atEnd == Constants.TriState._false) ? Constants.TriState._false : Constants.TriState._invalid_bool;
				while (rule.matchesCell(innerToken)) {
					innerToken.rootToken.rule = this.rule;
					ArchiveCodec.appendItem(oldRoot.children, innerToken.rootToken, false);
					innerToken.rootToken = new ParseNode();
					// After the first match, leading whitespace is allowed by the element's
					// trailingSpace flag, so with it set "1 2 3" can yield three digit matches.
					innerToken.shared = trailingSpace;
				}
			}
			break;
			case _bnf_one_or_more:
			{
				result = false;
				innerToken.valueType = (atEnd == Constants.TriState._false) ? Constants.TriState._false : Constants.TriState._invalid_bool;
				// Same loop as zero-or-more, but it succeeds only if at least one match happened.
				while (rule.matchesCell(innerToken)) {
					innerToken.rootToken.rule = this.rule;
					ArchiveCodec.appendItem(oldRoot.children, innerToken.rootToken, false);
					innerToken.rootToken = new ParseNode();
					innerToken.shared = trailingSpace;
					result = true;
				}
			}
			break;
			default:
				result = false;
				break;
		}
		// Releases this method's reference to the last root node; in the loops it is the fresh
		// node that no match filled.
		if (innerToken.rootToken != null) {
			innerToken.rootToken.release();
			innerToken.rootToken = null;
		}
		if (innerToken != null) {
			innerToken.release();
		}
		if (!result) { /* fail, reset position */
			// Rewinds anything consumed, including repetitions that matched before the failure.
			reader.setPosition(startPos);
		}
		return result;
	}

	@Override
	public void releaseChildren() {
		if (rule != null) {
			rule.release();
			rule = null;
		}
	}
}
