package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.OffsetPoint;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.CurrencyType;
import com.valroro.datetime.DefaultDatePattern;
import com.valroro.o2.formula.datetime.constants.TimePattern;
import com.valroro.datetime.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Spreadsheet sheet model - cells, rows, columns and their formatting.
 */
public class SheetModel extends BaseValue {

    public MutableString selection = null;
    public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
    public double columnWidth = 0.0;
    public double defaultColWidth = 0.0;
    public OffsetPoint format = null;
    public boolean autoRecalc = true;
    public SelectionSet columnLayout = null;
    public int activeRow = 0;
    public NodeList columnInfos = null;
    public NodeList cellTable = null;
    public NodeList rows = null;
    public int frozenRows = 0;
    public int frozenColumns = 0;
    public int frozenRows2 = 0;
    public int selectionRight = 0;
    public boolean autoRecalc2 = false;
    public int protectionFlags = 0;
    public SheetHandle printer = null;
    public int dirtyColumn = 0;
    public boolean dirty = false;
    public boolean dirty3 = false;
    public CellValue changeListener = null;
    public SheetObject renderer = null;
    protected CellStyleRefs cache = null;

    // --- Public API ---

    public CellAccessor loadRow(int rowIndex) {
		CellAccessor res = getRow(rowIndex);
		if (res != null)
			res.refresh();
		return res;
	}

	/**
	 * Returns null when either index is -1, or when the row fetched by col has no more than row
	 * cells.
	 */
	public FormulaCell3 getCell2(int row, int col) {
		FormulaCell3 res = null;
		if (row != -1 && col != -1) {
			CellAccessor tr = getRow(col);
			if (tr != null && row < tr.getCellCount())
				res = tr.getCell(row);
		}
		return res;
	}

    public CellImport getStyleRange(int col, int row, FunctionEnums.FontProperty pt) {

		CellImport res = null;
		// Spans columns col to col + row - 1; for example, col = 3 and row = 2 cover columns 3 and
		// 4. The result is null for row <= 0, or when any two columns differ in property pt. A
		// column with no style of its own counts as the default style.
		if (row > 0) {

			int tc = getRowCount();
			if (tc > 0)
				res = getRangeCurrencyCode(col, 0, col + row - 1, tc - 1, pt);
			else {

				CellImport dfmt = getDefaultStyle();
				for (int i = col; i < col + row; i++) {
					CellImport curfmt = getCellStyle(i);
					if (curfmt == null)
						curfmt = dfmt;

					if (res != null) {

						if (!res.isSameProperty(pt, curfmt)) {
							res = null;
							break;
						}
					} else {

						res = curfmt;
					}

				}
			}
		}
		return res;
	}

    public void setZoom(double percent) { columnWidth = percent; }

    public void applyCellScale(int col, int row, double val, TriState tri) {
		// The previous protection-check state is saved and restored on exit, so a nested call
		// leaves the outer state as it was.
		boolean wasLocked = setProtectionCheck(true);
		if (checkRowCount(col, row, false, val)) {
			// A value of zero goes through the flag update instead of the value update.
			if (val == 0)
				updateCellFlag(col, row, false, true, false);
			else
				updateCellValue(col, row, false, val, false, tri);
		}
		setProtectionCheck(wasLocked);
	}

	public void setCellInt(int row, int col, int val) {
		boolean wasLocked = setProtectionCheck(true);
		if (canEditCell(row, col)) {
			CellEdit q = new IntValueSetter(val);
			setCellPairRow(row, col, q);
			if (q != null) {
				q.release();
			}
		}
		setProtectionCheck(wasLocked);
	}

	public void setCellIntRange(int col, int r1, int c1, int r2, int val) {
		boolean wasLocked = setProtectionCheck(true);
		if (isValidRange(col, r1, c1, r2)) {
			CellEdit q = new IntClearSetter(val);
			applyRangeFormat(col, r1, c1, r2, q);
			if (q != null) {
				q.release();
			}
		}
		setProtectionCheck(wasLocked);
	}

