/*
 * Builds a matcher from a parse node by turning the node's second child into an Expression and
 * marking that expression as parenthesized.
 */
package com.valroro.o2.formula;

class RuleFactory extends com.valroro.datetime.ActionFactory {

	public RuleFactory()
	{
	}

	@Override
	public com.valroro.text.BaseValue createMatcher(com.valroro.text.MutableString rule, com.valroro.datetime.ParseNode node, com.valroro.datetime.DateFormatBase locale)
	{
		Expression body = (Expression)((com.valroro.datetime.ParseNode)com.valroro.datetime.ArchiveCodec.itemAt(node.children, 1)).toMatcher(rule, locale);
		body.setParenthesized(true);
		return body;
	}
}
