package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.GrammarRule;
import com.valroro.datetime.InputReader;
import com.valroro.datetime.ParseNode;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Makes cells from the text typed into them: SheetModel when a value is entered, the cell editor
 * when it commits, and COUNTIF and the criteria functions for their criterion operand.
 */
class CellFactory {

	/**
	 * A new cell of sheet holding text as it is typed into a cell, not yet placed (no location).
	 * Text starting with '=' is parsed as a formula with the formula grammar; a formula that does
	 * not parse is kept as text. Other text is a number ("12", "-0.5", "1.5E3"), a percentage
	 * ("12%" is 0.12 shown as a percentage), TRUE or FALSE, or else kept as text. format is the
	 * number format the formula's constants start from; owned is set for text typed into the
	 * sheet (SheetModel) and clear for text read from a file (FormulaCellEditor).
	 */
	static FormulaCell3 createCell(SheetModel sheet, MutableString text, FormatSpec format, boolean owned) {
		FormulaCell3 cell = new FormulaCell3(sheet);
		Expression content = null;
		boolean formula = ArchiveCodec.lengthOf(text) > 1 && text.toString().charAt(0) == '=';
		if (formula) {
			GrammarRule rule = ElementUtil.newGrammarRule(true, true);
			InputReader reader = new InputReader(text);
			NodeList tokens = new NodeList();
			ParseNode tree = new ParseNode();
			FormulaExpression input = new FormulaExpression(reader, tokens, tree, Constants.TriState._true, false);
			if (rule.matchesCell(input)) {
				tree.rule = rule;
				// A cell's A1 references name their cells as written (from the file or typed
				// alike), so they are not kept as offsets from the cell (the relative mode that
				// defined names and rules use, ObjectRange and IconSetRule2).
				SlideRefWrapper target = new SlideRefWrapper(sheet, format, false);
				content = (Expression) tree.toMatcher(text, target);
				target.release();
			}
			input.release();
			tree.release();
			tokens.release();
			reader.release();
			// A formula that does not parse is kept as the text typed.
			if (content == null) {
				content = new TextConstant(cell, text, false);
				formula = false;
			}
		} else {
			String s = text != null ? text.toString().trim() : "";
			MutableDouble number = new MutableDouble(0.0);
			if (ElementUtil.parseDoubleInto(new MutableString(s), number)) {
				content = new NumericFormat(cell, number.get(), false);
			} else if (s.endsWith("%") && ElementUtil.parseDoubleInto(new MutableString(s.substring(0, s.length() - 1)), number)) {
				content = new NumericFormat(cell, number.get() / 100, true);
			} else if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")) {
				content = new BooleanFormat(cell, s.equalsIgnoreCase("TRUE"), false);
			} else {
				content = new TextConstant(cell, text, false);
			}
		}
		// setContentNode takes its own reference; a formula is marked for its '=' prefix.
		cell.setContentNode(content, formula);
		content.release();
		return cell;
	}

	/** The same as createCell (SheetModel's name for it). */
	static FormulaCell3 create(SheetModel sheet, MutableString text, FormatSpec format, boolean owned) {
		return createCell(sheet, text, format, owned);
	}
}
