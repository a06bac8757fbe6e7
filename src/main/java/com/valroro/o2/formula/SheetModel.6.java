package com.valroro.o2.formula;

import com.valroro.o2.formula.CellTypes.ClearType;
import com.valroro.o2.formula.CellTypes.FormatProperty;
import com.valroro.o2.formula.CellTypes.HorizAlign;
import com.valroro.o2.formula.CellTypes.VertAlign;
import com.valroro.o2.formula.SheetTypes.DataTypeSink;
import com.valroro.o2.formula.SheetEnums.SheetVisibility;
import com.valroro.o2.formula.SheetTypes.UnderlineType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.o2.formula.datetime.DateFormatInfo;
import com.valroro.o2.formula.datetime.FormatTypes.CurrencyHolder;
import com.valroro.o2.formula.datetime.FormatTypes.DateSink;
import com.valroro.datetime.Constants.DefaultTimePattern;
import com.valroro.o2.formula.datetime.FormatTypes.TimeSink;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Worksheet model: cells, rows and columns together with their formatting.
public class SheetModel extends BaseValue {

	public MutableString selection = null;
	public SheetVisibility visibility = SheetVisibility._svs_visible;

	public double columnWidth = 0.0;
	public double defaultColWidth = 0.0;

	public DateFormatInfo format = null;
	public boolean autoRecalc = true;

	public boolean showHeaders = true;

	public ConditionalFormatResolver changeTracker = null;
	public int activeRow = 0;

	public NodeList columnInfos = null;
	public NodeList rows = null;

	public int frozenRows = 0;
	public int frozenColumns = 0;
	public int frozenRows2 = 0;

	public int selectionRight = 0;

	public boolean autoRecalc2 = false;

	public SheetHandle printer = null;

	public boolean busy = false;

	public Cursor2 changeListener = null;
	public SheetObject renderer = null;

	protected CellStyleRefs cache = null;

	/**
	 * Looks up the fill foreground color. output may be null when only the presence of the
	 * property is wanted.
	 */
	public boolean canApplyColorToCell(int row, int column, ByteBuf output) {
		boolean found = false;

		CellFormat7 target = findRowCells(row, column,
				FormatProperty._fpt_fill_foreground_color);
		if (target != null) {
			if (output != null) {
				output.setValue(target.getForegroundColor());
			}

			found = true;
		}

		return found;
	}

	public boolean canResetCell(int row, int column, CurrencyHolder output) {
		boolean found = false;

		CellFormat7 target = getStyleRange(row, column, FormatProperty._fpt_currency_code);

		if (target != null) {
			if (output != null) {
				output.set(target.getCurrencyCode());
			}

			found = true;
		}

		return found;
	}

	public boolean canReadDateCell(int row, int column, DateSink output,
			boolean flag) {
		boolean found = false;

		// A row of -1 returns false without any style lookup.
		if (row != -1) {
			CellFormat7 target = getStyleRange(row, column,
					FormatProperty._fpt_display_type_);
			if (target != null) {
				if (output != null) {
					output.set(ArchiveCodec.detectDatePattern(target
							.getDateTimeFormat(), flag));
				}

				found = true;
			}
		}

		return found;
	}

	public boolean canReadTimeCell(int row, int column, TimeSink output,
			boolean flag) {
		boolean found = false;

		if (row != -1) {
			CellFormat7 target = getStyleRange(row, column,
					FormatProperty._fpt_display_type_);
			if (target != null) {
				if (output != null) {
					output.set(ArchiveCodec.detectTimePattern(target
							.getDateTimeFormat(), flag));
				}

				found = true;
			}
		}

		return found;
	}

	/**
	 * column is a row count here. With columns present, bottom borders are compared over rows
	 * row..row+column-1. Otherwise only the last row's border at column 0 is kept, and output,
	 * which must not be null, receives it.
	 */
	public boolean canReadRange(int row, int column, CellHolder output) {
		int maxCol = this.getMaxColumn();
		boolean found;

		if (maxCol > 0) {
			found = this.allBottomBordersEqual(0, row, maxCol - 1, row + column - 1, output);
		} else {
			CellSignature temp = null;

			int r = row;
			for (; r < (row + column); ++r) {
				temp = this.getBottomBorder(0, r);
			}

			output.assignCopy(temp);

			found = true;
		}

		return found;
	}

