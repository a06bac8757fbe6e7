package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Fills a sheet model from its BIFF worksheet, as AnchorPlacer.applySheetProperties does for an
 * XLSX sheet part: column widths and hidden columns, row heights and hidden rows, the cell values
 * and formulas, and the merged ranges. The XLS cursor (DelegatingSheetView.save) runs it with the
 * handler's workbook and import state; nothing is written back while the sheet is filled.
 */
class SheetWriter
{
	/**
	 * index counts the workbook's worksheets (Worksheet2), the sheets the engine shows; chart,
	 * macro and dialog sheets stay in the book without a sheet model.
	 */
	public static void writeSheet(WorkbookBuilder book, SheetFormat state, SheetHandle engine, SheetModel sheet, int index)
	{
		Worksheet2 source = null;
		for (int i = 0, n = book.getSheetCount(), found = 0; i < n && source == null; i++)
		{
			Worksheet record = book.getSheet(i);
			if (record instanceof Worksheet2 && found++ == index)
				source = (Worksheet2) record;
		}
		if (source == null)
			return;
		boolean paused = sheet.setPaused(true);
		readColumns(sheet, source);
		readRows(sheet, source);
		readCells(sheet, source);
		readMergedRanges(sheet, source);
		sheet.setPaused(paused);
	}

