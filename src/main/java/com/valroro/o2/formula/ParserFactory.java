package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.Constants;
import com.valroro.datetime.GrammarRule;
import com.valroro.o2.formula.common.FormulaParser;
import com.valroro.text.MutableString;

/**
 * Builds the grammars for formula text. createRule gives the grammar whose parse tree turns into
 * an Expression tree; createTokenRule gives the one whose parse tree turns into the formula tokens
 * in stored (postfix) order, as RecordReader reads them. Both bind operators as the worksheet
 * does, loosest first: comparison (= <> < <= > >=), &, + -, * /, ^, then unary + -, %, and the
 * range ':' of a reference. Binary operators of one level group from the left, so 8-2-1 is 5.
 * Whitespace is allowed before an operand and an operator, not inside a reference or a number.
 */
class ParserFactory
{
	/** Name of the whitespace rule; the operator builders skip the nodes it leaves. */
	public static final String WHITESPACE = "WHITESPACE";

	/**
	 * formula: the text starts with '=' (the root's last child is the expression, built by
	 * SingleArgFunctionBuilder); otherwise the text is the expression itself. predicate: the whole
	 * text must be matched, not only a leading part of it.
	 */
	public static FormulaParser createRule(boolean formula, boolean predicate)
	{
		GrammarRule ws = createWhitespace();
		GrammarRule expression = rule("EXPRESSION", Constants.RuleKind._bnf_list, new OperatorChainBuilder());
		GrammarRule primary = rule("PRIMARY", Constants.RuleKind._bnf_alternatives, null);

		// ( expression )
		GrammarRule paren = rule("PARENTHESES", Constants.RuleKind._bnf_list, new ParenthesizedExpressionParser());
		paren.addLiteral(new MutableString("("));
		paren.addRule(expression, Constants.Repetition._bnf_one, true, true);
		paren.addLiteral(new MutableString(")"));

		GrammarRule number = createNumber(new EngineeringConstFunction(), new EngineeringConstFunction());
		// 12% is 0.12 shown as a percentage
		GrammarRule percent = rule("PERCENT_CONST", Constants.RuleKind._bnf_list, new PercentFormatFactory());
		percent.addRule(number, Constants.Repetition._bnf_one, false, false);
		percent.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
		percent.addCharSet(new MutableString("%"), false);

		GrammarRule string = createString(new PassThroughRule(), new QuoteUnescapeFunction());
		GrammarRule error = createErrorConstant(new OleObjectCreator());

		GrammarRule cell = createCell();
		GrammarRule cellRef = rule("CELL_REFERENCE", Constants.RuleKind._bnf_single, new TermFactory());
		cellRef.addRule(cell, Constants.Repetition._bnf_one, false, false);
		GrammarRule rangeRef = createRange(cell, new RangeRefFactory());

		GrammarRule sheetName = createSheetName();
		GrammarRule sheetRange = rule("SHEET_RANGE", Constants.RuleKind._bnf_list, new ElementFactory());
		sheetRange.addRule(sheetName, Constants.Repetition._bnf_one, false, false);
		sheetRange.addCharSet(new MutableString("!"), false);
		sheetRange.addRule(rangeRef, Constants.Repetition._bnf_one, false, false);
		GrammarRule sheetCell = rule("SHEET_CELL", Constants.RuleKind._bnf_list, new ShapeFactory());
		sheetCell.addRule(sheetName, Constants.Repetition._bnf_one, false, false);
		sheetCell.addCharSet(new MutableString("!"), false);
		sheetCell.addRule(cellRef, Constants.Repetition._bnf_one, false, false);

		GrammarRule table = createTableReference(new TableReferenceResolver());

		GrammarRule bool = rule("BOOLEAN_CONST", Constants.RuleKind._bnf_alternatives, new TermFactory());
		bool.addLiteral(new MutableString("TRUE"));
		bool.addLiteral(new MutableString("FALSE"));

		GrammarRule name = createName("NAME", new RangeObjectFactory());

		GrammarRule function = createFunction(expression, new TermFactory());

		// The first alternative that matches is taken, so references (1:2, A1:B2) come before
		// numbers and cells.
		primary.addRule(paren, Constants.Repetition._bnf_one, false, false);
		primary.addRule(function, Constants.Repetition._bnf_one, false, false);
		primary.addRule(table, Constants.Repetition._bnf_one, false, false);
		primary.addRule(sheetRange, Constants.Repetition._bnf_one, false, false);
		primary.addRule(sheetCell, Constants.Repetition._bnf_one, false, false);
		primary.addRule(rangeRef, Constants.Repetition._bnf_one, false, false);
		primary.addRule(percent, Constants.Repetition._bnf_one, false, false);
		primary.addRule(number, Constants.Repetition._bnf_one, false, false);
		primary.addRule(string, Constants.Repetition._bnf_one, false, false);
		primary.addRule(error, Constants.Repetition._bnf_one, false, false);
		primary.addRule(cellRef, Constants.Repetition._bnf_one, false, false);
		primary.addRule(bool, Constants.Repetition._bnf_one, false, false);
		primary.addRule(name, Constants.Repetition._bnf_one, false, false);

		// -x, +x
		GrammarRule unary = rule("UNARY", Constants.RuleKind._bnf_alternatives, null);
		GrammarRule signed = rule("SIGNED", Constants.RuleKind._bnf_list, new ReferenceResolver());
		signed.addCharSet(new MutableString("+-"), false);
		signed.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
		signed.addRule(unary, Constants.Repetition._bnf_one, false, false);
		unary.addRule(signed, Constants.Repetition._bnf_one, false, false);
		unary.addRule(primary, Constants.Repetition._bnf_one, false, false);

		buildLevels(expression, unary, ws, false);

		FormulaParser root;
		if (formula) {
			root = new FormulaParser(new MutableString("FORMULA"), Constants.RuleKind._bnf_list, predicate);
			root.setFormat(new SingleArgFunctionBuilder());
			root.addLiteral(new MutableString("="));
			root.addRule(expression, Constants.Repetition._bnf_one, false, false);
		} else {
			root = new FormulaParser(new MutableString("FORMULA"), Constants.RuleKind._bnf_single, predicate);
			root.addRule(expression, Constants.Repetition._bnf_one, false, false);
		}
		return root;
	}