	public void applyClearRange(int col, int tm, int m, int row, FunctionEnums.CellChangeType act) {
		boolean wasLocked = setProtectionCheck(true);
		// Acts only on a well-ordered range; otherwise nothing changes.
		if (tm <= row && col <= m) {
			setRangeStyle(col, tm, m, row, act);
			applyToRange(col, tm, m, row, act, false);
		}
		setProtectionCheck(wasLocked);
	}

	public void applyRangeFormat(int col, int row, int r2, int right, CellEdit q) {
		// For each cell in the selection range.
		forEachCellInRange(col, row, r2, right, (RecordModifier) q);
		CellEdit q2 = q.copy();
		forEachCellInRange(col, row + 1, r2, right + 1, (RecordModifier) q2);
		if (q2 != null) {
			q2.release();
		}
	}

	public void setCellContentFull(int row, int col, MutableString formula, ErrorState error_state, ValueTypes.DefaultTimePattern pat, ValueTypes.DataType dt,
			boolean val) {
		FormulaCell3 cell = createCell(row, col, formula, error_state, pat, dt);
		// When val is true the cell is built but not stored. It is released in both cases.
		if (!val)
			setValue(row, col, cell);
		if (cell != null)
			cell.release();
	}

	public void applyClearCell(int row, int col, FunctionEnums.CellChangeType act) {
		getCurrencyCodeAt(row, col, act);
		compactRows();
	}

	public void clearCell(int tcol, int row, FunctionEnums.CellChangeType act, boolean with_styles) {
		applyClearCell(tcol, row, act);
		// Only when with_styles is false is the format option applied as well.
		if (!with_styles)
			applyFormatOption(tcol, row, act);
	}

	public void setCell2(int col, int row, FormulaCell3 cell) {
		if (cell != null) {
			cell.setLocation(new EvalContext(this, col, row));
			CellImport fmt = getCellStyleAt(col, row);
			boolean copy_format = false;
			Fixtures fmt_obj = fmt.getNumberFormat();
			ValueTypes.DataType style_type = ValueTypes.DataType._dt_general;
			if (fmt_obj != null)
				style_type = fmt_obj.getType();
			Fixtures cell_fmt_obj = cell.getCellSource().getSourceFormat();
			ValueTypes.DataType cell_type = ValueTypes.DataType._dt_general;
			if (cell_fmt_obj != null)
				cell_type = cell_fmt_obj.getType();
			// The cell's own number format is taken over only where the style's type allows it
			switch (style_type) {
			case _dt_currency:
			case _dt_time:
			case _dt_text:
			case _dt_number:
			case _dt_custom:
				break;

			default:
				if (cell_type != ValueTypes.DataType._dt_general) {
					if (style_type == ValueTypes.DataType._dt_general) {
						copy_format = true;
					} else {
						switch (cell_type) {
						case _dt_currency:
						case _dt_accounting:
						case _dt_date:
						case _dt_time:
						case _dt_percentage:
						case _dt_fraction:
						case _dt_scientific:
						case _dt_text:
							if (cell_type != style_type)
								copy_format = true;
							break;
						default:
							break;
						}
					}
				}
				break;
			}

			CellFormat2 new_fmt = new CellFormat2(fmt);
			if (copy_format)
				new_fmt.setNumberFormat(cell_fmt_obj);
			cell.applyStyleTo(new_fmt, false);
			if (new_fmt != null)
				new_fmt.release();

		}

		CellAccessor tr = getOrCreateRow(row);
		tr.addCell(cell, col);
		if (tr != null)
			tr.release();
		// Tracks one past the highest column written. For example, writing column 4 raises it to
		// at least 5.
		dirtyColumn = MathUtil.max(dirtyColumn, col + 1);
	}

	public void applyFormat(int col, int row, CellEdit op) {
		applyFormatToRow(col, row, (RecordModifier) op);
		// As in applyRangeFormat, op stays owned by the caller and only its copy is released here.
		CellEdit op2 = op.copy();
		applyFormatToRow(col, row, (RecordModifier) op2);
		if (op2 != null)
			op2.release();
	}