	public boolean canGetDataType(int row, int column, DataTypeSink output) {
		boolean found = false;

		CellFormat7 target = getStyleRange(row, column, FormatProperty._fpt_display_type_);
		if (target != null) {
			if (output != null) {
				output.set(target.getDataType());
			}

			found = true;
		}

		return found;
	}

	public boolean canGetHorizontalAlign(int row, int column,
			HorizAlign output) {
		boolean found = false;

		CellFormat7 target = getStyleRange(row, column, FormatProperty._fpt_h_align);
		if (target != null) {
			if (output != null) {
				output.set(target.getHorizontalAlign());
			}

			found = true;
		}

		return found;
	}

	public boolean canGetVerticalAlign(int row, int column,
			VertAlign output) {
		boolean found = false;

		CellFormat7 target = getStyleRange(row, column, FormatProperty._fpt_v_align);
		if (target != null) {
			if (output != null) {
				output.set(target.getVerticalAlign());
			}

			found = true;
		}

		return found;
	}

	public boolean isNotBlank(MutableString value) {
		if (!ArchiveCodec.isEmptyString(value)) {
			return true;
		} else {
			return false;
		}
	}

	public MutableString getCellValue2(int row, int column) {
		// The previous protection-check state is kept and restored before returning, even when
		// reading the cell throws. A missing or unreadable cell yields a new empty string, never
		// null.
		boolean saved = this.setProtectionCheck(true);

		MutableString output = null;

		try {
			FormulaCell3 cell = this.getCell2(row, column);
			if (cell != null) {
				output = cell.getValue();
			}

		} catch (Exception e) {
			// an unreadable cell yields an empty value
		}

		if (output == null) {
			output = new MutableString();
		}

		this.setProtectionCheck(saved);

		return output;
	}

	public DefaultTimePattern getFormattedValue2(int row, int column,
			boolean flag) {
		return ArchiveCodec.detectTimePattern(this.getCellValue(row, column),
				flag);
	}

	/**
	 * A missing row is created and placed in rows at that index.
	 */
	public CellAccessor getOrCreateRow(int row) {
		CellAccessor target = this.loadRow(row);

		if (target == null) {
			target = new CellAccessor(this);

			ArchiveCodec.padWithNulls(this.rows, row, target);
		}

		return target;
	}

	/**
	 * Every existing column entry takes the width and is marked as a range. Null entries are
	 * skipped.
	 */
	public void setColumnWidth(double width) {
		this.setScale(width);

		int count = ArchiveCodec.countItems((ArrayValue) this.columnInfos);

		int index = 0;

		for (; index < count; ++index) {
			ChartLinkState column = (ChartLinkState) ArchiveCodec.itemAt2(
					this.columnInfos, index);
			if (column != null) {
				column.setValue(width);
				column.setRange(true);
				column.setAbsoluteRow(false);
			}
		}
	}

