package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Builds one operator level of ParserFactory's grammar: an operand followed by any number of
 * (operator, operand) nodes, whitespace nodes skipped. The pairs are taken from the left, so
 * a-b-c becomes (a-b)-c; with one pair this is what PairArgFunctionBuilder builds.
 */
class OperatorChainBuilder extends ActionFactory
{
	public OperatorChainBuilder()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString expr, ParseNode p, DateFormatBase context)
	{
		Expression result = null;
		boolean first = true;
		int count = ArchiveCodec.countItems2((ArrayValue)p.children);
		for (int i = 0; i < count; i++) {
			ParseNode node = (ParseNode)ArchiveCodec.itemAt2(p.children, i);
			if (ArchiveCodec.equalsText(node.rule.name, ParserFactory.WHITESPACE)) {
				continue;
			}
			if (first) {
				first = false;
				result = (Expression)node.toMatcher(expr, context);
				if (result == null) {
					break;
				}
				continue;
			}
			// The operator text is the first child of the pair's first child.
			MutableString op = ((ParseNode)ArchiveCodec.firstElement(((ParseNode)ArchiveCodec.firstElement(node.children)).children)).extractText(expr);
			FunctionEnums.OperatorSink t = new FunctionEnums.OperatorSink();
			Expression arg2 = null;
			if (WorksheetFunctions.parseOperator(op, t)) {
				arg2 = (Expression)((ParseNode)ArchiveCodec.lastEntry(node.children)).toMatcher(expr, context);
			}
			if (op != null) {
				op.dispose();
			}
			// An unknown operator or an operand that builds nothing makes the whole level null.
			if (arg2 == null) {
				result.dispose();
				result = null;
				break;
			}
			result = new OperatorExpression(null, result, t.getOperator(), arg2);
		}
		return result;
	}
}