	public void applyFormatToRow(int row, int sel_top, RecordModifier op) {

		int dimension = getRowExtent();
		// sel_top is a count, not a row. For example, row = 3 and sel_top = 2 cover rows 3 and 4.
		int sel_bot = row + sel_top - 1;
		while (row <= sel_bot) {
			ChartLinkState r = getOrCreateRow2(row);
			CellImport base_style = getCellOrDefault(row);
			CellFormat2 new_style = new CellFormat2(base_style);
			op.applyInContext(null, new_style);
			r.resolveRef(this, row, new_style);
			if (new_style != null)
				new_style.release();
			for (int i = 0; i < dimension; i++) {
				FormulaCell3 t = getCell2(row, i);
				if (t != null) {
					applyCellOperation(row, i, op);
				}
			}

			// Covers indices that had no cell in the loop above but whose row entry is bound, so
			// those cells get the operation as well.
			int count = ArchiveCodec.countItems((ArrayValue) rows);
			for (int i = 0; i < count; i++) {
				CellAccessor tr0 = (CellAccessor) ArchiveCodec.itemAt(rows, i);
				if (tr0 != null && tr0.isBound()) {
					FormulaCell3 t = getCell2(row, i);
					if (t == null) {

						applyCellOperation(row, i, op);
					}
				}

			}
			notifyRow(row);
			if (r != null)
				r.release();
			row++;
		}

	}

	public void applyScaleRows(int row, int cb, boolean vis_0_to, double val, TriState tri) {
		onTabChanged(!vis_0_to, row, cb);
		// cb is a count, so rows row through row + cb - 1 are changed.
		int cb2 = row + cb;
		while (row < cb2) {
			setRowValue(row, vis_0_to, val, tri);
			row++;
		}
	}

	public void setRowsHidden(int row, int cb, boolean val_0_to, boolean is_user_hidden) {
		onTabChanged(!val_0_to, row, cb);
		int cb2 = row + cb;
		while (row < cb2) {
			setRowFlag(row, val_0_to, is_user_hidden);
			row++;
		}
	}

    public void copyBlock(SheetModel src, int max_rows, int row, int tcol)
	{

		// A null source means this sheet.
		if (src == null)
			src = this;
		int cdim = getRowCount();
		if (cdim > 0) {
			copyCells(src, max_rows, 0, row, 0, tcol, cdim);
			refresh();
			refreshIfNeeded();
		}

	}

	public void copyCells(SheetModel src, int cols, int row_s, int tcol, int trow, int rows, int tdim) {
		// All source cells are captured, and their source formatting is cleared, before any target
		// cell is written. This lets an overlapping copy within the same sheet read the original
		// cells. The fill order is row-major, and both loops below must walk the target in that
		// same order.
		NodeList cell_array = ArchiveCodec.getDefaultState();

		int row_e = row_s + tdim;
		int col_e = cols + rows;
		for (int row = row_s; row < row_e; row++) {
			for (int col = cols; col < col_e; col++) {
				FormulaCell3 t = src.getCell2(col, row);
				if (t != null) {

					t.computeCache();
				}
				ArchiveCodec.appendItem(cell_array, t, true);
				src.applyCellStyle(col, row, FunctionEnums.CellChangeType._cct_clear_formatting, false);
			}

		}
		int row_e2 = trow + tdim;
		int col_e2 = tcol + rows;
		int index = 0;
		for (int row = trow; row < row_e2; row++) {
			for (int col = tcol; col < col_e2; col++) {
				FormulaCell3 t2 = (FormulaCell3) ArchiveCodec.itemAt(cell_array, index++);
				setCell(col, row, t2);
			}
		}

		index = 0;
		for (int row = trow; row < row_e2; row++) {
			for (int col = tcol; col < col_e2; col++) {
				FormulaCell3 t2 = (FormulaCell3) ArchiveCodec.itemAt(cell_array, index++);
				setValue(col, row, t2);
			}
		}
		ArchiveCodec.releaseChildren(cell_array);
		if (cell_array != null)
			cell_array.release();
		// The listener hears of a copy only when the source is this sheet.
		if (src == this && changeListener != null)
			changeListener.onBlockCopied(cols, row_s, tcol, trow, rows, tdim);
	}