	/**
	 * The grammar of FormulaParser.parse: "=" and an expression, built into formula tokens.
	 */
	public static FormulaParser createTokenRule()
	{
		GrammarRule ws = createWhitespace();
		GrammarRule expression = rule("EXPRESSION", Constants.RuleKind._bnf_list, new TokenChainRule());
		GrammarRule primary = rule("PRIMARY", Constants.RuleKind._bnf_alternatives, null);

		GrammarRule paren = rule("PARENTHESES", Constants.RuleKind._bnf_list, new ParenthesesRule());
		paren.addLiteral(new MutableString("("));
		paren.addRule(expression, Constants.Repetition._bnf_one, true, true);
		paren.addLiteral(new MutableString(")"));

		GrammarRule function = createFunction(expression, new ConditionalFunction());

		GrammarRule number = createNumber(new ConstantNumberRule(), new NumberRule());
		GrammarRule string = createString(new PassThroughRule(), new QuotedTextRule());
		GrammarRule error = createErrorConstant(new ErrorCodeFunction());
		GrammarRule bool = rule("BOOLEAN_CONST", Constants.RuleKind._bnf_alternatives, new TrueFunction());
		bool.addLiteral(new MutableString("TRUE"));
		bool.addLiteral(new MutableString("FALSE"));

		// A1, and A1:B2 as two references and the range operator
		GrammarRule cell = rule("CELL_REFERENCE", Constants.RuleKind._bnf_single, new AreaRule());
		cell.addRule(createCell(), Constants.Repetition._bnf_one, false, false);
		GrammarRule range = rule("RANGE", Constants.RuleKind._bnf_list, new TokenChainRule());
		GrammarRule rangeTail = rule("RANGE_TAIL", Constants.RuleKind._bnf_list, null);
		GrammarRule rangeOp = rule("RANGE_OPERATOR", Constants.RuleKind._bnf_alternatives, null);
		rangeOp.addCharSet(new MutableString(":"), false);
		rangeTail.addRule(rangeOp, Constants.Repetition._bnf_one, false, false);
		rangeTail.addRule(cell, Constants.Repetition._bnf_one, false, false);
		range.addRule(cell, Constants.Repetition._bnf_one, false, false);
		range.addRule(rangeTail, Constants.Repetition._bnf_zero_or_more, false, false);

		// Sheet1!A1:B2 (BorderFunction reads the whole text) and Sheet1!A1 (PatternFunction reads
		// the sheet name from the first child and the cell from the last)
		GrammarRule sheetName = createSheetName();
		GrammarRule sheetRange = rule("SHEET_RANGE", Constants.RuleKind._bnf_list, new BorderFunction());
		sheetRange.addRule(sheetName, Constants.Repetition._bnf_one, false, false);
		sheetRange.addCharSet(new MutableString("!"), false);
		sheetRange.addRule(createCell(), Constants.Repetition._bnf_one, false, false);
		sheetRange.addCharSet(new MutableString(":"), false);
		sheetRange.addRule(createCell(), Constants.Repetition._bnf_one, false, false);
		GrammarRule sheetCell = rule("SHEET_CELL", Constants.RuleKind._bnf_list, new PatternFunction());
		sheetCell.addRule(sheetName, Constants.Repetition._bnf_one, false, false);
		sheetCell.addCharSet(new MutableString("!"), false);
		sheetCell.addRule(createCell(), Constants.Repetition._bnf_one, false, false);

		primary.addRule(paren, Constants.Repetition._bnf_one, false, false);
		primary.addRule(sheetRange, Constants.Repetition._bnf_one, false, false);
		primary.addRule(sheetCell, Constants.Repetition._bnf_one, false, false);
		primary.addRule(function, Constants.Repetition._bnf_one, false, false);
		primary.addRule(number, Constants.Repetition._bnf_one, false, false);
		primary.addRule(string, Constants.Repetition._bnf_one, false, false);
		primary.addRule(error, Constants.Repetition._bnf_one, false, false);
		primary.addRule(range, Constants.Repetition._bnf_one, false, false);
		primary.addRule(bool, Constants.Repetition._bnf_one, false, false);

		// x%
		GrammarRule postfix = rule("POSTFIX", Constants.RuleKind._bnf_alternatives, null);
		GrammarRule percent = rule("PERCENT", Constants.RuleKind._bnf_list, new PercentRule());
		percent.addRule(primary, Constants.Repetition._bnf_one, false, false);
		percent.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
		percent.addCharSet(new MutableString("%"), false);
		postfix.addRule(percent, Constants.Repetition._bnf_one, false, false);
		postfix.addRule(primary, Constants.Repetition._bnf_one, false, false);

		GrammarRule unary = rule("UNARY", Constants.RuleKind._bnf_alternatives, null);
		GrammarRule signed = rule("SIGNED", Constants.RuleKind._bnf_list, new SignPrefixParser());
		signed.addCharSet(new MutableString("+-"), false);
		signed.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
		signed.addRule(unary, Constants.Repetition._bnf_one, false, false);
		unary.addRule(signed, Constants.Repetition._bnf_one, false, false);
		unary.addRule(postfix, Constants.Repetition._bnf_one, false, false);

		buildLevels(expression, unary, ws, true);

		FormulaParser root = new FormulaParser(new MutableString("FORMULA"), Constants.RuleKind._bnf_list, true);
		root.setFormat(new PassThroughRule());
		root.addLiteral(new MutableString("="));
		root.addRule(expression, Constants.Repetition._bnf_one, false, false);
		return root;
	}

