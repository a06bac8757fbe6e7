package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * ( expression ): the tokens of the expression followed by the parentheses token, which keeps
 * the parentheses when the formula is written back as text.
 */
class ParenthesesRule extends PassThroughRule
{
	public ParenthesesRule()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node, DateFormatBase state)
	{
		NodeList expr = (NodeList)super.createMatcher(text, node, state);
		if (expr != null) {
			ArchiveCodec.appendItem(expr, new ArgListNode(0x15), false);
		}
		return expr;
	}
}