	public void fillRangeFromCell(SheetModel src, int src_col, int src_row, int col, int row, int col_e, int row_e, boolean is_move) {
		SheetModel src_sheet = src;
		if (src_sheet == null)
			src_sheet = this;
		// Taking min and max of the corners lets either corner come first.
		int row_e2 = MathUtil.min(row, row_e);
		int row_e3 = MathUtil.max(row, row_e);
		int tcol_e = MathUtil.min(col, col_e);
		int tcol_e2 = MathUtil.max(col, col_e);

		for (int r = row_e2; r <= row_e3; r++)
			for (int t = tcol_e; t <= tcol_e2; t++) {
				// Skips the source cell itself when the source is this sheet.
				if (src_row != r || src_col != t || src_sheet != this)
					applyStructureChange(FunctionEnums.StructureType._st_copy_cells, src_sheet, src_col, src_row, t, r, 1, 1, is_move);
			}
		refresh();
		refreshIfNeeded();
	}

	public void copyColumns(SheetModel src, int col, int tcol, int cc, boolean is_move) {
		boolean b = setProtectionCheck(true);
		SheetModel source_sheet = src;
		if (source_sheet == null)
			source_sheet = this;
		int row_count = source_sheet.getRowCount();
		if (row_count > 0) {
			// No-op when copying columns onto themselves in the same sheet, when cc <= 0, or when
			// the source has no rows.
			if (col != tcol || source_sheet != this) {
				if (cc > 0) {
					applyStructureChange(FunctionEnums.StructureType._st_copy_cols, source_sheet, col, 0, tcol, 0, cc, row_count, is_move);
					refresh();
					refreshIfNeeded();
				}
			}
		}
		setProtectionCheck(b);
	}

