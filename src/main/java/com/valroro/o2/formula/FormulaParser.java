package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.InputReader;
import com.valroro.datetime.ParseNode;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Parses formula text into formula tokens in stored order, the same nodes RecordReader reads from
 * a formula record (numbers, strings, booleans, errors, cell references, ranges, sheet-qualified
 * references, operators, parentheses and function calls), with the grammar of
 * ParserFactory.createTokenRule; the sheet names resolve through a FormulaContext of sheet.
 */
class FormulaParser
{
	/**
	 * Appends the tokens of text (with or without its leading '=') to tokens. Returns false, and
	 * appends nothing, when the text is not a formula the grammar takes as a whole.
	 */
	public static boolean parse(MutableString text, Worksheet2 sheet, NodeList tokens)
	{
		boolean result = false;
		TextBuilder source = ArchiveCodec.makeKeyOrNull(text, false);
		if (source == null) {
			return false;
		}
		if (ArchiveCodec.lengthOf(source) == 0 || ArchiveCodec.charAt2(source, 0) != '=') {
			ArchiveCodec.appendChar2(source, '=');
		}
		com.valroro.o2.formula.common.FormulaParser p = ParserFactory.createTokenRule();
		InputReader input = new InputReader(source);
		NodeList mem = new NodeList();
		ParseNode expr = new ParseNode();
		FormulaExpression state = new FormulaExpression(input, mem, expr, Constants.TriState._true, false);
		FormulaContext context = new FormulaContext(sheet);
		if (p.matchesCell(state)) {
			expr.rule = p;
			NodeList parsed = (NodeList)expr.toMatcher(source, context);
			if (parsed != null) {
				int count = ArchiveCodec.countItems2((ArrayValue)parsed);
				// The tokens move to the caller's list: a token's release frees it at once
				// (FormulaNode), so the parsed list gives them up without releasing them.
				for (int i = 0; i < count; i++) {
					ArchiveCodec.appendItem(tokens, ArchiveCodec.itemAt2(parsed, i), false);
				}
				parsed.release();
				result = true;
			}
		}
		context.release();
		state.release();
		expr.release();
		mem.release();
		input.release();
		source.release();
		return result;
	}
}