	/**
	 * Fills top with the binary operator levels over operand, loosest first. Each level is
	 * [ws] operand {operator [ws] operand}; the top level also takes trailing whitespace.
	 */
	public static void buildLevels(GrammarRule top, GrammarRule operand, GrammarRule ws, boolean tokens)
	{
		String[][] levels = {
			{ "<>", "<=", ">=", "<", ">", "=" },
			{ "&" },
			{ "+", "-" },
			{ "*", "/" },
			{ "^" }
		};
		GrammarRule next = operand;
		for (int i = levels.length - 1; i >= 0; i--) {
			GrammarRule level = (i == 0) ? top : rule("LEVEL_" + i, Constants.RuleKind._bnf_list,
					tokens ? (ActionFactory)new TokenChainRule() : new OperatorChainBuilder());
			GrammarRule ops = rule("OPERATOR_" + i, Constants.RuleKind._bnf_alternatives, null);
			for (String op : levels[i]) {
				ops.addLiteral(new MutableString(op));
			}
			GrammarRule tail = rule("TAIL_" + i, Constants.RuleKind._bnf_list, null);
			tail.addRule(ops, Constants.Repetition._bnf_one, true, true);
			tail.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
			tail.addRule(next, Constants.Repetition._bnf_one, false, false);
			level.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
			level.addRule(next, Constants.Repetition._bnf_one, false, false);
			level.addRule(tail, Constants.Repetition._bnf_zero_or_more, true, true);
			if (i == 0) {
				level.addRule(ws, Constants.Repetition._bnf_zero_or_more, false, false);
			}
			next = level;
		}
	}