	public void setDoubleAt(CellRange range, double val) {
		RecordModifier q = new DoubleSetter(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setIntAt(CellRange range, int val) {
		RecordModifier q = new IntSetter(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setTextAt(CellRange range, MutableString val) {
		RecordModifier q = new TextSetter(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setStringAt(CellRange range, TimePattern val) {
		MutableString t = ArchiveCodec.indexOfText(val);
		RecordModifier q = new DateTimeFormatModifier(t);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (t != null)
			t.release();

	}

	public void setFontAt(CellRange range, CurrencyType code_as_currency) {
		RecordModifier q = new CurrencyTypeModifier(code_as_currency);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setValueAt(CellRange range, DefaultDatePattern pattern) {
		MutableString x = ArchiveCodec.formatDatePattern(pattern);
		RecordModifier q = new DateTimeFormatModifier(x);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (x != null)
			x.release();
	}

	public void setValueWithStyleAt(CellRange range, DefaultDatePattern pattern, TimePattern time_pattern) {
		MutableString x = ArchiveCodec.formatDatePatternWith(pattern, time_pattern);
		RecordModifier q = new DateTimeFormatModifier(x);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (x != null)
			x.release();
	}

	public void setBooleanAt(CellRange range, boolean bool_value) {
		RecordModifier q = new BooleanFlagModifier(bool_value);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setBorderAt(CellRange range, ValueTypes.UnderlineType border_style) {
		RecordModifier q = new UnderlineSetter(border_style);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setAlignmentAt(CellRange range, ValueTypes.NegativeStyle negative_style) {
		RecordModifier q = new NegativeStyleSetter(negative_style);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setDataTypeAt(CellRange range, ValueTypes.DataType data_type) {
		RecordModifier q = new DataTypeModifier(data_type);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setFillAt(CellRange range, FunctionEnums.HorizAlignKind array_op) {
		RecordModifier q = new HorizAlignSetter(array_op);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setNumberFormatAt(CellRange range, FunctionEnums.VertAlignKind param_op) {
		RecordModifier q = new VertAlignSetter(param_op);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setHistory(SelectionSet snapshot) {
		// A null snapshot clears the current layout in place, so columnLayout must already be
		// non-null. Otherwise the old layout is released and the sheet takes ownership of
		// snapshot.
		if (snapshot == null) {
			columnLayout.clear();
		} else {

			if (columnLayout != null) {
				columnLayout.release();
				columnLayout = null;
			}
			columnLayout = snapshot;
		}
	}

	public void setFrozen(boolean v) {
		autoRecalc2 = v;
	}

	public void notifyRowsChanged(boolean flag, int cb, int boolean_value) {
		if (printer != null)
			if (printer.enabled) {

			}
	}

	/**
	 * Every cell of a line is read into mod before any is written back. Without that, a write at
	 * cb + i could overwrite a cell that a later sort_indices entry still has to read.
	 */
	public void moveRows(int[] sort_indices, int cb, int col, int last_row, int row) {
		int mod_height = last_row - cb + 1;
		CellBounds op = new CellBounds();
		op.setFlagged(false);
		op.setStatus(FunctionEnums.StructureType._st_copy_cells);
		op.setLeft(col);
		op.setTop(row);
		op.setRight(cb);
		op.setBottom(last_row);
		op.setOffsetY(0);
		op.setStartLine(this);
		op.setEndLine(this);

		while (col <= row) {

			NodeList mod = ArchiveCodec.getDefaultState();

			for (int i = 0; i < mod_height; i++) {
				int index = sort_indices[i];
				FormulaCell3 t = getCell2(index, col);
				ArchiveCodec.appendItem(mod, t, true);
				if (t != null) {
					// This is the distance the cell moves. For example, cb = 2, i = 0 and index =
					// 4 give -2.
					op.setOffsetX(cb + i - index);
					t.applyEdit(op);
				}

			}
			for (int i = 0; i < mod_height; i++)
				setCell(cb + i, col, (FormulaCell3) ArchiveCodec.getItem((ArrayValue) mod, i));
			ArchiveCodec.releaseChildren(mod);
			if (mod != null)
				mod.release();

			col++;
		}
		if (op != null)
			op.release();
	}

	// Quicksort of the index array, compared on the given key columns
	public void sortRange(int[] arr, int start_index, int end_index, int[] sort_indices, int num_keys, boolean ascending) {

		if (end_index > start_index) {

			int value = arr[start_index];

			int start_i = start_index + 1;
			int end_i = end_index + 1;

			while (true) {
				while (start_i < end_index && compareByColumns(arr[start_i], value, sort_indices, num_keys, ascending) < 0)
					start_i++;

				while (end_i - 1 > start_index && compareByColumns(arr[end_i - 1], value, sort_indices, num_keys, ascending) > 0)
					end_i--;

				if (end_i - 1 <= start_i)
					break;
				end_i--;

				int t = arr[start_i];
				arr[start_i] = arr[end_i];

				arr[end_i] = t;
				start_i++;
			}
			// Moves the pivot into its final slot, end_i - 1. The left part ends at end_i - 2 and
			// the right part starts at end_i.
			arr[start_index] = arr[end_i - 1];
			arr[end_i - 1] = value;

			// When the pivot lands at index 0 there is no left part to sort.
			if (end_i - 1 > 0)
				sortRange(arr, start_index, end_i - 2, sort_indices, num_keys, ascending);
			sortRange(arr, end_i, end_index, sort_indices, num_keys, ascending);

		}

	}

	public void sortAll(int[] arr, int end_index, int[] sort_indices, int num_keys, boolean ascending) {
		if (end_index > 0) {
			// end_index is an element count and is turned into an inclusive bound here. For
			// example, 5 elements give sortRange(arr, 0, 4).
			sortRange(arr, 0, end_index - 1, sort_indices, num_keys, ascending);
		}
	}

	public boolean isSelectionChanged(int left, int right, int bottom, int top) {

		boolean ret;
		// True when any of the four stored bounds differs from its argument.
		if (frozenRows != left || frozenColumns != right)
			ret = true;
		else
			ret = frozenRows2 != bottom || selectionRight != top;

		return ret;
	}

	public boolean sortRows(int left, int top, int right, int bot, int compare_key, boolean ascending) {
		boolean ret;
		boolean b = setProtectionCheck(true);
		// Sorts on a single key, offset by top.
		int sort_keys[] = { top + compare_key };
		ret = sortSelection(left, top, right, bot, sort_keys, 1, ascending);
		setProtectionCheck(b);

		return ret;

	}

	public boolean hasItalic(int col, int r1, int c1, int r2, BoolHolder italic) {
		CellImport fmt = getRangeCurrencyCode(col, r1, c1, r2, FunctionEnums.FontProperty._fpt_italic);
		boolean is_italic = false;

		// italic is set only when the range agrees on italic and a holder was passed. The return
		// value tells which case applied.
		if (fmt != null) {
			if (italic != null)
				italic.set(fmt.isItalic());
			is_italic = true;
		}

		return is_italic;
	}

	public boolean hasFillColor(int col, int r1, int c1, int r2, ByteBuf color_id) {
		CellImport fmt = getRangeCurrencyCode(col, r1, c1, r2, FunctionEnums.FontProperty._fpt_fill_foreground_color);
		boolean has_color = false;
		// color_id is written only when the range shares one fill color.
		if (fmt != null) {
			if (color_id != null)
				color_id.set(fmt.getForegroundColor());
			has_color = true;
		}

		return has_color;
	}

	public boolean hasUniformStyle(int col, int r1, int c1, int r2, CellHolder first_value) {
		// Corners are ordered and clamped at 0. The first cell's bottom border is the reference,
		// and a null border matches only another null. Scanning stops at the first mismatch.
		int bottom = MathUtil.max(MathUtil.min(col, c1), 0);
		int top = MathUtil.max(col, c1);
		int left = MathUtil.max(MathUtil.min(r1, r2), 0);
		int right = MathUtil.max(r1, r2);
		boolean same = true;
		boolean first = true;
		int row;
		int col2;
		FormulaCellBorder fv = null;
		col2 = left;
		while (same && col2 <= right) {
			row = bottom;

			while (same && row <= top) {
				if (first) {
					fv = getBottomBorder(row, col2);
					first = false;
				} else {
					FormulaCellBorder t = getBottomBorder(row, col2);
					same = (fv != null) == (t != null);
					if (same && fv != null)
						same = fv.matches(t);
				}
				row++;
			}
			col2++;
		}
		// first_value is written only when every border matched.
		if (same)
			first_value.assignCopy(fv);

		return same;
	}

	public boolean rangeHasValueKinds(int r1, int c1, int r2, int c2, ValueTypes.TextFlag ty, boolean val) {
		return getRangeValueKinds(r1, c1, r2, c2, ty, val);
	}

	public boolean sortSelection(int left, int bottom, int right, int top, int[] compare_keys, int num_keys, boolean ascending) {
		boolean bret = false;
		if (left <= right && bottom <= top) {

			int col = right - left + 1;
			int row = top - bottom + 1;

			MutableString sort_oper_name = new MutableString("Sort");
			beginRangeAction(left, bottom, col, row, ByteArrays.create(sort_oper_name, null));

			// Holds one entry per index from left to right. For example, left = 2 and right = 5
			// give [2, 3, 4, 5] before sorting.
			int[] sort_indices = new int[col];

			for (int i = left; i <= right; i++)
				sort_indices[i - left] = i;

			sortAll(sort_indices, col, compare_keys, num_keys, ascending);

			moveRows(sort_indices, left, bottom, right, top);
			if (changeListener != null)
				changeListener.onRowsSorted(sort_indices, left, bottom, right, top);
			refresh();
			refreshIfNeeded();
			bret = true;

		}

		return bret;

	}

	public boolean getFontName(int col, int row, TextBuilder fn) {
		boolean found = false;
		CellImport ff = getStyleRange(col, row, FunctionEnums.FontProperty._fpt_font_name);
		if (ff != null) {

			fn.setText(ff.getFontName());
			found = true;
		}

		return found;
	}

	public boolean fetchRangeProperty(int col, int r1, BoolHolder bo) {
		boolean found = false;
		CellImport para_style = getRowRangeStyle(col, r1, FunctionEnums.FontProperty._fpt_bold);
		// bo is set only when the range shares one bold setting.
		if (para_style != null) {
			if (bo != null)
				bo.set(para_style.isBold());
			found = true;
		}
		return found;
	}

	public boolean getFontSize(int col, int r1, MutableDouble FontSize) {
		boolean found = false;
		CellImport fmt = getStyleRange(col, r1, FunctionEnums.FontProperty._fpt_font_size);
		if (fmt != null) {
			if (FontSize != null) {
				FontSize.set(fmt.getFontSize());

			}
			found = true;
		}

		return found;
	}

}
