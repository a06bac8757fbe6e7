package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Token form of OperatorChainBuilder: an operand followed by (operator, operand) nodes becomes
 * the operand tokens in stored order, each right operand's tokens followed by its operator token
 * (1-2-3 gives 1 2 - 3 -). ':' between references gives the range token.
 */
class TokenChainRule extends ParseRule
{
	public TokenChainRule()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node, DateFormatBase state)
	{
		NodeList result = null;
		boolean first = true;
		int count = ArchiveCodec.countItems2((ArrayValue)node.children);
		for (int i = 0; i < count; i++) {
			ParseNode child = (ParseNode)ArchiveCodec.itemAt2(node.children, i);
			if (ArchiveCodec.equalsText(child.rule.name, ParserFactory.WHITESPACE)) {
				continue;
			}
			if (first) {
				first = false;
				result = (NodeList)child.toMatcher(text, state);
				if (result == null) {
					break;
				}
				continue;
			}
			MutableString op = ((ParseNode)ArchiveCodec.firstElement(((ParseNode)ArchiveCodec.firstElement(child.children)).children)).extractText(text);
			FormulaNode token = operatorToken(op);
			if (op != null) {
				op.release();
			}
			NodeList right = (token != null) ? (NodeList)((ParseNode)ArchiveCodec.lastEntry(child.children)).toMatcher(text, state) : null;
			if (right == null) {
				if (token != null) {
					token.release();
				}
				ArchiveCodec.releaseChildren(result);
				result.release();
				result = null;
				break;
			}
			int rightCount = ArchiveCodec.countItems2((ArrayValue)right);
			// The right operand's tokens move into result; a token's release frees it at once
			// (FormulaNode), so they are not released here.
			for (int j = 0; j < rightCount; j++) {
				ArchiveCodec.appendItem(result, ArchiveCodec.itemAt2(right, j), false);
			}
			right.release();
			ArchiveCodec.appendItem(result, token, false);
		}
		return result;
	}

	/** The token of a binary operator, with the record type RecordReader reads it under. */
	public static FormulaNode operatorToken(MutableString op)
	{
		if (ArchiveCodec.equalsText(op, ":")) {
			return new RangeNode(0x11);
		}
		FunctionEnums.OperatorSink t = new FunctionEnums.OperatorSink();
		if (!WorksheetFunctions.parseOperator(op, t)) {
			return null;
		}
		switch (t.getOperator()) {
			case _ot_add:
				return new AdditionOperator(0x03);
			case _ot_subtract:
				return new HyphenSeparator(0x04);
			case _ot_multiply:
				return new MultiplyNode(0x05);
			case _ot_divide:
				return new DivideOperator(0x06);
			case _ot_power:
				return new PowerNode(0x07);
			case _ot_concatenate:
				return new Record8(0x08);
			case _ot_less_than:
				return new LessThanOp(0x09);
			case _ot_less_than_or_equal:
				return new LessEqualOp(0x0a);
			case _ot_equal:
				return new EqualsOperator(0x0b);
			case _ot_greater_than_or_equal:
				return new GreaterEqualOp(0x0c);
			case _ot_greater_than:
				return new GreaterThanOp(0x0d);
			case _ot_not_equal:
				return new NotEqualNode(0x0e);
			default:
				return null;
		}
	}
}
