package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.o2.formula.datetime.FormatStyle;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Sheet model: cell and range format setters and getters, range helpers and style lookups.
public class SheetModel extends BaseValue {
	public MutableString selection = null;
	public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
	public double columnWidth = 0.0;
	public double defaultColWidth = 0.0;
	public FormatStyle format = null;
	public boolean autoRecalc = true;
	public boolean showHeaders = true;
	public ConditionalFormatResolver changeTracker = null;
	public int activeRow = 0;
	public NodeList columnInfos = null;
	public boolean cellsProtected = false;
	public NodeList columnCache = null;
	protected FormatCache dataSource = null;
	public SheetHandle printer = null;
	public boolean dirty = false;
	/**
	 * setPaused reads and writes this flag.
	 */
	public boolean dirty2 = false;
	/**
	 * Set by setHidden.
	 */
	public boolean dirty3 = false;
	public NodeList conditionalFormats = null;
	public boolean busy = false;
	public Cursor2 changeListener = null;
	public SheetObject renderer = null;
	protected CellStyleRefs cache = null;

	public boolean isValidRange(int row1, int col1, int row2, int col2) {
		// Integer.MAX_VALUE in any coordinate, or a reversed bound, makes the range invalid.
		// (2,0,1,5) is rejected because row1 > row2, while a single cell (3,3,3,3) passes.
		if (row1 == Integer.MAX_VALUE || col1 == Integer.MAX_VALUE || row2 == Integer.MAX_VALUE || col2 == Integer.MAX_VALUE || row1 > row2 || col1 > col2) {
			return false;
		}
		return true;
	}

	public boolean fillWrap(int r1, int c1, int r2, int c2, BoolHolder flag) {
		boolean result = false;
		CellFormat7 fmt = findRangeFormat(r1, c1, r2, c2, FunctionEnums.FormatProperty._fpt_wrap);
		if (fmt != null) {
			// The out holder is optional. It is written only on success and left untouched
			// otherwise.
			if (flag != null) {
				flag.setValue(fmt.isWrapped());
			}
			result = true;
		}
		return result;
	}