	public static GrammarRule rule(String name, Constants.RuleKind kind, ActionFactory action)
	{
		GrammarRule result = new GrammarRule(new MutableString(name), kind, false);
		if (action != null) {
			result.setFormat(action);
		}
		return result;
	}

	/** NAME ( [argument {, argument}] ), each argument an expression. */
	public static GrammarRule createFunction(GrammarRule expression, ActionFactory action)
	{
		GrammarRule function = rule("FUNCTION", Constants.RuleKind._bnf_list, action);
		GrammarRule args = rule("ARGUMENTS", Constants.RuleKind._bnf_list, null);
		GrammarRule argsTail = rule("ARGUMENTS_TAIL", Constants.RuleKind._bnf_list, null);
		args.addRule(expression, Constants.Repetition._bnf_one, false, false);
		args.addRule(argsTail, Constants.Repetition._bnf_zero_or_one, false, false);
		argsTail.addLiteral(new MutableString(","));
		argsTail.addRule(args, Constants.Repetition._bnf_one, false, false);
		function.addRule(createName("FUNCTION_NAME", null), Constants.Repetition._bnf_one, false, false);
		function.addLiteral(new MutableString("("));
		function.addRule(args, Constants.Repetition._bnf_zero_or_one, false, false);
		function.addLiteral(new MutableString(")"));
		return function;
	}

	public static GrammarRule createWhitespace()
	{
		GrammarRule ws = rule(WHITESPACE, Constants.RuleKind._bnf_single, null);
		ws.addWhitespace();
		return ws;
	}