	/** COLINFO entries, one per column: the width in 1/256 of a character (Worksheet2.applyColumnWidth), option bit 0 hides. */
	public static void readColumns(SheetModel sheet, Worksheet2 source)
	{
		NodeList infos = source.columnInfos;
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) infos); i < n; i++)
		{
			BoolCellHolder info = (BoolCellHolder) ArchiveCodec.itemAt2(infos, i);
			int column = info.getFlags();
			ChartFormatRecord record = info.getRecord();
			if (info.getBoolValue() != 0)
			{
				double width = info.getBoolValue() / 256.0 * source.getCharWidth();
				sheet.updateCellValue(column, 1, true, width, true, record.isInvertFlag() ? Constants.TriState._true : Constants.TriState._false);
			}
			if (record.hasOption('\u0001'))
				sheet.updateCellFlag(column, 1, true, true, true);
		}
	}

	/** ROW records: a custom height (in twips, the default-height bit 15 masked off) and the hidden flag (32). */
	public static void readRows(SheetModel sheet, Worksheet2 source)
	{
		NodeList rows = source.rows;
		for (int r = 0, n = ArchiveCodec.countItems((ArrayValue) rows); r < n; r++)
		{
			RecordBlock row = (RecordBlock) ArchiveCodec.itemAt2(rows, r);
			CharacterStyleAtom properties = row != null ? row.getBuilder() : null;
			if (properties == null)
				continue;
			if (properties.hasShadow())
				sheet.updateCellValue(r, 1, false, (properties.getSpaceBefore() & 0x7fff) / 20.0, true, Constants.TriState._true);
			if (properties.hasFlag(32))
				sheet.setRowFlag(r, false, true);
		}
	}

	/**
	 * Numbers (NUMBER and RK), shared-string labels, booleans and errors become the cell's value;
	 * formulas are parsed from their text. A cell of a shared formula other than its anchor gets
	 * the anchor's formula moved by its offset, and a cell inside an array formula the array's
	 * formula. Blank cells only carry a format and are left out.
	 */
	public static void readCells(SheetModel sheet, Worksheet2 source)
	{
		ErrorState error = new ErrorState();
		NodeList rows = source.rows;
		for (int r = 0, n = ArchiveCodec.countItems((ArrayValue) rows); r < n; r++)
		{
			RecordBlock row = (RecordBlock) ArchiveCodec.itemAt2(rows, r);
			if (row == null)
				continue;
			CellAccessor target = null;
			NodeList cells = row.cells;
			for (int c = 0, m = ArchiveCodec.countItems((ArrayValue) cells); c < m; c++)
			{
				CellHolder holder = (CellHolder) ArchiveCodec.itemAt2(cells, c);
				XlsTypes.CellType type = holder.getCellType();
				if (type == XlsTypes.CellType._xls_cell_blank)
					continue;
				int column = holder.getValue();
				if (target == null)
					target = sheet.getOrCreateRow(r);
				FormulaCell3 cell = sheet.createCellIn(target, column, r, new BoolHolder(false));
				switch (type)
				{
				case _xls_cell_number:
				case _xls_cell_rk:
					cell.setNumber(holder.getNumber(), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general);
					break;
				case _xls_cell_label:
					MutableString text = holder.getLabel();
					cell.setValue(text != null ? text : new MutableString(), error, ValueTypes.CellType._ct_text, ValueTypes.DataType._dt_text);
					break;
				case _xls_cell_boolerr:
					// A boolean keeps its value in the low byte (1 for TRUE), which isError reads.
					if (holder.isBoolean())
						cell.setNumber(holder.isError() ? 1 : 0, ValueTypes.CellType._ct_logical, ValueTypes.DataType._dt_general);
					else
						cell.setError(toError(holder.getBoolErr()));
					break;
				case _xls_cell_formula:
					readFormula(sheet, cell, holder, column, r);
					break;
				default:
					break;
				}
			}
			if (target != null)
				target.release();
		}
		error.release();
	}

	public static void readFormula(SheetModel sheet, FormulaCell3 cell, CellHolder holder, int column, int row)
	{
		NameDefinition formula = holder.getFormula();
		if (formula == null)
			return;
		MutableString text = formula.getLabelText();
		if (formula.getFormulaType() == ValueTypes.FormulaType._formula_type_array && !formula.isVisible() && formula.getNext() != null)
			text = formula.getNext().getLabelText();
		if (formula.getFormulaType() == ValueTypes.FormulaType._formula_type_shared && ArchiveCodec.isEmptyString(text))
		{
			// The anchor (row index, order) was read before this cell, rows and columns being in order.
			FormulaCell3 master = sheet.getCell2(formula.getOrder(), formula.getRowIndex());
			if (master != null && master.hasContent())
			{
				FormulaCell3 copy = new FormulaCell3(sheet, master, true);
				CellBounds shift = new CellBounds();
				shift.setStatus(FunctionEnums.StructureType._st_copy_cells);
				shift.setOffsetX(column - formula.getOrder());
				shift.setOffsetY(row - formula.getRowIndex());
				shift.setStartLine(sheet);
				copy.getContentNode().visit(shift);
				cell.copyContentFrom(copy);
				shift.release();
				copy.release();
			}
			return;
		}
		if (ArchiveCodec.isEmptyString(text))
			return;
		MutableString expression = new MutableString("=" + text.toString());
		FormulaCell3 parsed = CellFactory.createCell(sheet, expression, null, false);
		cell.copyContentFrom(parsed);
		parsed.release();
	}

	/** The evaluator error for a stored error value, the reverse of DelegatingSheetView.setCell's mapping. */
	public static FormulaEnums.WseResult toError(XlsTypes.BoolErrorValue value)
	{
		switch (value)
		{
		case _boolerr_div0:
			return FormulaEnums.WseResult._wse_div_by_zero;
		case _boolerr_ref:
			return FormulaEnums.WseResult._wse_invalid_ref;
		case _boolerr_name:
			return FormulaEnums.WseResult._wse_name;
		case _boolerr_num:
			return FormulaEnums.WseResult._wse_invalid_number;
		case _boolerr_na:
			return FormulaEnums.WseResult._wse_n_a;
		case _boolerr_getting_data:
			return FormulaEnums.WseResult._wse_getting_data;
		case _boolerr_null:
			return FormulaEnums.WseResult._wse_null;
		default:
			return FormulaEnums.WseResult._wse_invalid_value;
		}
	}

	/** MERGEDCELLS (0xE5) ranges: rows in top and bottom, columns in left and right (Worksheet2.applyArrayBounds). */
	public static void readMergedRanges(SheetModel sheet, Worksheet2 source)
	{
		ArrayValue records = source.collectCellRecords();
		for (int i = 0, n = ArchiveCodec.countItems(records); i < n; i++)
		{
			RuleListRecord list = (RuleListRecord) ((RecordNode) ArchiveCodec.itemAt2(records, i)).getBody();
			for (int j = 0, m = list != null ? ArchiveCodec.countItems((ArrayValue) list.items) : 0; j < m; j++)
			{
				BorderDescriptor range = (BorderDescriptor) ArchiveCodec.itemAt2(list.items, j);
				int column = range.left.value;
				int row = range.top.value;
				sheet.mergeCells(column, row, range.right.value - column, range.bottom.value - row);
			}
		}
		if (records != null)
			records.release();
	}
}
