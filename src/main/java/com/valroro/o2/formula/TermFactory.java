package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Builds the single terms of ParserFactory's grammar that have no factory of their own:
 * TRUE/FALSE (BOOLEAN_CONST), a cell of the owner sheet such as $B$3 (CELL_REFERENCE) and a
 * function call such as SUM(A1,2) (FUNCTION).
 */
class TermFactory extends ActionFactory
{
	public TermFactory()
	{
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node, DateFormatBase state)
	{
		BaseValue result = null;
		MutableString term = node.extractText(text);
		if (ArchiveCodec.equalsText(node.rule.name, "BOOLEAN_CONST")) {
			result = new BooleanFormat(null, ArchiveCodec.equalsText(ArchiveCodec.normalizeText(term), "TRUE"), false);
		} else if (ArchiveCodec.equalsText(node.rule.name, "FUNCTION")) {
			result = createFunction(text, node, state);
		} else {
			// Same flags as RangeRefFactory gives each end of a range.
			SlideRefWrapper owner = (SlideRefWrapper)state;
			SheetModel sheet = (owner != null ? owner.owner : null);
			ByteBuf col = new ByteBuf(0), row = new ByteBuf(0);
			BoolHolder absCol = new BoolHolder(false), absRow = new BoolHolder(false);
			if (BuiltinNumberFormats.parseCellReferenceFlags(term, col, row, absCol, absRow)) {
				CellRefEval cell = new CellRefEval(null, sheet, false, col.value(), row.value(),
						absCol.value(), absRow.value(), owner != null ? owner.isOwned() : false);
				if (sheet == null) {
					cell.setValid(false);
				}
				result = cell;
			}
		}
		if (term != null) {
			term.release();
		}
		return result;
	}

	/**
	 * NAME ( [argument {, argument}] ): the catalog function of that name (any case) with the
	 * argument expressions; for a name the catalog lacks, the call as an unknown name; null for an
	 * argument that builds nothing.
	 */
	public static Expression createFunction(MutableString text, ParseNode node, DateFormatBase state)
	{
		MutableString name = ((ParseNode)ArchiveCodec.firstElement(node.children)).extractText(text);
		FunctionEnums.FunctionKind kind = new FunctionEnums.FunctionKind();
		boolean known = WorksheetFunctions.parseFunctionName(name, kind);
		if (name != null) {
			name.release();
		}
		if (!known) {
			// A call of a name the catalog lacks is an unknown name (#NAME?), kept as typed.
			MutableString call = node.extractText(text);
			NameReference unknown = new NameReference(null, call, null);
			if (call != null) {
				call.release();
			}
			return unknown;
		}
		NodeList args = ArchiveCodec.getDefaultState();
		// name ( arguments ): the arguments node is the third child; each tail is (',' arguments).
		ParseNode list = (ArchiveCodec.countItems2(node.children) > 3) ? (ParseNode)ArchiveCodec.parseNodeAt(node.children, 2) : null;
		while (list != null) {
			Expression arg = (Expression)((ParseNode)ArchiveCodec.parseNodeFirstChild(list.children)).toMatcher(text, state);
			if (arg == null) {
				ArchiveCodec.releaseChildren(args);
				args.release();
				return null;
			}
			ArchiveCodec.appendItem(args, arg, false);
			list = (ArchiveCodec.countItems2(list.children) > 1)
					? (ParseNode)ArchiveCodec.parseNodeLastChild(((ParseNode)ArchiveCodec.parseNodeLastChild(list.children)).children) : null;
		}
		return new FunctionExpression(null, kind.get(), args);
	}
}