	/** 12, 1.5, 1.5E-3: the exponent form is ENGINEERING_CONST, the other NUMBER_CONST. */
	public static GrammarRule createNumber(ActionFactory engineering, ActionFactory plain)
	{
		MutableString digits = new MutableString("0123456789");
		GrammarRule fraction = rule("FRACTION", Constants.RuleKind._bnf_list, null);
		fraction.addCharSet(new MutableString("."), false);
		fraction.addCharSetRule(null, Constants.Repetition._bnf_zero_or_more, digits, false);
		GrammarRule exponent = rule("EXPONENT", Constants.RuleKind._bnf_list, null);
		exponent.addCharSet(new MutableString("eE"), false);
		exponent.addCharSetRule(null, Constants.Repetition._bnf_zero_or_one, new MutableString("+-"), false);
		exponent.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, digits, false);
		GrammarRule eng = rule("ENGINEERING_CONST", Constants.RuleKind._bnf_list, engineering);
		eng.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, digits, false);
		eng.addRule(fraction, Constants.Repetition._bnf_zero_or_one, false, false);
		eng.addRule(exponent, Constants.Repetition._bnf_one, false, false);
		GrammarRule num = rule("NUMBER_CONST", Constants.RuleKind._bnf_list, plain);
		num.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, digits, false);
		num.addRule(fraction, Constants.Repetition._bnf_zero_or_one, false, false);
		GrammarRule number = rule("NUMBER", Constants.RuleKind._bnf_alternatives, null);
		number.addRule(eng, Constants.Repetition._bnf_one, false, false);
		number.addRule(num, Constants.Repetition._bnf_one, false, false);
		return number;
	}

	/** "text" with "" for a quote; quoted builds from the text between the quotes. */
	public static GrammarRule createString(ActionFactory quoted, ActionFactory body)
	{
		GrammarRule ch = rule("STRING_CHAR", Constants.RuleKind._bnf_alternatives, null);
		ch.addLiteral(new MutableString("\"\""));
		ch.addRange('\u0001', '!', false);
		ch.addRange('#', '\uffff', false);
		GrammarRule text = rule("STRING_TEXT", Constants.RuleKind._bnf_list, body);
		text.addRule(ch, Constants.Repetition._bnf_zero_or_more, false, false);
		GrammarRule string = rule("STRING_CONST", Constants.RuleKind._bnf_list, quoted);
		string.addCharSet(new MutableString("\""), false);
		string.addRule(text, Constants.Repetition._bnf_one, false, false);
		string.addCharSet(new MutableString("\""), false);
		return string;
	}

	public static GrammarRule createErrorConstant(ActionFactory action)
	{
		GrammarRule error = rule("ERROR_CONST", Constants.RuleKind._bnf_alternatives, action);
		String[] codes = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
		for (String code : codes) {
			error.addLiteral(new MutableString(code));
		}
		return error;
	}

	/** [$]letters[$]digits */
	public static GrammarRule createCell()
	{
		GrammarRule cell = rule("CELL", Constants.RuleKind._bnf_list, null);
		cell.addCharSetRule(null, Constants.Repetition._bnf_zero_or_one, new MutableString("$"), false);
		cell.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, new MutableString(LETTERS), false);
		cell.addCharSetRule(null, Constants.Repetition._bnf_zero_or_one, new MutableString("$"), false);
		cell.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, new MutableString("0123456789"), false);
		return cell;
	}

	/** A1:B2, A:B or 1:2, under the rule names RangeRefFactory tells apart. */
	public static GrammarRule createRange(GrammarRule cell, ActionFactory action)
	{
		GrammarRule column = rule("COLUMN", Constants.RuleKind._bnf_list, null);
		column.addCharSetRule(null, Constants.Repetition._bnf_zero_or_one, new MutableString("$"), false);
		column.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, new MutableString(LETTERS), false);
		GrammarRule row = rule("ROW", Constants.RuleKind._bnf_list, null);
		row.addCharSetRule(null, Constants.Repetition._bnf_zero_or_one, new MutableString("$"), false);
		row.addCharSetRule(null, Constants.Repetition._bnf_one_or_more, new MutableString("0123456789"), false);
		GrammarRule[] ends = { cell, column, row };
		String[] names = { "LOCAL_RANGE", "LOCAL_COLUMN_RANGE", "LOCAL_ROW_RANGE" };
		GrammarRule range = rule("RANGE_REFERENCE", Constants.RuleKind._bnf_alternatives, action);
		for (int i = 0; i < ends.length; i++) {
			GrammarRule local = rule(names[i], Constants.RuleKind._bnf_list, null);
			local.addRule(ends[i], Constants.Repetition._bnf_one, false, false);
			local.addCharSet(new MutableString(":"), false);
			local.addRule(ends[i], Constants.Repetition._bnf_one, false, false);
			range.addRule(local, Constants.Repetition._bnf_one, false, false);
		}
		return range;
	}

	/**
	 * Table1[], Table1[Column], Table1[[#This Row],[Column]], Table1[[#Totals],[First]:[Last]] and
	 * Table1[[First]:[Last]], under the rule names and child positions TableReferenceResolver reads
	 * (the table name is the first child; "'" escapes the next character of a specifier).
	 */
	public static GrammarRule createTableReference(ActionFactory action)
	{
		GrammarRule ch = rule("SPECIFIER_CHAR", Constants.RuleKind._bnf_alternatives, null);
		GrammarRule escaped = rule("ESCAPED_CHAR", Constants.RuleKind._bnf_list, null);
		escaped.addCharSet(new MutableString("'"), false);
		escaped.addRange('\u0001', '\uffff', false);
		ch.addRule(escaped, Constants.Repetition._bnf_one, false, false);
		ch.addRange('\u0001', '&', false);
		ch.addRange('(', 'Z', false);
		ch.addRange('\\', '\\', false);
		ch.addRange('^', '\uffff', false);
		GrammarRule spec = rule("SPECIFIER", Constants.RuleKind._bnf_list, null);
		spec.addRule(ch, Constants.Repetition._bnf_one_or_more, false, false);
		String[] names = { "TABLE_CELL_REFERENCE", "TABLE_ROW_REFERENCE", "TABLE_COLUMN_RANGE_REFERENCE",
				"TABLE_COLUMN_REFERENCE", "FULL_TABLE_REFERENCE" };
		// After the table name: [ is '[', S a specifier; each item is matched in this order.
		String[] shapes = { "[[S],[S]]", "[[S],[S]:[S]]", "[[S]:[S]]", "[S]", "[]" };
		GrammarRule table = rule("TABLE_REFERENCE", Constants.RuleKind._bnf_alternatives, action);
		for (int i = 0; i < names.length; i++) {
			GrammarRule form = rule(names[i], Constants.RuleKind._bnf_list, null);
			form.addRule(createName("TABLE_NAME", null), Constants.Repetition._bnf_one, false, false);
			for (int j = 0; j < shapes[i].length(); j++) {
				char c = shapes[i].charAt(j);
				if (c == 'S') {
					form.addRule(spec, Constants.Repetition._bnf_one, false, false);
				} else {
					form.addLiteral(new MutableString(String.valueOf(c)));
				}
			}
			table.addRule(form, Constants.Repetition._bnf_one, false, false);
		}
		return table;
	}

	/** Sheet1 or 'My sheet' ('' for a quote); ElementUtil.resolveText takes the quotes off. */
	public static GrammarRule createSheetName()
	{
		GrammarRule ch = rule("SHEET_CHAR", Constants.RuleKind._bnf_alternatives, null);
		ch.addLiteral(new MutableString("''"));
		ch.addRange('\u0001', '&', false);
		ch.addRange('(', '\uffff', false);
		GrammarRule quoted = rule("QUOTED_SHEET_NAME", Constants.RuleKind._bnf_list, null);
		quoted.addCharSet(new MutableString("'"), false);
		quoted.addRule(ch, Constants.Repetition._bnf_one_or_more, false, false);
		quoted.addCharSet(new MutableString("'"), false);
		GrammarRule name = rule("SHEET_NAME", Constants.RuleKind._bnf_alternatives, null);
		name.addRule(quoted, Constants.Repetition._bnf_one, false, false);
		name.addRule(createName("PLAIN_SHEET_NAME", null), Constants.Repetition._bnf_one, false, false);
		return name;
	}

	/** A letter or '_', then letters, digits, '.' and '_'. */
	public static GrammarRule createName(String ruleName, ActionFactory action)
	{
		GrammarRule name = rule(ruleName, Constants.RuleKind._bnf_list, action);
		name.addCharSet(new MutableString(LETTERS + "_\\"), false);
		name.addCharSetRule(null, Constants.Repetition._bnf_zero_or_more, new MutableString(LETTERS + "0123456789._"), false);
		return name;
	}

	public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
}