	public boolean fillAlignment(int r1, int c1, int r2, int c2, ByteBuf alignVal) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (findRangeCell(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (alignVal != null) {
				// A found but null cell still reports true and writes 0.
				alignVal.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public boolean fillItalic(int row, int col, BoolHolder italic) {
		boolean result = false;
		CellFormat7 fmt = findCellFormatAt(row, col, FunctionEnums.FormatProperty._fpt_italic);
		if (fmt != null) {
			if (italic != null) {
				italic.setValue(fmt.isItalic());
			}
			result = true;
		}
		return result;
	}

	public boolean fillFontSize(int row, int col, ByteBuf sizeOut) {
		boolean result = true;
		// setProtectionCheck returns the prior setting, which is restored before returning so
		// callers keep their own mode. Every setter here follows this pattern.
		boolean previous = setProtectionCheck(true);
		// The -256 seed is overwritten whenever the lookup succeeds, so it never reaches sizeOut.
		ByteBuf color = new ByteBuf(-256);
		if (fillTextColor(row, col, color)) {
			// sizeOut receives the text color after ColorMath.toPlatformOrder, not the raw stored
			// value.
			int val = ColorMath.toPlatformOrder(color.getValue());
			if (sizeOut != null) {
				sizeOut.setValue(val);
			}
		} else {
			result = false;
		}
		setProtectionCheck(previous);
		return result;
	}

	public boolean fetchColumnCell(int row, int col, CellHolder holder) {
		boolean result = false;
		int maxCols = getMaxColumn();
		if (maxCols > 0) {
			// The col argument acts as a count here: for row=4, col=3, maxCols=10 the region is
			// (0, 4, 9, 6).
			result = fetchRegionCell(0, row, maxCols - 1, row + col - 1, holder);
		} else {
			// With no columns, only the last getRightBorder result survives the loop. For row=4,
			// col=3 that is getRightBorder(0, 6). When col <= 0 the loop never runs and a null is
			// copied. The result is true either way, and holder must be non-null.
			CellSignature cs = null;
			for (int r = row; r < row + col; r++) {
				cs = getRightBorder(0, r);
			}
			holder.assignCopy(cs);
			result = true;
		}
		return result;
	}

	public int getAlignmentAt(int row, int col) {
		return findFormulaSpillEnd(row, col, FunctionEnums.HorizAlignKind._cf_ha_center_continuous);
	}

	public FormulaResult findColumn(MutableString row) {
		FormulaResult result = null;
		int total = ArchiveCodec.countItems(columnCache);
		for (int i = 0; i < total; ++i) {
			result = (FormulaResult)ArchiveCodec.itemAt2(columnCache, i);
			// Linear scan where the first equal value wins. It returns null for an empty cache or
			// no match.
			if (ArchiveCodec.isEqualValue(result.getValue(), row)) {
				return result;
			}
		}
		return null;
	}

	public ChartLinkState getOrCreateRow2(int row) {
		// If removeColumn yields nothing, a new entry is inserted at index row of columnInfos, so
		// later lookups by row find it.
		ChartLinkState ColumnInfo = removeColumn(row);
		if (ColumnInfo == null) {
			ColumnInfo = new ChartLinkState();
			ArchiveCodec.insertAt(columnInfos, row, ColumnInfo);
		}
		return ColumnInfo;
	}

	public void setFillPattern(int r1, int c1, int pattern) {
		boolean previous = setProtectionCheck(true);
		if (canEditCell(r1, c1)) {
			CellEdit patternCell = new IntCellEdit(pattern);
			setCellPairRow(r1, c1, patternCell);
			if (patternCell != null) {
				patternCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setFillColor(int r1, int c1, int r2, int c2, int new_color) {
		boolean previous = setProtectionCheck(true);
		if (isValidRange(r1, c1, r2, c2)) {
			CellEdit fillCell = new FillCellEdit(new_color);
			applyRangeFormat(r1, c1, r2, c2, fillCell);
			if (fillCell != null) {
				fillCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setBorderStyle(int side, int thickness, FunctionEnums.RangeOperation operation) {
		boolean previous = setProtectionCheck(true);
		// Covers thickness columns starting at side across all used rows. For side=3, thickness=2
		// and 50 used rows this is (3, 0, 4, 49).
		applyToRange(side, 0, side + thickness - 1, getUsedRowCount() - 1, operation, false);
		setProtectionCheck(previous);
	}

	/**
	 * edit1 must be non-null because its successor is read. edit1 goes to (r1, c1) and the
	 * successor to the row below. Only the successor is released here; edit1 stays with the
	 * caller.
	 */
	public void setCellPair(int r1, int c1, CellEdit edit1) {
		applyModifier(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyModifier(r1 + 1, c1, edit2);
		if (edit2 != null) {
			edit2.release();
		}
	}

	public void setRangeAlignment(CellExtent range, int new_align) {
		CellEdit alignmentCell = new AlignCellEdit(new_align);
		// When the range is both sizedByCells and wholeRows, nothing is applied, but the edit is
		// still released. sizedByCells alone uses left/width, wholeRows alone uses top/height, and
		// neither uses the full rectangle. setRangeBorder and setRangeStyle branch the same way.
		if (!range.sizedByCells || !range.wholeRows) {
			if (range.sizedByCells) {
				setCellWithStyle(range.left, range.width, alignmentCell);
			} else {
				if (range.wholeRows) {
					applyEditColumnShifted(range.top, range.height, alignmentCell);
				} else {
					setRangeWithCopy(range.left, range.top, 
						range.getRight(), range.getBottom(), alignmentCell);
				}
			}
		}
		if (alignmentCell != null) {
			alignmentCell.release();
		}
	}

	public void setRangeLocked(CellExtent range, boolean locked) {
		boolean previous = setProtectionCheck(true);
		setRangeWrap(range, locked);
		setProtectionCheck(previous);
	}

	public boolean isGridShown() {
		return showHeaders;
	}

	public boolean isWrapTrue(int r1, int c1, int r2, int c2) {
		BoolHolder wrap = new BoolHolder(false);
		// True when no locked format is found in the range or the found one is locked. False only
		// when a format exists with the flag cleared.
		return !fillLocked(r1, c1, r2, c2, wrap) || wrap.getValue();
	}

	public boolean fillLocked(int r1, int c1, int r2, int c2, BoolHolder locked) {
		boolean result = false;
		CellFormat7 fmt = findRangeFormat(r1, c1, r2, c2, FunctionEnums.FormatProperty._fpt_locked);
		if (fmt != null) {
			if (locked != null) {
				locked.setValue(fmt.isLocked());
			}
			result = true;
		}
		return result;
	}

	public boolean fillLockedValue(int r1, int c1, int r2, int c2, ByteBuf lockedOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchRegionCell2(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (lockedOut != null) {
				lockedOut.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public boolean fillColumn(int r1, int c1, BoolHolder underline) {
		boolean result = true;
		CellFormat7 fmt = findCellFormat(r1, c1, FunctionEnums.FormatProperty._fpt_underline);
		if (fmt != null) {
			if (underline != null) {
				// Any underline type other than none counts as underlined. When no format is
				// found, the result is false and the holder is left untouched.
				underline.setValue(fmt.getUnderlineType() != ValueTypes.UnderlineType._ut_none);
			}
		} else {
			result = false;
		}
		return result;
	}

	public boolean fillTextColor(int row, int col, ByteBuf color) {
		boolean result = false;
		CellFormat7 fmt = findCellFormat(row, col, FunctionEnums.FormatProperty._fpt_text_color);
		if (fmt != null) {
			if (color != null) {
				color.setValue(fmt.getTextColor());
			}
			result = true;
		}
		return result;
	}

	public boolean fetchRowCell(int r1, int c1, CellHolder holder) {
		boolean result = false;
		int maxRows = getUsedRowCount();
		if (maxRows > 0) {
			// c1 acts as a count: r1=2, c1=5, maxRows=100 gives the region (2, 0, 6, 99). The
			// fallback below keeps only the last getRightBorder(r, 0) and reports true.
			result = fetchRegionCell(r1, 0, r1 + c1 - 1, maxRows - 1, holder);
		} else {
			CellSignature cs = null;
			for (int r = r1; r < r1 + c1; r++) {
				cs = getRightBorder(r, 0);
			}
			holder.assignCopy(cs);
			result = true;
		}
		return result;
	}

	public boolean setPaused(boolean paused) {
		boolean result = dirty2;
		// Returns the previous pause state and does nothing when it is unchanged. refreshIfNeeded
		// runs before clearing the flag and after setting it, so the refresh on each transition
		// always happens while dirty2 is still true.
		if (dirty2 != paused) {
			if (dirty2) {
				refreshIfNeeded();
			}
			dirty2 = paused;
			if (dirty2) {
				refreshIfNeeded();
			}
		}
		return result;
	}

	public ArrayValue getCursor() {
		return conditionalFormats;
	}

	public CellFormat7 getStyleAt(int col) {
		CellFormat7 result = null;
		// The value from getCol is tried first as a style dxf index, then getRow as a plain dxf
		// index, with -1 meaning absent. printer must be set whenever an index is present. The
		// result is null if there is no accessor or neither index is present.
		CellAccessor rordc = getRow(col);
		if (rordc != null) {
			int rowindex = rordc.getCol();
			if (rowindex != -1) {
				result = printer.getStyleDxf(rowindex);
			} else {
				int colindex = rordc.getRow();
				if (colindex != -1) {
					result = printer.getDxf(colindex);
				}
			}
		}
		return result;
	}

	public CellFormat7 getStyleOrDefault(int row, int col) {
		// Falls back from the accessor style for col, to the columnInfos entry for row, to the
		// default style.
		CellFormat7 fmt = getStyleAt(col);
		if (fmt == null) {
			fmt = getCellStyle(row);
			if (fmt == null) {
				fmt = getDefaultStyle();
			}
		}
		return fmt;
	}

	public void setFillPatternRange(int r1, int c1, int pattern) {
		boolean previous = setProtectionCheck(true);
		if (canEditCellAt(r1, c1)) {
			CellEdit patternCell = new BorderCellEdit(pattern);
			applyEditShifted(r1, c1, patternCell);
			if (patternCell != null) {
				patternCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void clearRegion(int row, int col, int w, int h) {
		boolean previous = setProtectionCheck(true);
		if (hasScrollExtent(row, col, w, h)) {
			refreshRegion(row, col, w, h);
		}
		setProtectionCheck(previous);
	}

	public void setBorderColor(int r1, int c1, int r2, int c2, int new_color) {
		boolean previous = setProtectionCheck(true);
		if (isValidRange(r1, c1, r2, c2)) {
			CellEdit colorCell = new IntCellEdit(new_color);
			applyEditRange(r1, c1, r2, c2, colorCell);
			if (colorCell != null) {
				colorCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	/**
	 * Both edit1 and its successor are applied to the same cell (r1, c1). edit1 must be non-null,
	 * and only the successor is released here.
	 */
	public void setCellPairRow(int r1, int c1, CellEdit edit1) {
		applyModifier(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyModifier(r1, c1, edit2);
		if (edit2 != null) {
			edit2.release();
		}
	}

	public void setRangeFont(CellExtent range, int new_font) {
		boolean previous = setProtectionCheck(true);
		setRangeBorder(range, new_font);
		setProtectionCheck(previous);
	}

	public void setRangeWrap(CellExtent range, boolean wrap) {
		RecordModifier wrapCell = new LockCellEdit(wrap);
		setRangeRule(range, wrapCell);
		if (wrapCell != null) {
			wrapCell.release();
		}
	}

	public void setHidden(boolean hidden) {
		dirty3 = hidden;
	}

	public boolean getFillColorAt(int r1, int c1, int r2, int c2, ByteBuf fillColorOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchRangeCell(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (fillColorOut != null) {
				fillColorOut.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public boolean getUnderlineFlag(int col, int row, BoolHolder isUnderlined) {
		boolean result = true;
		CellFormat7 fmt = findCellFormatAt(col, row, FunctionEnums.FormatProperty._fpt_underline);
		if (fmt != null) {
			if (isUnderlined != null) {
				isUnderlined.setValue(fmt.getUnderlineType() != ValueTypes.UnderlineType._ut_none);
			}
		} else {
			result = false;
		}
		return result;
	}

	public boolean getTextColorValue(int r1, int c1, ByteBuf color) {
		boolean result = true;
		boolean wrap = setProtectionCheck(true);
		ByteBuf colorBuf = new ByteBuf(-256);
		if (getTextColorCell(r1, c1, colorBuf)) {
			int colorValue = ColorMath.toPlatformOrder(colorBuf.getValue());
			if (color != null) {
				color.setValue(colorValue);
			}
		} else {
			result = false;
		}
		setProtectionCheck(wrap);
		return result;
	}

	public SheetObject getStyleTable() {
		return renderer;
	}

	public CellFormat7 getStyleOrBlank(int col) {
		CellFormat7 result = getStyleAt(col);
		return result == null ? getDefaultStyle() : result;
	}

	public CellFormat7 getStyleAtCell(int row, int col) {
		boolean wrap = setProtectionCheck(true);
		CellFormat7 result = getCell(row, col);
		setProtectionCheck(wrap);
		return result;
	}

	public void setFillPatternCell(int r1, int c1, int pattern) {
		boolean previous = setProtectionCheck(true);
		if (canEditCell(r1, c1)) {
			CellEdit patternCell = new BorderCellEdit(pattern);
			setCellPairColumn(r1, c1, patternCell);
			if (patternCell != null) {
				patternCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setBorderWidth(int r1, int c1, int r2, int c2, int new_width) {
		boolean previous = setProtectionCheck(true);
		if (isValidRange(r1, c1, r2, c2)) {
			CellEdit widthCell = new BorderCellEdit(new_width);
			applyEditRangeShifted(r1, c1, r2, c2, widthCell);
			if (widthCell != null) {
				widthCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setCellPairColumn(int r1, int c1, CellEdit edit1) {
		applyModifier(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyModifier(r1, c1, edit2);
		if (edit2 != null) {
			edit2.release();
		}
	}

	public void setRangeBorder(CellExtent range, int new_border) {
		CellEdit borderCell = new FillCellEdit(new_border);
		if (!range.sizedByCells || !range.wholeRows) {
			if (range.sizedByCells) {
				applyFormat(range.left, range.width, borderCell);
			} else {
				if (range.wholeRows) {
					setCellPair(range.top, range.height, borderCell);
				} else {
					applyRangeFormat(range.left, range.top, 
						range.getRight(), range.getBottom(), borderCell);
				}
			}
		}
		if (borderCell != null) {
			borderCell.release();
		}
	}

	public void setRangeHidden(CellExtent range, boolean hidden) {
		boolean previous = setProtectionCheck(true);
		setRangeEnabled(range, hidden);
		setProtectionCheck(previous);
	}

	public void setLocked(boolean locked) {
		cellsProtected = locked;
	}

	public boolean hasScrollExtent(int r1, int c1, int r2, int c2) {
		// Only r2 and c2 are checked. (5,5,0,0) gives false, and any positive r2 or c2 gives true.
		if (r2 > 0 || c2 > 0) {
			return true;
		}
		return false;
	}

	public boolean getFillValueAt(int r1, int c1, int r2, int c2, ByteBuf fillValueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchRegionCell(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (fillValueOut != null) {
				fillValueOut.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public boolean getThousandSeparatorFlag(int row, int col, BoolHolder flag) {
		boolean result = false;
		CellFormat7 fmt = findCellFormat(row, col, FunctionEnums.FormatProperty._fpt_thousand_separator);
		if (fmt != null) {
			if (flag != null) {
				flag.setValue(fmt.isThousandSeparated());
			}
			result = true;
		}
		return result;
	}

	public boolean getTextColorCell(int col, int row, ByteBuf color) {
		boolean result = false;
		CellFormat7 fmt = findCellFormatAt(col, row, FunctionEnums.FormatProperty._fpt_text_color);
		if (fmt != null) {
			if (color != null) {
				color.setValue(fmt.getTextColor());
			}
			result = true;
		}
		return result;
	}

	public CellFormat7 getCellStyle(int row) {
		// Indices at or past the item count yield null. The lookup order matches getStyleAt:
		// getColIndex via getStyleDxf, then getRowIndex via getDxf.
		if (row < ArchiveCodec.countItems(columnInfos)) {
			ChartLinkState colInfo = (ChartLinkState)ArchiveCodec.itemAt2(columnInfos, row);
			if (colInfo != null) {
				int colIndex = colInfo.getColIndex();
				if (colIndex != -1) {
					return printer.getStyleDxf(colIndex);
				}
				colIndex = colInfo.getRowIndex();
				if (colIndex != -1) {
					return printer.getDxf(colIndex);
				}
			}
		}
		return null;
	}

	public FormatBase getCellPair(int row, int col) {
		ResolvedCellFormat fmt = null;
		// The cell's own format wins over dataSource. Any exception is swallowed and whatever fmt
		// held at that point is returned, possibly null.
		try {
			FormulaCell3 cell = getCell2(row, col);
			if (cell != null) {
				fmt = cell.getFormat();
			}
			if (fmt == null) {
				fmt = dataSource.getCell(row, col);
			}
		} catch (Exception e) {
		}
		return fmt;
	}

	public void notifyListener(int col, int row, int value) {
		if (changeListener != null) {
			changeListener.onCellChanged(col, row, value);
		}
	}

	public void refreshRegion(int row, int col, int w, int h) {
		// Cells are emptied before notifyRangeChanged runs, so listeners are told only after the
		// data has changed. Printer and pending refreshes come last.
		invalidateRegion(row, col, w, h);
		notifyRangeChanged(row, col, w, h);
		updateRegion(row, col, w, h);
		refresh();
		refreshIfNeeded();
	}

	public void setRangeColor2(CellExtent range, int new_color) {
		boolean previous = setProtectionCheck(true);
		setRangeStyle(range, new_color);
		setProtectionCheck(previous);
	}

	public void setRangeEnabled(CellExtent range, boolean enabled) {
		RecordModifier enabledCell = new EnabledCellEdit(enabled);
		setRangeRule(range, enabledCell);
		if (enabledCell != null) {
			enabledCell.release();
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean getDecimalPlacesValue(int r1, int c1, int r2, int c2, ByteBuf countOut) {
		boolean result = false;
		CellFormat7 fmt = findRangeFormat(r1, c1, r2, c2, FunctionEnums.FormatProperty._fpt_decimal_places);
		if (fmt != null) {
			if (countOut != null) {
				countOut.setValue(fmt.getDecimalPlaces());
			}
			result = true;
		}
		return result;
	}

	public boolean getThousandSepFlag(int row, int col, BoolHolder sepOut) {
		boolean result = false;
		CellFormat7 fmt = findCellFormatAt(row, col, FunctionEnums.FormatProperty._fpt_thousand_separator);
		if (fmt != null) {
			if (sepOut != null) {
				sepOut.setValue(fmt.isThousandSeparated());
			}
			result = true;
		}
		return result;
	}

	public boolean getValueAt(int r1, int c1, ByteBuf valueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchCell(r1, c1, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (valueOut != null) {
				valueOut.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public ValueTypes.ActionResult spanStatus(int startLine, int count, int direction) {
		boolean previous = setProtectionCheck(true);
		ValueTypes.ActionResult result = checkCanDeleteRowRange(startLine, direction);
		// Stops at the first check that is not allowed; the insert check runs only when the delete
		// check allows.
		result = (result == ValueTypes.ActionResult._spreadsheet_action_allowed) ? checkCanInsertColumns(count, direction) : result;
		setProtectionCheck(previous);
		return result;
	}

	public CellFormat7 getCellOrDefault(int rw) {
		CellFormat7 ret = getCellStyle(rw);
		return ret == null ? getDefaultStyle() : ret;
	}

	public void clearCellAt(int position, int opt) {
		boolean previous = setProtectionCheck(true);
		// Acts only when opt > 0, and links are updated before the rows are inserted.
		if (hasRowBelow(position, opt)) {
			updateLinks(true, position, opt);
			insertRows2(position, opt);
		}
		setProtectionCheck(previous);
	}

	public void clearRange2(int x, int y, int w, int h) {
		addMergedRegion(x, y, w, h);
	}

	public void setRangeStyle(CellExtent range, int new_style) {
		CellEdit styleCell = new IntCellEdit(new_style);
		if (!range.sizedByCells || !range.wholeRows) {
			if (range.sizedByCells) {
				applyEditAt(range.left, range.width, styleCell);
			} else {
				if (range.wholeRows) {
					setCellPairRow(range.top, range.height, styleCell);
				} else {
					applyEditRange(range.left, range.top, 
						range.getRight(), range.getBottom(), styleCell);
				}
			}
		}
		if (styleCell != null) {
			styleCell.release();
		}
	}

	public boolean isReady() {
		// Not ready while no printer is attached.
		return printer != null ? printer.isActive() : false;
	}

	public boolean getWrapFlag(int row, int col, BoolHolder wrapOut) {
		boolean result = false;
		CellFormat7 fmt = findCellFormat(row, col, FunctionEnums.FormatProperty._fpt_wrap);
		if (fmt != null) {
			if (wrapOut != null) {
				wrapOut.setValue(fmt.isWrapped());
			}
			result = true;
		}
		return result;
	}

	public boolean getValueCell(int r1, int c1, ByteBuf valueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchCell2(r1, c1, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (valueOut != null) {
				valueOut.setValue(sig != null ? sig.getValue() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public ValueTypes.ActionResult getRowSpan(int row, int col, int span) {
		boolean previous = setProtectionCheck(true);
		ValueTypes.ActionResult result = checkCanDeleteColumnRange(row, span);
		result = (result == ValueTypes.ActionResult._spreadsheet_action_allowed) ? checkCanInsertRows(col, span) : result;
		setProtectionCheck(previous);
		return result;
	}

	public void refresh() {
		if (printer != null) {
			printer.notifyChanged();
		}
	}

	public void notifyRow(int row) {
		// dataSource must be set before calling.
		dataSource.clearColumn(this, row);
	}

	public void invalidateRegion(int r1, int c1, int h, int w) {
		// Merges the block first, then empties every covered cell except the anchor (r1, c1). The
		// first loop walks the first coordinate from r1+1 to r1+h at c1. The second covers c1+1 to
		// c1+w, each over r1 to r1+h. For r1=2, c1=3, h=1, w=1, cells (3,3), (2,4) and (3,4) are
		// emptied and (2,3) keeps its content. A zero or negative h or w skips its loop.
		addMergedRegion(r1, c1, h, w);
		if (h > 0) {
			for (int col = r1 + 1; col <= r1 + h; ++col) {
				FormulaCell3 c = getCell2(col, c1);
				if (c != null) {
					c.setEmpty();
				}
			}
		}
		if (w > 0) {
			for (int row = c1 + 1; row <= c1 + w; ++row) {
				for (int col = r1; col <= r1 + h; ++col) {
					FormulaCell3 c = getCell2(col, row);
					if (c != null) {
						c.setEmpty();
					}
				}
			}
		}
	}

	public void setRangeFormat(CellExtent range, int new_format) {
		boolean previous = setProtectionCheck(true);
		setRangeFormat2(range, new_format);
		setProtectionCheck(previous);
	}

	public boolean hasRowBelow(int row, int col) {
		if (col > 0) {
			return true;
		}
		return false;
	}

	public boolean getWrapFlagCell(int r1, int c1, BoolHolder wrapOut) {
		boolean result = false;
		CellFormat7 fmt = findCellFormatAt(r1, c1, FunctionEnums.FormatProperty._fpt_wrap);
		if (fmt != null) {
			if (wrapOut != null) {
				wrapOut.setValue(fmt.isWrapped());
			}
			result = true;
		}
		return result;
	}

}
