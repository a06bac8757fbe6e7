package com.valroro.o2.formula.common;

import com.valroro.datetime.Constants;
import com.valroro.datetime.GrammarRule;
import com.valroro.text.MutableString;

/**
 * Root rule of a formula grammar (ParserFactory builds the rules under it). matchesCell parses
 * the text of a FormulaExpression into its ParseNode; the caller then sets this rule on that node
 * and builds the result through the node's toMatcher, which starts at this rule's format.
 */
public class FormulaParser extends GrammarRule
{
	public FormulaParser(MutableString theName, Constants.RuleKind theKind, boolean isPredicate)
	{
		super(theName, theKind, isPredicate);
	}
}