	public void applyIntFormat(int row, int column, int value) {
		// Same save-and-restore of the protection check as the other setters. The edit is applied
		// only when canEditCell allows it, and it is released afterwards.
		boolean saved = this.setProtectionCheck(true);

		if (this.canEditCell(row, column)) {
			CellEdit operation = new IntSetSetter(value);
			this.applyFormat(row, column, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	public void setBounds(int rows, int columns, int rows2, int columns2) {
		this.frozenRows = rows;
		this.frozenColumns = columns;
		this.frozenRows2 = rows2;
		this.selectionRight = columns2;
	}

	public void applyIntRangeFormat(int row1, int column1, int row2,
			int column2, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.isValidRange(row1, column1, row2, column2)) {
			CellEdit operation = new RangeIntEdit(value);
			this.applyEditRange(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	/**
	 * Applies the edit to the range, then applies a duplicate to the same range moved up one row.
	 * For example, rows 3..5 get a second pass over rows 2..4, and rows 0..2 get one over rows
	 * 0..1. The duplicate is released here; the caller still owns and releases the original edit.
	 */
	public void applyEditRange(int row1, int column1, int row2, int column2,
			CellEdit edit) {
		this.forEachCellInRange(row1, column1, row2, column2, (RecordModifier) edit);

		if (row2 > 0) {
			CellEdit dup = edit.duplicate();

			this.forEachCellInRange(
					row1 > 0 ? (row1 - 1) : row1, column1, row2 - 1, 
					column2, (RecordModifier) dup);

			if (dup != null) {
				dup.release();
			}

		}
	}

	/**
	 * The cell is always removed from the listener. Formatting is cleared only for
	 * _cct_clear_formatting.
	 */
	public void applyFormatOption(int row, int e1, ClearType flag) {
		if (this.changeListener != null) {
			this.changeListener.setCell(row, e1, (FormulaCell3) null);

			if (flag == ClearType._cct_clear_formatting) {
				this.changeListener.clearFormatting(row, e1);
			} else if (flag == ClearType._cct_leave_formatting) {

			}
		}
	}

	/**
	 * A rowIndex of -1 skips the listener notification. A span is set when either extent is
	 * positive; otherwise any old span is cleared. Nothing happens without a listener.
	 */
	public void setValue(int row, int column, FormulaCell3 cell) {
		if (this.changeListener != null) {
			this.changeListener.setCell(row, column, cell);

			if (cell != null) {
				int result = cell.getRowIndex();
				if (result != -1) {
					this.notifyListener(row, column, result);
				}
				ByteBuf rowExtent = new ByteBuf(0);
				ByteBuf columnExtent = new ByteBuf(0);

				this.getCellSpanInfo(row, column, rowExtent, columnExtent);

				if ((rowExtent.getValue() > 0) || (columnExtent.getValue() > 0)) {
					this.changeListener.setSpan(row,
							column, rowExtent.getValue(), columnExtent
									.getValue());
				} else {
					this.changeListener.clearSpan(row, column);
				}

			}
		}
	}

	/**
	 * The second pass goes one row up when row is above 1; otherwise it stays on the same row and
	 * moves one column left. For example, (5,3) then (4,3); (1,3) then (1,2). (0,0) and (0,1) get
	 * no second pass.
	 */
	public void applyEditAt(int row, int column, CellEdit edit) {
		this.applyFormatToRow(row, column, (RecordModifier) edit);

		if ((row > 0) || (column > 1)) {
			CellEdit dup = edit.duplicate();

			this.applyFormatToRow(row > 1 ? (row - 1) : row, 
					(row <= 1) ? (column - 1) : column, (RecordModifier) dup);

			if (dup != null) {
				dup.release();
			}
		}
	}

	/**
	 * row2 is a count, not an end row: row 4 with count 3 covers rows 4..6. Missing rows are
	 * created. Each row first gets its own format, applied with no cell context. Then every
	 * existing cell is handled, then every formatted column whose cell the row lacks. The row
	 * accessor is released at the end of each pass.
	 */
	public void applyToRange(int row, int row2, RecordModifier operation) {
		int last = row + row2 - 1;

		CellAccessor target = null;
		CellFormat7 defaultFormat = null;
		CellFormat2 format = null;

		ChartLinkState column = null;
		int rowsCount = 0;

		int r = row;
		for (; r <= last; ++r) {
			target = this.getOrCreateRow(r);

			defaultFormat = this.getStyleOrBlank(r);

			format = new CellFormat2(defaultFormat);

			operation.applyInContext(null, format);

			target.attach(this, r, format);
			if (format != null) {
				format.release();
			}

			NodeList cells = target.handle;

			rowsCount = ArchiveCodec.countItems((ArrayValue) cells);

			int c = 0;
			for (; c < rowsCount; ++c) {
				if (ArchiveCodec.itemAt2(cells, c) != null) {
					this.applyCellOperation(c, r, operation);
				}

			}

			rowsCount = ArchiveCodec.countItems((ArrayValue) this.columnInfos);

			// columns with their own formatting also get the cells this row lacks
			c = 0;
			for (; c < rowsCount; ++c) {
				column = (ChartLinkState) ArchiveCodec.itemAt2(
						this.columnInfos, c);

				if (column != null) {
					if (column.hasReference()) {
						if (target.getCell(c) == null) {
							this.applyCellOperation(c, r, operation);
						}

					}
				}
			}

			// Layout is refreshed only after all cells of the row have been changed.
			this.refreshRowLayout(r);

			if (target != null) {
				target.release();
			}
		}
	}

	/**
	 * Order matters: the value is cached first, then listeners are told, then the view refreshes.
	 */
	public void replaceData(MutableString data) {
		this.setCachedValue(data);
		this.notifyValueChanged(data);
		this.refresh();
	}

	public void applyIntOption(CellExtent range, int value) {
		boolean saved = this.setProtectionCheck(true);

		// Converted with toPlatformOrderInverse so that readers using toPlatformOrder get the
		// caller's value back.
		this.applyIntAttr(range, ColorMath.toPlatformOrderInverse(value));

		this.setProtectionCheck(saved);
	}

	public void applyBoolOption(CellExtent range, boolean value) {
		boolean saved = this.setProtectionCheck(true);

		this.applyBoolAttr(range, value);

		this.setProtectionCheck(saved);
	}

	public void setGridVisible(boolean flag) {
		if (this.autoRecalc != flag) {
			this.autoRecalc = flag;
		}
	}

	public void updateLinks(boolean b1, int e1, int e2) {
		if ((this.printer != null) && this.printer.silent) {
			;
		}
	}

	public boolean hasUnderline(int row1, int column1, int row2, int column2,
			BoolHolder output) {
		boolean found = true;

		CellFormat7 target = this.findMatchingCell(row1, column1, row2, 
				column2, FormatProperty._fpt_underline);
		if (target != null) {
			if (output != null) {
				// Any underline type other than _ut_none counts as underlined.
				output.set(target.getUnderlineType() != UnderlineType._ut_none);
			}

		} else {
			found = false;
		}

		return found;
	}

	public boolean canApplyBackgroundColor(int row1, int column1,
			int row2, int column2, ByteBuf output) {
		boolean saved = this.setProtectionCheck(true);

		boolean found = false;
		// The seed never reaches output. It is read only after canApplyColor reports a match and
		// has written its value.
		ByteBuf temp = new ByteBuf(0xffffff00);

		if (this.canApplyColor(row1, column1, row2, column2, temp)) {
			// Stored values are converted back with toPlatformOrder, the counterpart of the
			// toPlatformOrderInverse used when writing in applyIntOption.
			int result = ColorMath.toPlatformOrder(temp.getValue());

			if (output != null) {
				output.setValue(result);
			}

			found = true;
		}

		this.setProtectionCheck(saved);

		return found;
	}

	// True when every cell of the range has an equal left border signature.
	public boolean allCellsEqualRange(int row1, int column1, int row2,
			int column2, CellHolder output) {
		int startRow = MathUtil.maxValue(MathUtil
				.minValue(row1, row2), 0);
		int endRow = MathUtil.maxValue(row1, row2);
		int startColumn = MathUtil.maxValue(MathUtil
				.minValue(column1, column2), 0);
		int endColumn = MathUtil.maxValue(column1, column2);

		boolean isStart = true;
		boolean found = true;

		CellSignature previous = null;
		CellSignature current = null;

		int column = startColumn;
		for (; found && (column <= endColumn); ++column) {
			for (int r = startRow; found && (r <= endRow); ++r) {
				if (isStart) {
					isStart = false;

					previous = this.getLeftBorder(r, column);
				} else {
					current = this.getLeftBorder(r, column);

					found = ((previous != null ? true : false) ==
						(current != null ? true : false));

					if (found && (previous != null)) {
						found = previous.sameAs(current);
					}
				}
			}
		}

		// output must not be null here. It gets the first cell's signature, which is null when
		// that cell has no border or the range is empty.
		if (found) {
			output.assignCopy(previous);
		}

		return found;
	}

	public boolean hasBold(int row, int column, BoolHolder output) {
		boolean found = false;

		CellFormat7 target = getStyleRange(row, column, FormatProperty._fpt_bold);
		if (target != null) {
			if (output != null) {
				output.set(target.isBold());
			}

			found = true;
		}

		return found;
	}

	public boolean canApplyBackgroundColorAt(int row, int column,
			ByteBuf output) {
		boolean found = false;

		boolean saved = this.setProtectionCheck(true);

		ByteBuf temp = new ByteBuf(0xffffff00);

		if (this.canApplyColorAt(row, column, temp)) {
			int result = ColorMath.toPlatformOrder(temp.getValue());

			if (output != null) {
				output.setValue(result);
			}

			found = true;
		}

		this.setProtectionCheck(saved);

		return found;
	}

	/**
	 * column2 is a column count, so column 3 with count 2 covers columns 3..4. The fallback keeps
	 * only the last column's border at row 0.
	 */
	public boolean allCellsEqualColumn(int column1, int column2,
			CellHolder output) {
		int rowsCount = this.getUsedRowCount();

		boolean result;

		if (rowsCount > 0) {
			result = this.allBottomBordersEqual(column1, 0, column1
					+ column2 - 1, rowsCount - 1, output);
		} else {
			CellSignature temp = null;

			int c = column1;
			for (; c < (column1 + column2); ++c) {
				temp = this.getBottomBorder(c, 0);
			}

			output.assignCopy(temp);

			result = true;
		}

		return result;
	}

	/**
	 * Returns the cell's text length, or -1 when there is no cell or reading it throws.
	 */
	public int getValueType(int row, int column) {
		boolean saved = this.setProtectionCheck(true);

		int output = -1;

		try {
			FormulaCell3 cell = this.getCell2(row, column);
			if (cell != null) {
				output = cell.getTextLength();
			}

		} catch (Exception e) {
			// an unreadable cell yields -1
		}

		this.setProtectionCheck(saved);

		return output;
	}

	public SheetVisibility getSheetVisibility() {
		return this.visibility;
	}

	/**
	 * An index at or past the end yields null.
	 */
	public ChartLinkState getColumn(int index) {
		ChartLinkState target = null;

		if (index < ArchiveCodec.countItems((ArrayValue) this.columnInfos)) {
			target = (ChartLinkState) ArchiveCodec.itemAt2(
					this.columnInfos, index);
		}

		return target;
	}

	/**
	 * Every existing row takes the height and is locked. Null rows are skipped.
	 */
	public void setRowHeight(double height) {
		this.setZoom(height);

		int count = ArchiveCodec.countItems((ArrayValue) this.rows);

		for (int r = 0; r < count; ++r) {
			CellAccessor target = this.getRow(r);

			if (target != null) {
				target.setValue(height);
				target.setLocked(true);
			}
		}
	}

	public void applyIntIfEditable(int row, int column, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.canFormatCell(row, column)) {
			CellEdit operation = new IntSetSetter(value);
			this.setCellPair(row, column, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	/**
	 * Zero in both e1 and e2 clears everything. Otherwise the pairs are passed swapped: e2, e1,
	 * then e4, e3.
	 */
	public void notifyRangeChange(int e1, int e2, int e3, int e4) {
		if (this.changeListener != null) {
			if ((e1 == 0) && (e2 == 0)) {
				this.changeListener.clearAll();
			} else {
				this.changeListener.notifyRange(e2, e1, e4, e3);
			}

		}
	}

	public void applyRangeAttribute(int row1, int column1, int row2,
			int column2, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.isValidRange(row1, column1, row2, column2)) {
			CellEdit operation = new RangeIntEdit2(value);
			this.applyEditRangeShifted(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	/**
	 * The duplicate pass covers the same columns one row down. For example, rows 3..5 are applied
	 * again to rows 4..6, with no check at the upper end.
	 */
	public void applyEditRangeShifted(int row1, int column1, int row2,
			int column2, CellEdit edit) {
		this.forEachCellInRange(row1, column1, row2, column2, (RecordModifier) edit);

		CellEdit dup = edit.duplicate();

		this.forEachCellInRange(row1 + 1, column1, row2 + 1, column2, (RecordModifier) dup);

		if (dup != null) {
			dup.release();
		}
	}

	public void applyFormatOptionToRange(int row, int e1, ClearType flag) {
		boolean saved = this.setProtectionCheck(true);

		this.applyCellStyle(row, e1, flag, false);

		this.setProtectionCheck(saved);
	}

	/**
	 * The duplicate is applied to the row below, in the same column.
	 */
	public void applyEditShifted(int row, int column, CellEdit edit) {
		this.applyFormatToRow(row, column, (RecordModifier) edit);

		CellEdit dup = edit.duplicate();

		this.applyFormatToRow(row + 1, column, (RecordModifier) dup);

		if (dup != null) {
			dup.release();
		}
	}

	/**
	 * The old selection is released before it is replaced by a copy of value.
	 */
	public void setCachedValue(MutableString value) {
		if (this.selection != null) {
			this.selection.release();

			this.selection = null;
		}

		this.selection = ArchiveCodec.copyOrDefault(value,
				true, TriState._invalid_bool);
	}

	public void applyIntAttr(CellExtent range, int value) {
		RecordModifier operation = new IntRangeModifier(value);

		this.setRangeRule(range, operation);

		if (operation != null) {
			operation.release();
		}
	}

	public void applyBoolAttr(CellExtent range, boolean value) {
		RecordModifier operation = new BoolRangeModifier(value);

		this.setRangeRule(range, operation);

		if (operation != null) {
			operation.release();
		}
	}

	public void setColumnHeadersVisible(boolean flag) {
		if (this.showHeaders != flag) {
			this.showHeaders = flag;
		}
	}

	public boolean hasThousandSeparator(int row1, int column1, int row2,
			int column2, BoolHolder output) {
		CellFormat7 target = this.findMatchingCell(row1, column1, row2, 
				column2, FormatProperty._fpt_thousand_separator);

		boolean found;

		if (target != null) {
			if (output != null) {
				output.set(target.isThousandSeparated());
			}

			found = true;
		} else {
			found = false;
		}

		return found;
	}

	public boolean canApplyColor(int row1, int column1, int row2,
			int column2, ByteBuf output) {
		CellFormat7 target = this.findMatchingCell(row1, column1, row2, 
				column2, FormatProperty._fpt_text_color);
		boolean found;

		if (target != null) {
			if (output != null) {
				output.setValue(target.getTextColor());
			}

			found = true;
		} else {
			found = false;
		}

		return found;
	}

	// True when every cell of the range has an equal right border signature.
	public boolean allCellsEqualRegion(int row1, int column1, int row2,
			int column2, CellHolder output) {
		int startRow = MathUtil.maxValue(MathUtil
				.minValue(row1, row2), 0);
		int endRow = MathUtil.maxValue(row1, row2);
		int startColumn = MathUtil.maxValue(MathUtil
				.minValue(column1, column2), 0);
		int endColumn = MathUtil.maxValue(column1, column2);

		boolean isStart = true;
		boolean found = true;

		CellSignature previous = null;
		CellSignature current = null;

		int column = startColumn;
		for (; found && (column <= endColumn); ++column) {
			for (int r = startRow; found && (r <= endRow); ++r) {
				if (isStart) {
					isStart = false;

					previous = this.getRightBorder(r, column);
				} else {
					current = this.getRightBorder(r, column);

					found = ((previous != null ? true : false) ==
						(current != null ? true : false));

					if (found && (previous != null)) {
						found = previous.sameAs(current);
					}
				}
			}
		}

		if (found) {
			output.assignCopy(previous);
		}

		return found;
	}

	public boolean hasItalic(int column, int row, BoolHolder output) {
		boolean found = false;

		CellFormat7 target = this.findRowCells(column, row, FormatProperty._fpt_italic);
		if (target != null) {
			if (output != null) {
				output.set(target.isItalic());
			}

			found = true;
		}

		return found;
	}

	public boolean canApplyColorAt(int row, int column, ByteBuf output) {
		boolean found = true;

		CellFormat7 target = this.getStyleRange(row, column, 
				FormatProperty._fpt_fill_foreground_color);
		if (target != null) {
			if (output != null) {
				output.setValue(target.getForegroundColor());
			}

		} else {
			found = false;
		}

		return found;
	}

	/**
	 * row2 is a count. Rows row1..row1+row2-1 are checked across columns 0..rowsCount-1. With no
	 * used rows, only the last row's left border at column 0 is copied. A count of 0 copies null.
	 */
	public boolean allCellsEqualRow(int row1, int row2, CellHolder output) {

		int rowsCount = this.getUsedRowCount();

		boolean result;

		if (rowsCount > 0) {
			result = this.allCellsEqualRange(row1, 0, row1 + row2 - 1, 
					rowsCount - 1, output);
		} else {
			CellSignature temp = null;

			int r = row1;
			for (; r < (row1 + row2); ++r) {
				temp = this.getLeftBorder(r, 0);
			}

			output.assignCopy(temp);

			result = true;
		}

		return result;
	}

	public MutableString getValueAt(int row, int column) {
		return this.getCellText(row, column, true);
	}

	/**
	 * The column is cleared but stays in columnInfos, and the cleared entry is returned.
	 */
	public ChartLinkState removeColumn(int index) {
		ChartLinkState target = this.getColumn(index);

		if (target != null) {
			target.clear();
		}

		return target;
	}

	public void applyAlignmentValue(int row, int column, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.canEditCell(row, column)) {
			CellEdit operation = new CellIntEdit(value);

			this.applyEditAt(row, column, operation);

			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	public void applyUnitRangeFormat(int row1, int column1, int row2,
			int column2, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.isValidRange(row1, column1, row2, column2)) {
			CellEdit operation = new RangeValueEdit(value);
			this.setRangeWithCopy(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	/**
	 * r1 is a column count: column 2 with count 3 covers columns 2..4, starting at row 0.
	 */
	public void applyFormatAllColumns(int column, int r1, ClearType flag) {
		boolean saved = this.setProtectionCheck(true);

		this.applyRangeStyle(0, column, this.getColumnCount() - 1, column
				 + (r1 - 1), flag, false);

		this.setProtectionCheck(saved);
	}

	/**
	 * Same shift rule as applyEditAt, but over whole rows. Here e1 is a row count, so (5,2)
	 * reapplies to rows 4..5, and (1,3) reapplies to row 1 with count 2.
	 */
	public void applyEditColumnShifted(int row, int e1, CellEdit edit) {
		this.applyToRange(row, e1, (RecordModifier) edit);

		if ((row > 0) || (e1 > 1)) {
			CellEdit dup = edit.duplicate();

			this.applyToRange(row > 1 ? (row - 1) : row, 
					(row <= 1) ? (e1 - 1) : e1, (RecordModifier) dup);

			if (dup != null) {
				dup.release();
			}
		}
	}

	public void notifyValueChanged(MutableString value) {
		if (this.changeListener != null) {
			this.changeListener.onValueChanged(value);
		}
	}

	public void applyFontAttr(CellExtent range, int value) {
		boolean saved = this.setProtectionCheck(true);

		this.setRangeAlignment(range, value);

		this.setProtectionCheck(saved);
	}

	public void setUnderline(CellExtent range, boolean value) {
		boolean saved = this.setProtectionCheck(true);

		// true maps to a single underline and false to none.
		this.setRangeTextStyle(range, value ? UnderlineType._ut_single
				: UnderlineType._ut_none);

		this.setProtectionCheck(saved);
	}

	public void setEditing(boolean value) {
		this.busy = value;
	}

	/**
	 * Grid visibility is held in autoRecalc, the same field setGridVisible writes.
	 */
	public boolean isGridVisible() {
		return this.autoRecalc;
	}

}
