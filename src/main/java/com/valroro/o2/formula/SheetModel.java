/*
 * Models one worksheet and carries out the edits, format lookups, copies, sorts and structural
 * shifts done on it. It holds FormulaCell3 cells inside CellAccessor rows, one ChartLinkState per
 * column, merged regions, pane and view settings, and the protection state. Many public edit
 * methods raise the protection check with setProtectionCheck(true), often test the target through
 * canEditCell or canFormatCell, change the cells, then restore the earlier setting. Format reads
 * fall from a cell's own format to its row style, then its column style, then the workbook default
 * from printer. After a change, refresh tells printer, refreshIfNeeded rebuilds caches while
 * dirty2 is set, and changeListener mirrors the change.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.text.IndexTable;
import com.valroro.o2.formula.FunctionEnums.FormatPropertyKind;
import com.valroro.o2.formula.FunctionEnums.HorizAlignHolder;
import com.valroro.o2.formula.FunctionEnums.HorizAlignKind;
import com.valroro.o2.formula.FunctionEnums.SearchType;
import com.valroro.o2.formula.FunctionEnums.SearchLocation;
import com.valroro.o2.formula.FunctionEnums.StructureType;
import com.valroro.o2.formula.FunctionEnums.VertAlignHolder;
import com.valroro.o2.formula.FunctionEnums.VertAlignKind;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.ValueTypes.DataTypeHolder;
import com.valroro.o2.formula.ValueTypes.NegativeStyle;
import com.valroro.o2.formula.ValueTypes.CellTypeHolder;
import com.valroro.o2.formula.ValueTypes.Visibility;
import com.valroro.datetime.Constants.CurrencyType;
import com.valroro.datetime.Constants.DefaultDatePatternHolder;
import com.valroro.datetime.Constants.DefaultDatePattern;
import com.valroro.datetime.Constants.DefaultTimePatternHolder;
import com.valroro.text.MutableDouble;
import com.valroro.datetime.ByteArrays;
import com.valroro.o2.formula.FunctionEnums.CellChangeType;
import com.valroro.o2.formula.SheetEnums.SheetVisibility;
import com.valroro.o2.formula.SheetTypes.UnderlineType;
import com.valroro.datetime.Constants.CurrencyHolder;
import com.valroro.datetime.Constants.DefaultTimePattern;
import com.valroro.datetime.Constants.TriState;
import com.valroro.o2.formula.SheetPolicy.ActionResult;
import com.valroro.text.DateTimeValue;

/**
 * Cell lookups go through getCell2(a, b), which reads position a of row b. So in methods that pass
 * their coordinates straight to getCell2 or getCell, the first coordinate picks the position
 * inside a row and the second picks the row, whatever the parameters are called. Objects handed
 * out are either retained for the caller (loadRow, getOrCreateRow, getOrCreateCell) or are fresh
 * copies (getName, getTextAt), and the caller releases them.
 */
public class SheetModel extends BaseValue implements SheetLayout {
	/**
	 * Holds the sheet's name. The constructor and setCachedValue store a copy, and copyName and
	 * getName hand out further copies.
	 */
	public MutableString selection = null;
	public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
	/**
	 * Returned by getRowHeight for rows whose own height is 0. The constructor sets 15, and
	 * setZoom(double) and setRowHeight(double) overwrite it.
	 */
	public double defaultRowHeight = 0;
	/**
	 * Returned by getColumnWidth for columns whose width is 0. It starts at 65 and is written by
	 * setScale.
	 */
	public double defaultColWidth = 0;
	/**
	 * Starts as a ColorValue set to -256. setView swaps in a copy of another value, and dispose
	 * releases it.
	 */
	public ColorValue format = null;
	public boolean gridVisible = true;
	public boolean showHeaders = true;
	/**
	 * Told to drop its rules over deleted columns or rows (removeRulesInRange). It is refreshed
	 * after edits that move or replace cells.
	 */
	public ConditionalFormatResolver changeTracker = null;
	/**
	 * The selection ranges. setActiveCell adds the active cell when it falls outside them,
	 * setHistory replaces the whole set, and setSelection passes it to the listener.
	 */
	public SelectionSet columnLayout = null;
	/**
	 * activeRow and activeCol are written together by setActiveCell and read back by
	 * getDimensions.
	 */
	public int activeRow = 0;
	public int activeCol = 0;
	/**
	 * One ChartLinkState per column index, with null gaps. Each holds a width, flags and a style
	 * index, read by getCellStyle, getColumnWidth and isColumnVisible.
	 */
	public NodeList columnInfos = null;
	public NodeList cellTable = null;
	/**
	 * One CellAccessor per row index, with null gaps. Each row holds its cells by position, its
	 * height and its style index.
	 */
	public NodeList rows = null;
	/**
	 * frozenRows through splitColumn are written together by setFreezePanes. setPanePosition
	 * changes only the frozen pair.
	 */
	public int frozenRows = 0;
	public int frozenColumns = 0;
	public int splitRow = 0;
	public int splitColumn = 0;
	public boolean outlineSummaryBelow = true;
	public boolean outlineSummaryRight = true;
	public boolean autoRecalc2 = false;
	/**
	 * While true, checkEditRange, checkFormatRange and the checkCan methods refuse actions on
	 * ranges that hold a locked cell. setLocked writes it.
	 */
	public boolean cellsProtected = false;
	/** The protection check setting that setProtectionCheck changes. */
	protected boolean protectionCheck = false;
	/**
	 * A bit set tested with ProtectionFlag masks by the delete and insert checks while
	 * cellsProtected is true. setZoom(int) writes it.
	 */
	public int protectionFlags = 0;
	/**
	 * FormulaResult entries, searched by name in findColumn and appended by addTable.
	 */
	public NodeList tables = null;
	/**
	 * Shifts its table cells when columns or rows are deleted; for deletions it is called only
	 * when tables is not null. It also opens rows or columns when cells move down or right.
	 */
	public TableBorderResolver referenceTracker = null;
	/**
	 * A per-position format cache. getCellPair falls back to it for cells without their own
	 * format, and row or column inserts, deletes and restyles update or clear it.
	 */
	protected FormatCache dataSource = null;
	public SheetHandle printer = null;
	/**
	 * The cache behind getUsedRowCount. Integer.MAX_VALUE marks it stale, so every change to the
	 * row list resets it to that value.
	 */
	public int cachedRowCount = 0;
	/**
	 * The widest row's cell count, returned by getMaxColumn. Cell creation raises it and column
	 * inserts and deletes move it by the count. recalcDirtyColumn and compactRows rebuild it.
	 */
	public int dirtyColumn = 0;
	public boolean dirty = false;
	/**
	 * While true, refreshIfNeeded rebuilds caches after each edit, through printer.refreshAll or,
	 * without a printer, clearCaches. setPaused switches it and returns the earlier value.
	 */
	public boolean dirty2 = false;
	/**
	 * Reported by isHidden and written by setHidden.
	 */
	public boolean dirty3 = false;
	/**
	 * MergedRegion entries. Each is an anchor (leftCol, topRow) plus colSpan and rowSpan, which
	 * count further columns and rows. The list is null until addMergedRegion first creates it.
	 */
	public NodeList mergedRanges = null;
	public NodeList anchors = null;
	public NodeList hyperlinks = null;
	/**
	 * Written by setEditing and read by isBusy.
	 */
	public boolean busy = false;
	/**
	 * Gets a call for each change the sheet makes. It has the final say in the edit, format and
	 * insert checks whenever the sheet's own protection allows the action.
	 */
	public Cursor2 changeListener = null;
	public SheetObject backgroundPicture = null;
	/** The parts read with the sheet (its drawings with their relationships). */
	public SharedObjectHolder relationshipHolder = null;
	/**
	 * Header and footer parts built by setHeaderFooter.
	 */
	protected CellStyleRefs cache = null;
	public TableDefinitionList tableDefinitions = new TableDefinitionList();
	public SheetInteractor interactor = null;
	public SheetObserver observer = null;
	/**
	 * The sheet is its own layout: once it has been filled from a file, update rebuilds its caches
	 * (used rows, dirty column, the cells' values).
	 */
	public SheetLayout layout = this;
	/** The kind of sheet (worksheet, chart, dialog, macro), as Worksheet.sheetType. */
	public XlsEnums.SheetKind kind = XlsEnums.SheetKind._xls_worksheet;
	/** Whether the sheet's tab is selected (SheetHandle.selectStyle, the file's tabSelected). */
	public boolean selected = false;

	/**
	 * Builds an empty sheet bound to handle and named with a copy of name, with default sizes of
	 * 15 and 65. dirty2 is set so edits rebuild caches, and rows are created up front when
	 * rowCount is positive.
	 */
	public SheetModel(SheetHandle handle, MutableString name, int rowCount, int colCount) {
		this.printer = handle;
		this.selection = ArchiveCodec.copyOrDefault(name, true, Constants.TriState._invalid_bool);
		this.visibility = ValueTypes.SheetVisibility._svs_visible;
		this.format = new ColorValue();
		this.gridVisible = true;
		this.showHeaders = true;
		this.format.setValue(-256);
		this.autoRecalc2 = false;
		this.cellsProtected = false;
		this.protectionFlags = 0;
		this.tables = ArchiveCodec.getDefaultState();
		this.referenceTracker = new TableBorderResolver(this);
		this.dataSource = new FormatCache(this);
		this.changeTracker = new ConditionalFormatResolver(this);
		this.columnLayout = new SelectionSet();
		this.activeRow = 0;
		// Integer.MAX_VALUE marks the used-row count stale, so the first getUsedRowCount scans the
		// rows.
		this.cachedRowCount = Integer.MAX_VALUE;
		this.activeCol = 0;
		this.dirtyColumn = 0;
		this.dirty2 = true;
		this.columnInfos = ArchiveCodec.getDefaultState();
		this.rows = ArchiveCodec.getDefaultState();
		// fillEmptyRows takes the value for each new row first and the number of rows second. So
		// colCount rows are created here, each built with rowCount.
		if(rowCount > 0) {
			fillEmptyRows(rowCount, colCount);
		}
		this.defaultRowHeight = (double)15;
		this.defaultColWidth = (double)65;
		this.frozenRows = 0;
		this.frozenColumns = 0;
		this.splitRow = 0;
		this.splitColumn = 0;
		this.mergedRanges = null;
		this.anchors = ArchiveCodec.getDefaultState();
		this.hyperlinks = ArchiveCodec.getDefaultState();
		this.busy = false;
		this.changeListener = null;
		this.backgroundPicture = null;
		this.dirty3 = false;
		this.cache = null;
	}

	public XlsEnums.SheetKind getKind() {
		return kind;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Factory form of the constructor, typed as BaseValue.
	 */
	public static BaseValue create(SheetHandle handle, MutableString name, int rowCount, int colCount) {
		return new SheetModel(handle, name, rowCount, colCount);
	}

	public void releaseGridHandle() {
		if(this.printer != null && this.printer.silent) {
		}
	}

	/**
	 * True for a positive count; start is not read.
	 */
	public boolean hasPositive(int start, int count) {
		return count > 0;
	}

	/**
	 * Removes count columns at start, then brings the listener, printer, caches and conditional
	 * formats up to date, in that order.
	 */
	public void applyColumnShift(int start, int count) {
		this.shiftColumns(start, count);
		this.notifyColumnsShifted(start, count);
		this.refresh();
		this.refreshIfNeeded();
		this.changeTracker.refresh();
	}

	public boolean isHidden() {
		return this.dirty3;
	}

	public CellFormat7 getPrinterFormat() {
		return this.printer.getDefaultDxf();
	}

	/**
	 * Removes count cells from each used row, starting at position start. The following cells'
	 * references then move to their new positions, and deleteRows updates column infos, merged
	 * regions and the format cache.
	 */
	public void shiftColumns(int start, int count) {
		int rowTotal = this.getUsedRowCount();
		// Conditional-format rules and table cells over the removed positions are dropped before
		// any cell moves.
		if(this.changeTracker != null) {
			this.changeTracker.removeRulesInRange(start, start + count, -1, -1);
		}

		if(this.referenceTracker != null && this.tables != null) {
			this.referenceTracker.shiftCellsInRange(start, start + count, -1, -1);
		}

		int r;
		CellAccessor row1;
		// First pass: each shared formula anchored in the removed block is split into per-cell
		// formulas while every cell still sits at its old position. This way the ranges parsed
		// from the anchors still match the grid.
		for(r = 0; r < rowTotal; ++r) {
			row1 = this.getRow(r);
			if(row1 != null) {
				int cellCount = row1.getCellCount();
				if(start < cellCount) {
					int limit = MathUtil.min(cellCount, start + count);

					for(int c = start; c < limit; ++c) {
						this.unshareFormulas(c, r);
					}
				}
			}
		}

		// Second pass: removal. For cellCount 10, start 3 and count 4, four cells at index 3 are
		// removed and cells 3 to 5 (formerly 7 to 9) get shiftRefs with their new index. A row no
		// wider than start loses nothing.
		for(r = 0; r < rowTotal; ++r) {
			row1 = this.getRow(r);
			if(row1 != null) {
				int cellCount = row1.getCellCount();
				if(start < cellCount) {
					int shift = MathUtil.min(cellCount, start + count) - start;

					for(int k = 0; k < shift; ++k) {
						row1.removeCell(start);
					}
				}

				int newCount = row1.getCellCount();

				for(int c = start; c < newCount; ++c) {
					FormulaCell3 cell1 = row1.getCell(c);
					if(cell1 != null) {
						cell1.shiftRefs(c, r);
					}
				}
			}
		}

		// deleteRows lowers dirtyColumn by count, drops the column infos of the removed range,
		// moves merged regions left and tells the format cache.
		this.deleteRows(start, count);
	}

	/**
	 * Rebuilds dirtyColumn as the largest cell count among the used rows. Missing rows count as 0.
	 */
	public void recalcDirtyColumn() {
		this.dirtyColumn = 0;
		int rowTotal = this.getUsedRowCount();

		for(int r = 0; r < rowTotal; ++r) {
			CellAccessor row1 = this.getRow(r);
			int cellCount = row1 != null ? row1.getCellCount() : 0;
			this.dirtyColumn = MathUtil.max(this.dirtyColumn, cellCount);
		}

	}

	public void notifyColumnsShifted(int start, int count) {
		if(this.changeListener != null) {
			this.changeListener.deleteColumns(start, count);
		}

	}

	// Drops trailing empty cells in every row and removes the empty rows at the end.
	public void compactRows() {
		// dirtyColumn is rebuilt as the loop visits every row, including the rows before the
		// trailing empty ones.
		this.dirtyColumn = 0;
		int stored = this.getRowCount();
		// r stays true while every row after stored was empty. The first row with content sets it
		// false, so only the trailing run of empty rows is cleared: for rows [A, empty, B, empty,
		// empty] the last two are cleared and row 1 stays.
		boolean r = true;

		while(true) {
			--stored;
			if(stored < 0) {
				return;
			}

			boolean noEmpty;
			CellAccessor row1 = this.getRow(stored);
			if(row1 != null) {
				int cellCount = row1.getCellCount();

				int i3;
				// Pops null cells off the end of the row. cellCount ends as the index just after
				// the last real cell.
				for(i3 = cellCount; --i3 >= 0 && row1.getCell(i3) == null; --cellCount) {
					row1.removeCell(i3);
				}

				this.dirtyColumn = MathUtil.max(this.dirtyColumn, cellCount);
				// A row counts as empty only with no cells, no resolved style index (getRow() is
				// -1) and a height of 0.
				noEmpty = cellCount <= 0 && row1.getRow() == -1 && row1.getValue() == (double)0;
			} else {
				noEmpty = true;
			}

			if(!noEmpty || !r) {
				r = false;
			} else {
				ArchiveCodec.clearAt(this.rows, stored);
			}
		}
	}

	// Gives every other cell of this cell's shared formula range its own entry before the shared one is removed.
	public void unshareFormulas(int row, int col) {
		// Acts only when the formula stored for (row, col) is a shared formula whose anchor is
		// this very cell. Cells that merely belong to another cell's shared range are left alone.
		if(this.changeListener != null) {
			NameDefinition name1 = this.changeListener.getFormula(row, col);
			if(name1 != null && name1.getFormulaType() == ValueTypes.FormulaType._formula_type_shared && name1.getRowIndex() == row && name1.getOrder() == col) {
				ByteBuf rowFrom = new ByteBuf(0);
				ByteBuf rowTo = new ByteBuf(0);
				ByteBuf colFrom = new ByteBuf(0);
				ByteBuf colTo = new ByteBuf(0);
				// The shared range comes from the anchor's formula text. If it does not parse,
				// only the anchor entry is removed.
				if(BuiltinNumberFormats.parseCellRange(name1.getFormulaText(), rowFrom, colFrom, rowTo, colTo)) {
					for(int row2 = rowFrom.getValue(); row2 <= rowTo.getValue(); ++row2) {
						for(int col2 = colFrom.getValue(); col2 <= colTo.getValue(); ++col2) {
							if(row2 != row || col2 != col) {
								NameDefinition name2 = this.changeListener.getFormula(row2, col2);
								// Each other cell still tied to this anchor gets a new entry
								// labelled with its own text minus the first character. Cells with
								// empty text get none.
								if(name2 != null && name2.getFormulaType() == ValueTypes.FormulaType._formula_type_shared && name2.getRowIndex() == row && name2.getOrder() == col) {
									NameDefinition name3 = new NameDefinition(null);
									MutableString text1 = this.getValueAt(row2, col2);
									if(!ArchiveCodec.isEmptyString(text1)) {
										TextBuilder builder1 = ArchiveCodec.makeKeyOrNull(text1, false);
										ArchiveCodec.deleteSpan(builder1, 0, 1);
										name3.setLabelText(builder1);
										this.changeListener.setFormula(row2, col2, name3);
										if(builder1 != null) {
											builder1.release();
										}
									}

									if(text1 != null) {
										text1.release();
									}

									if(name3 != null) {
										name3.release();
									}
								}
							}
						}
					}
				}

				// The anchor's shared entry is removed last, after every dependent cell has its
				// own.
				this.changeListener.removeAt(row, col);
			}
		}

	}

	public boolean isProtected() {
		return this.cellsProtected;
	}

	public NodeList getMergedRanges() {
		return this.mergedRanges;
	}

	/**
	 * Opens count columns at start: dirtyColumn grows by count and, when start lies within the
	 * list, count null column infos are inserted there. Merged regions then move or widen, and the
	 * format cache gets the columns.
	 */
	public void insertRows(int start, int count) {
		this.dirtyColumn = this.dirtyColumn + count;
		if(start < ArchiveCodec.countItems((ArrayValue)this.columnInfos)) {
			for(int k = 0; k < count; ++k) {
				ArchiveCodec.setOrInsertAt(this.columnInfos, (BaseValue)null, start, true);
			}
		}

		this.notifyInsertedRows(start, count);
		this.dataSource.insertColumns(start, count);
	}

	/**
	 * Deletion counterpart of insertRows. dirtyColumn shrinks by count, the column infos are
	 * dropped, merged regions move, shrink or go, and the format cache loses the columns.
	 */
	public void deleteRows(int start, int count) {
		this.dirtyColumn = this.dirtyColumn - count;
		this.truncateColumnInfo(start, count);
		this.notifyDeletedRows(start, count);
		this.dataSource.deleteColumns(start, count);
	}

	public double getDefaultColumnWidth() {
		return this.defaultColWidth;
	}

	/**
	 * Opens count rows at start in the merged regions and in the format cache.
	 */
	public void notifyRowsShown(int start, int count) {
		this.notifyShownRows(start, count);
		this.dataSource.insertRows(start, count);
	}

	public double getDefaultRowHeight() {
		return this.defaultRowHeight;
	}

	/**
	 * Removes count rows at start from the merged regions and from the format cache.
	 */
	public void notifyRowsHidden(int start, int count) {
		this.notifyHiddenRows(start, count);
		this.dataSource.deleteRows(start, count);
	}

	public SelectionSet getColumnLayout() {
		return this.columnLayout;
	}

	/**
	 * True when neither value is Integer.MAX_VALUE.
	 */
	public boolean bothNotMax(int a, int b) {
		return a != Integer.MAX_VALUE && b != Integer.MAX_VALUE;
	}

	/**
	 * Drops every derived value. The row count is marked stale before getUsedRowCount rescans,
	 * then dirtyColumn is rebuilt, each cell's cache is cleared and the format cache is emptied.
	 */
	public void clearCaches() {
		this.cachedRowCount = Integer.MAX_VALUE;
		int rowTotal = this.getUsedRowCount();
		this.recalcDirtyColumn();

		for(int r = 0; r < rowTotal; ++r) {
			CellAccessor row1 = this.getRow(r);
			int cellCount = row1 != null ? row1.getCellCount() : 0;

			for(int c = 0; c < cellCount; ++c) {
				FormulaCell3 cell1 = row1.getCell(c);
				if(cell1 != null) {
					cell1.clearCache();
				}
			}
		}

		this.dataSource.clear();
	}

	/**
	 * The SheetLayout hook; it rebuilds the same caches as clearCaches.
	 */
	public void update() {
		this.clearCaches();
	}

	/**
	 * True unless a is Integer.MAX_VALUE or b is 0.
	 */
	public boolean isRangeNonEmpty(int a, int b) {
		return a != Integer.MAX_VALUE && b != 0;
	}

	/**
	 * Rebuilds caches only while dirty2 is set: through printer.refreshAll when a printer is
	 * bound, otherwise through clearCaches on this sheet alone.
	 */
	public void refreshIfNeeded() {
		if(this.dirty2) {
			if(this.printer != null) {
				this.printer.refreshAll();
			} else {
				this.clearCaches();
			}
		}

	}

	public boolean isSpanValid(int a, int b) {
		return a != Integer.MAX_VALUE && b != 0;
	}

	public ArrayValue getTables() {
		return this.tables;
	}

	/**
	 * The type of one cell, read as a one-cell range through getRangeValueKinds with empty cells
	 * counted. The protection check is raised for the read and its earlier setting restored.
	 */
	public ValueTypes.CellType getSpanRange(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.CellTypeHolder holder = new ValueTypes.CellTypeHolder(ValueTypes.CellType._ct_empty);
		this.getRangeValueKinds(row, col, row, col, holder, false);
		this.setProtectionCheck(prev);
		return holder.getValue();
	}

	/**
	 * Created on first use and then kept; dispose releases it.
	 */
	public SharedObjectHolder getRelationshipHolder() {
		if (this.relationshipHolder == null) {
			this.relationshipHolder = new SharedObjectHolder(this);
		}
		return this.relationshipHolder;
	}

	/**
	 * A new holder filled with the sheet's hyperlinks in list order.
	 */
	public SharedObjectHolder copyRange() {
		SharedObjectHolder holder = new SharedObjectHolder(this);
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) this.hyperlinks); i < n; i++)
			ArchiveCodec.appendItem(holder.items, ArchiveCodec.itemAt2(this.hyperlinks, i), true);
		return holder;
	}

	/**
	 * The data type of the effective format at (row, col), read with the protection check raised.
	 */
	public ValueTypes.DataType getCellDataType(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.DataType dataType = this.getCell(row, col).getDataType();
		this.setProtectionCheck(prev);
		return dataType;
	}

	/** Sets the protection check and returns its earlier setting, so callers can restore it. */
	public boolean setProtectionCheck(boolean check) {
		boolean old = this.protectionCheck;
		this.protectionCheck = check;
		return old;
	}

	/**
	 * Returns the date-time format text of the effective format at (row, col). getDatePattern and
	 * getTimePattern detect patterns in it.
	 */
	public MutableString getCellValue(int row, int col) {
		return this.getCell(row, col).getDateTimeFormat();
	}

	/**
	 * The background colour of the effective format, converted with ColorMath.toPlatformOrder. The
	 * protection check is raised for the read.
	 */
	public int getCellTypeValue(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		int value = ColorMath.toPlatformOrder(this.getCellTypeCode(row, col));
		this.setProtectionCheck(prev);
		return value;
	}

	public int getCellTypeCode(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getBackgroundColor();
	}

	/**
	 * Text-colour counterpart of getCellTypeValue.
	 */
	public int getFontColorCode(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		int value = ColorMath.toPlatformOrder(this.getCellNumberCode(row, col));
		this.setProtectionCheck(prev);
		return value;
	}

	public int getCellNumberCode(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getTextColor();
	}

	/**
	 * The second coordinate picks the row (getCell reads row col at position row), so col - 1 is
	 * the row above. The cell's top edge is merged with that cell's bottom edge; in row 0 only the
	 * cell's own edge counts.
	 */
	public CellSignature getTopBorder(int row, int col) {
		CellSignature edge = this.getTopEdge(row, col);
		return col > 0 ? CellSignature.merge(edge, this.getBottomEdge(row, col - 1)) : edge;
	}

	/**
	 * Merges the cell's bottom edge with the top edge of the same position in the next row.
	 */
	public CellSignature getBottomBorder(int row, int col) {
		return CellSignature.merge(this.getBottomEdge(row, col), this.getTopEdge(row, col + 1));
	}

	/**
	 * row - 1 is the position to the left in the same row. The left edge is merged with that
	 * cell's right edge; at position 0 only the cell's own edge counts.
	 */
	public CellSignature getLeftBorder(int row, int col) {
		CellSignature edge = this.getLeftEdge(row, col);
		return row > 0 ? CellSignature.merge(edge, this.getRightEdge(row - 1, col)) : edge;
	}

	/**
	 * Merges the right edge with the left edge of the next position in the row.
	 */
	public CellSignature getRightBorder(int row, int col) {
		return CellSignature.merge(this.getRightEdge(row, col), this.getLeftEdge(row + 1, col));
	}

	/**
	 * Each of the four edge readers returns one side of the effective format, without looking at
	 * neighbours.
	 */
	public CellSignature getTopEdge(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getTopBorder();
	}

	public CellSignature getBottomEdge(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getBottomBorder();
	}

	public CellSignature getLeftEdge(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getLeftBorder();
	}

	public CellSignature getRightEdge(int row, int col) {
		FormatBase format = this.getCell(row, col);
		return format.getRightBorder();
	}

	// Returns the end of the run of empty cells that follow a non-empty cell with the given alignment mode,
	// or -1 when the starting cell is missing, empty or aligned otherwise.
	public int findFormulaSpillEnd(int row, int col, FunctionEnums.HorizAlignKind mode) {
		// Walks to higher first coordinates at the same col. Each following cell must exist, be
		// empty and have an alignment equal to mode. For centred text at 2, with empty, equally
		// aligned cells at 3 and 4 and none at 5, the result is 4.
		int spillEnd = -1;
		FormulaCell3 cell1 = this.getCell2(row, col);
		if(cell1 != null) {
			MutableString text1 = cell1.getValue();
			if(!ArchiveCodec.isEmptyString(text1)) {
				CellFormat7 format1 = cell1.getCellSource();
				if(format1 != null) {
					AlignmentImport alignment1 = format1.getAlignment();
					if(alignment1 != null && alignment1.getHAlign() == mode) {
						int next = row;
						while(true) {
							next++;
							FormulaCell3 cell2 = this.getCell2(next, col);
							if(cell2 != null) {
								MutableString text2 = cell2.getValue();
								if(ArchiveCodec.isEmptyString(text2)) {
									if(text2 != null) {
										text2.release();
									}
									CellFormat7 format2 = cell2.getCellSource();
									if(format2 != null) {
										AlignmentImport alignment2 = format2.getAlignment();
										if(alignment2 != null) {
											// A neighbour with another alignment ends the run at
											// the last qualifying position.
											if(alignment2.getHAlign() != mode) {
												spillEnd = row;
												break;
											}
											row = next;
											continue;
										}
									}
								} else if(text2 != null) {
									text2.release();
									spillEnd = row;
									break;
								}
							}
							spillEnd = row;
							break;
						}
					}
				}
			}

			if(text1 != null) {
				text1.release();
			}
		}

		return spillEnd;
	}

	/**
	 * Compares the cells at positions row and col (second coordinates) key by key. indexes holds n
	 * first coordinates, and the first key whose cells differ decides, so later keys only break
	 * ties.
	 */
	public int compareAtIndexes(int row, int col, int[] indexes, int n, boolean flag) {
		int result = 0;

		for(int i = 0; i < n; ++i) {
			int idx = indexes[i];
			result = this.compareRows(this.getCell2(idx, row), this.getCell2(idx, col), flag);
			if(result != 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * Orders two cells by type, then by value. With flag true, numbers come before text, text
	 * before logical values and logical values before errors. Together with the sign flip in
	 * compareRows, empty cells sort after numbers, text and logical values in both directions.
	 */
	public int compareCells(FormulaCell3 cell1, FormulaCell3 cell2, boolean flag) {
		int result = -1;
		ErrorState err1 = new ErrorState();
		ValueTypes.CellType type1 = WorksheetFunctions.typeOfCell(cell1);
		ValueTypes.CellType type2 = WorksheetFunctions.typeOfCell(cell2);
		// An empty cell against a non-empty one gives 1 when flag is true and -1 otherwise.
		// compareRows negates the latter for descending sorts, so the empty cell lands in the same
		// place either way.
		if(type1 == ValueTypes.CellType._ct_empty) {
			if(type2 != ValueTypes.CellType._ct_empty) {
				result = !flag?-1:1;
			} else {
				result = 0;
			}
		} else if(type1 == ValueTypes.CellType._ct_number) {
			// With flag true, a value against an empty cell keeps the initial -1.
			if(type2 == ValueTypes.CellType._ct_empty) {
				if(!flag) {
					result = 1;
				}
			} else if(type2 == ValueTypes.CellType._ct_number) {
				result = ArchiveCodec.compareNumbers(cell1.getNumber(err1), cell2.getNumber(err1));
			}
		} else if(type1 == ValueTypes.CellType._ct_text) {
			if(type2 == ValueTypes.CellType._ct_empty) {
				if(!flag) {
					result = 1;
				}
			} else if(type2 == ValueTypes.CellType._ct_number) {
				// Text sorts after numbers. Text against a logical or error value keeps the
				// initial -1.
				result = 1;
			} else if(type2 == ValueTypes.CellType._ct_text) {
				MutableString text1 = cell1.getText(err1);
				MutableString text2 = cell2.getText(err1);
				result = ArchiveCodec.compareValues(text1, text2);
				if(text1 != null) {
					text1.release();
				}

				if(text2 != null) {
					text2.release();
				}
			}
		} else if(type1 == ValueTypes.CellType._ct_logical) {
			if(type2 == ValueTypes.CellType._ct_empty) {
				if(!flag) {
					result = 1;
				}
			} else if(type2 != ValueTypes.CellType._ct_number && type2 != ValueTypes.CellType._ct_text) {
				if(type2 == ValueTypes.CellType._ct_logical) {
					result = ArchiveCodec.compareBooleans(cell1.getBoolean(err1), cell2.getBoolean(err1));
				}
			} else {
				result = 1;
			}
		} else if(type1 == ValueTypes.CellType._ct_error_value) {
			// An error against any other type, empty included, gives 1.
			if(type2 != ValueTypes.CellType._ct_error_value) {
				result = 1;
			} else {
				FunctionEnums.WseResult code1 = cell1.getError();
				FunctionEnums.WseResult code2 = cell2.getError();
				int first = code1.getCode();
				int second = code2.getCode();
				// Error values sort in descending order of their codes.
				if(first < second) {
					result = 1;
				} else if(first > second) {
					result = -1;
				} else {
					result = 0;
				}
			}
		} else {
			// Any other pair of types compares equal.
			result = 0;
		}

		if(err1 != null) {
			err1.release();
		}

		return result;
	}

	/**
	 * A new copy of the name, which the caller releases.
	 */
	public MutableString copyName() {
		return ArchiveCodec.copyOrDefault(this.selection, true, Constants.TriState._invalid_bool);
	}

	/** The sheet's name as a new copy, which the caller frees. */
	public MutableString getName() {
		return copyName();
	}

	/**
	 * The cell's display text, or a new empty string when the cell is missing or reading it
	 * throws. The result is never null and the caller releases it; flag is not read.
	 */
	public MutableString getTextAt(int row, int col, boolean flag) {
		MutableString text = null;

		try {
			FormulaCell3 cell = this.getCell2(row, col);
			if(cell != null) {
				text = cell.getDisplayText();
			}
		} catch (Exception e) {
		}

		return text == null ? new MutableString() : text;
	}

	/**
	 * Checks the h by w source block at (row, col) and, only when that is allowed, the block of
	 * the same size at (row2, col2). The first refusal is returned.
	 */
	public ValueTypes.ActionResult getValueRangeType(int row, int col, int row2, int col2, int h, int w) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.ActionResult status = this.checkEditRange(row, col, row + h - 1, col + w - 1);
		ValueTypes.ActionResult result = status == ValueTypes.ActionResult._spreadsheet_action_allowed?this.checkEditRange(row2, col2, row2 + h - 1, col2 + w - 1):status;
		this.setProtectionCheck(prev);
		return result;
	}

	/**
	 * Looks the name up in this sheet's tables first and sets holder to this sheet on a hit.
	 * Otherwise printer searches the other sheets.
	 */
	public FormulaResult resolveDrawing(MutableString text, CellHolder holder) {
		FormulaResult result = this.findColumn(text);
		if(result == null) {
			result = this.printer.findInOthers(text, this, holder);
		} else {
			holder.assignCopy(this);
		}

		return result;
	}

	/**
	 * The row at index, or null outside the list. No reference is added; use loadRow to keep the
	 * row.
	 */
	public CellAccessor getRow(int index) {
		return index >= 0 && index < ArchiveCodec.countItems((ArrayValue)this.rows) ? (CellAccessor)ArchiveCodec.nodeAt(this.rows, index) : null;
	}

	/**
	 * Stores text at (row, col), where row is the position in the row and col the row index. With
	 * _ct_invalid the data type comes from the cell's or the position's number format, and
	 * non-text data is parsed by CellFactory and stored through setCell2. Otherwise the text goes
	 * through setValue on an existing or new cell. Returns the cell, or null when setValue refuses
	 * it.
	 */
	public FormulaCell3 setContentAt(int row, int col, MutableString text, ErrorState err, ValueTypes.CellType type, ValueTypes.DataType dataType) {
		int pending = 1;
		FormulaCell3 result = null;
		FormulaCell3 cell2;
		if(type == ValueTypes.CellType._ct_invalid) {
			FormulaCell3 cell3 = this.getCell2(row, col);
			CellFormat7 fmt1;
			FormatSpec spec1;
			int ownsFormat;
			if(cell3 != null) {
				fmt1 = cell3.getCellSource();
				if(fmt1 != null) {
					spec1 = fmt1.getNumberFormat();
					if(spec1 != null) {
						dataType = spec1.getDataType();
						ownsFormat = 0;
					} else {
						ownsFormat = 0;
					}
				} else {
					spec1 = null;
					ownsFormat = 0;
				}
			} else if(dataType != ValueTypes.DataType._dt_text) {
				CellFormat7 base = this.getStyleOrDefault(row, col);
				fmt1 = new CellFormat7(base);
				spec1 = fmt1.getNumberFormat();
				if(spec1 != null) {
					dataType = spec1.getDataType();
				}

				ownsFormat = 1;
			} else {
				spec1 = null;
				fmt1 = null;
				ownsFormat = 0;
			}

			if(dataType != ValueTypes.DataType._dt_text) {
				cell2 = CellFactory.create(this, text, spec1, true);
				this.setCell2(row, col, cell2);
				pending = 0;
			} else {
				cell2 = null;
			}

			if(ownsFormat != 0 && fmt1 != null) {
				fmt1.release();
			}
		} else {
			cell2 = null;
		}

		// When CellFactory has already stored the cell, setValue is skipped. Otherwise _ct_invalid
		// is passed on as _ct_text.
		if(pending == 0 || (cell2 = this.getOrCreateCell(row, col, new BoolHolder(false))).setValue(text, err, type == ValueTypes.CellType._ct_invalid?ValueTypes.CellType._ct_text:type, dataType)) {
			result = cell2;
		}

		this.changeTracker.refresh();
		return result;
	}

	/**
	 * row picks the position inside the row and col the row index; the row is created when
	 * missing. The returned cell carries a reference the caller releases, and flag becomes true
	 * when the cell is new.
	 */
	public FormulaCell3 getOrCreateCell(int row, int col, BoolHolder flag) {
		CellAccessor row1 = this.getOrCreateRow(col);
		FormulaCell3 cell = this.createCellIn(row1, row, col, flag);
		if(row1 != null) {
			row1.release();
		}

		return cell;
	}

	/**
	 * Clears one cell. Shared formulas anchored there are split first, so other cells keep theirs.
	 * _cct_clear_formatting removes the cell from its row; other modes empty it, and every mode
	 * except _cct_leave_formatting also resets its display type. Returns the cell found, or null.
	 */
	public FormulaCell3 getCurrencyCodeAt(int row, int col, FunctionEnums.CellChangeType mode) {
		this.unshareFormulas(row, col);
		CellAccessor row1 = this.getRow(col);
		FormulaCell3 cell1;
		if(row1 != null && row < row1.getCellCount()) {
			cell1 = row1.getCell(row);
			if(cell1 != null) {
				if(mode == FunctionEnums.CellChangeType._cct_clear_formatting) {
					row1.setCell(row, null);
				} else {
					cell1.setEmpty();
					if(mode != FunctionEnums.CellChangeType._cct_leave_formatting) {
						cell1.resetDisplayType(mode);
					}
				}
			}
		} else {
			cell1 = null;
		}

		this.refresh();
		this.refreshIfNeeded();
		return cell1;
	}

	/**
	 * Precondition: row1 is not null. An existing cell is invalidated and retained, so the caller
	 * owns a reference either way; a missing one is created, placed and located. dirtyColumn grows
	 * to cover position row.
	 */
	public FormulaCell3 createCellIn(CellAccessor row1, int row, int col, BoolHolder flag) {
		FormulaCell3 cell1 = null;
		if(row < row1.getCellCount()) {
			cell1 = row1.getCell(row);
		}

		if(cell1 == null) {
			cell1 = new FormulaCell3(this);
			row1.addCell(cell1, row);
			cell1.setLocation(new EvalContext(this, row, col));
			if(flag != null) {
				flag.set(true);
			}
		} else if(cell1 != null) {
			cell1.invalidate();
			cell1.retain();
		}

		this.dirtyColumn = MathUtil.max(this.dirtyColumn, row + 1);
		return cell1;
	}

   protected SheetStyle binIter = null;

   /**
    * Normalises the corners so left <= right and top <= bottom, clamping the starts to 0, and uses
    * the first non-null cell format as the reference. Returns that format when every later cell
    * has the same value for fmt, else null. For columns 2 to 4 of row 1 where column 3 differs,
    * the scan stops at column 3 and returns null.
    */
   public FormatBase findUniformCell(
      int leftCol, int topRow, int rightCol, int bottomRow, Functions.FormatPropertyKind fmt
   ) {
      boolean different = false;
      int left = MathUtil.max(MathUtil.min(leftCol, rightCol), 0);
      int right = MathUtil.max(leftCol, rightCol);
      int top = MathUtil.max(MathUtil.min(topRow, bottomRow), 0);
      int bottom = MathUtil.max(topRow, bottomRow);
      FormatBase format = null;

      for (int row = top; !different && row <= bottom; row++) {
         for (int col = left; col <= right; col++) {
            if (format == null) {
               format = this.getCell(col, row);
            } else if (!this.matchesFormat(col, row, fmt, format)) {
               different = true;
               break;
            }
         }
      }

      return different ? null : format;
   }

   /** Whether the cell at (col, row) has the same value of the property as format. */
   public boolean matchesFormat(int col, int row, Functions.FormatPropertyKind fmt, FormatBase format) {
      return format.isSameProperty(fmt, this.getCell(col, row));
   }

   /**
    * The common format over rows startRow to startRow + rowCount - 1. With cells on the sheet, the
    * rows are compared cell by cell across columns 0 to getMaxColumn() - 1. On a sheet without
    * cells the row styles are compared, a null style standing for the default. A rowCount of 0 or
    * less gives null.
    */
   public FormatBase findUniformRows(int startRow, int rowCount, Functions.FormatPropertyKind fmt) {
      FormatBase format = null;
      if (rowCount > 0) {
         int maxCol = this.getMaxColumn();
         if (maxCol > 0) {
            format = this.findUniformCell(0, startRow, maxCol - 1, startRow + rowCount - 1, fmt);
         } else {
            CellFormat7 dflt = this.getDefaultStyle();

            for (int row = startRow; row < startRow + rowCount; row++) {
               FormatBase rowFormat = this.getStyleAt(row);
               if (rowFormat == null) {
                  rowFormat = dflt;
               }

               if (format != null) {
                  if (!format.isSameProperty(fmt, rowFormat)) {
                     return null;
                  }

                  // The first format stays the reference for every later row.
                  rowFormat = format;
               }

               format = rowFormat;
            }
         }
      }

      return format;
   }

   /** The column counterpart of findUniformRows; colCount is clamped to the sheet's column limit. */
   public FormatBase findUniformColumns(int startCol, int colCount, Functions.FormatPropertyKind fmt) {
      FormatBase format = null;
      // The long addition keeps startCol + colCount from overflowing when colCount is
      // Integer.MAX_VALUE; for startCol 0 the result is 16384.
      int endCol = (int) MathUtil.min((long) startCol + colCount, this.getMaxColumnCount());
      if (endCol > startCol) {
         // With used rows the columns are compared cell by cell; otherwise each column style is
         // compared, falling back to the default style.
         int maxRow = this.getUsedRowCount();
         if (maxRow > 0) {
            format = this.findUniformCell(startCol, 0, endCol - 1, maxRow - 1, fmt);
         } else {
            CellFormat7 dflt = this.getDefaultStyle();

            for (int col = startCol; col < endCol; col++) {
               FormatBase colFormat = this.getCellStyle(col);
               if (colFormat == null) {
                  colFormat = dflt;
               }

               if (format != null) {
                  if (!format.isSameProperty(fmt, colFormat)) {
                     return null;
                  }

                  colFormat = format;
               }

               format = colFormat;
            }
         }
      }

      return format;
   }

   /**
    * Picks the lookup by the extent's shape. Whole columns and whole rows together means every
    * column; whole columns alone means columns left to left + width - 1; whole rows alone means
    * rows top to top + height - 1. An extent with no width and no height gives the single cell's
    * format, and any other extent the cell rectangle.
    */
   public FormatBase findCellInExtent(CellExtent ext, Functions.FormatPropertyKind fmt) {
      return ext.sizedByCells && ext.wholeRows
         ? this.findUniformColumns(0, Integer.MAX_VALUE, fmt)
         : (
            ext.sizedByCells
               ? this.findUniformColumns(ext.left, ext.width, fmt)
               : (
                  ext.wholeRows
                     ? this.findUniformRows(ext.top, ext.height, fmt)
                     : (
                        ext.width <= 0 && ext.height <= 0
                           ? this.getCell(ext.left, ext.top)
                           : this.findUniformCell(ext.left, ext.top, ext.getRight(), ext.getBottom(), fmt)
                     )
               )
         );
   }

   /**
    * Writes the default column width.
    */
   public void setScale(double scale) {
      this.defaultColWidth = scale;
   }

   /**
    * Creates a row for each of the first count indexes that has none, each built with
    * initialValue; rows already present are kept. The local reference is released once the list
    * holds the row.
    */
   public void fillEmptyRows(int initialValue, int count) {
      for (int r = 0; r < count; r++) {
         if (this.getRow(r) == null) {
            CellAccessor newRow = new CellAccessor(this, initialValue);
            ArchiveCodec.padWithNulls(this.rows, r, newRow);
            if (newRow != null) {
               newRow.release();
            }
         }
      }
   }

   /**
    * Sets the width of col columns starting at row (isCustom true selects columns). A width of 0
    * instead sets their user flag through updateCellFlag, which the listener hears of as hidden
    * columns. checkRowCount only requires col > 0.
    */
   public void setNumericValue(int row, int col, double value, Constants.TriState triState) {
      boolean saved = this.setProtectionCheck(true);
      if (this.checkRowCount(row, col, true, value)) {
         if (value == 0.0) {
            this.updateCellFlag(row, col, true, true, false);
         } else {
            this.updateCellValue(row, col, true, value, false, triState);
         }
      }

      this.setProtectionCheck(saved);
   }

   public void setFormattedValue(
      int col, int row, double value, ValueTypes.CellType cellType, ValueTypes.DataType dataType
   ) {
      boolean saved = this.setProtectionCheck(true);
      this.setCellFormatted(col, row, value, cellType, dataType, false);
      this.setProtectionCheck(saved);
   }

   /**
    * getOrCreateCell takes the position in the row first. The listener hears of the new value
    * unless useText is set, and the reference from getOrCreateCell is released at the end.
    */
   public void setCellFormatted(
      int col, int row, double value, ValueTypes.CellType cellType, ValueTypes.DataType format, boolean useText
   ) {
      FormulaCell3 cell = this.getOrCreateCell(col, row, new BoolHolder(false));
      cell.setNumber(value, cellType, format);
      if (!useText) {
         this.setValue(col, row, cell);
      }

      this.refresh();
      this.refreshIfNeeded();
      if (cell != null) {
         cell.release();
      }
   }

   /**
    * setCellWithStyle hands the edit to applyFormatToRow, which formats whole columns: row columns
    * starting at col.
    */
   public void setCellStyle(int col, int row, int style) {
      boolean saved = this.setProtectionCheck(true);
      if (this.canFormatCell(col, row)) {
         CellEdit record = new BorderLineEdit(BorderLineEdit.TOP, false, style);
         this.setCellWithStyle(col, row, record);
         if (record != null) {
            record.release();
         }
      }

      this.setProtectionCheck(saved);
   }

   public void clearRange(int col1, int row1, int col2, int row2) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isSelectionChanged(col1, row1, col2, row2)) {
         this.validatePrintArea();
         this.clearRangeOptional(col1, row1, col2, row2, false);
      }

      this.setProtectionCheck(saved);
   }

   /**
    * The edit is flagged as a range edit. setRangeWithCopy applies it to the block and a copy to
    * the block one row higher.
    */
   public void setRangeStyle(int col1, int row1, int col2, int row2, int style) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isValidRange(col1, row1, col2, row2)) {
         CellEdit record = new BorderLineEdit(BorderLineEdit.TOP, true, style);
         this.setRangeWithCopy(col1, row1, col2, row2, record);
         if (record != null) {
            record.release();
         }
      }

      this.setProtectionCheck(saved);
   }

   /**
    * Copies within this sheet only when the block has a size and actually moves. applyEdit moves
    * the copy's references by the offset, and merged regions follow.
    */
   public void copyCells(int srcCol, int srcRow, int dstCol, int dstRow, int width, int height, boolean rowStyle) {
      boolean saved = this.setProtectionCheck(true);
      if ((srcCol != dstCol || srcRow != dstRow) && width > 0 && height > 0) {
         copyCells(Functions.StructureType._st_copy_cells, this, srcCol, srcRow, dstCol, dstRow, width, height, rowStyle);
         this.refresh();
         this.refreshIfNeeded();
      }

      this.setProtectionCheck(saved);
   }

   public void notifyRangeChanged(int row1, int col1, int row2, int col2, MutableString s) {
      if (this.printer != null && this.printer.silent) {
      }
   }

   public void applyRangeOperation(int row1, int col1, int row2, int col2, Functions.CellChangeType op) {
      if (this.printer != null && this.printer.silent) {
      }
   }

   /**
    * Clears each cell of the inclusive block and compacts the rows once at the end. silent
    * suppresses both the per-cell listener calls (through clearCell's with_styles) and the final
    * onRangeChanged.
    */
   public void applyCellStyleToRange(int col1, int row1, int col2, int row2, Functions.CellChangeType op, boolean silent) {
      for (int row = row1; row <= row2; row++) {
         for (int col = col1; col <= col2; col++) {
            this.clearCell(col, row, op, silent);
         }
      }

      this.compactRows();
      this.refresh();
      this.refreshIfNeeded();
      if (!silent && this.changeListener != null) {
         this.changeListener.onRangeChanged(col1, row1, col2, row2);
      }
   }

   /**
    * Applies record to the block, then a copy to the block one row higher: for rows 3 to 5 the
    * copy covers rows 2 to 4. When row1 is 0 the copy also starts at row 0, and when row2 is 0 no
    * copy is made.
    */
   public void setRangeWithCopy(int col1, int row1, int col2, int row2, CellEdit record) {
      this.forEachCellInRange(col1, row1, col2, row2, (RecordModifier) record);
      if (row2 > 0) {
         CellEdit offsetRecord = record.copy();
         this.forEachCellInRange(col1, row1 > 0 ? row1 - 1 : row1, col2, row2 - 1, (RecordModifier) offsetRecord);
         if (offsetRecord != null) {
            offsetRecord.release();
         }
      }
   }

   /**
    * Inclusive in both directions. applyCellOperation creates any missing cell, so every position
    * in the block ends up with a cell.
    */
   public void forEachCellInRange(int col1, int row1, int col2, int row2, RecordModifier record) {
      while (row1 <= row2) {
         for (int col = col1; col <= col2; col++) {
            this.applyCellOperation(col, row1, record);
         }

         row1++;
      }
   }

   /**
    * Contents and formatting of every cell of the inclusive range are cleared; rows left empty
    * are compacted once at the end.
    */
   public void clearCellRange(int col1, int row1, int col2, int row2) {
      for (int row = row1; row <= row2; row++) {
         for (int col = col1; col <= col2; col++) {
            this.clearCell(col, row, FunctionEnums.CellChangeType._cct_clear_formatting, false);
         }
      }

      this.compactRows();
   }

   public void notifyCellRangeCleared(int col1, int row1, int col2, int row2) {
      if (this.changeListener != null) {
         this.changeListener.onRangeChanged(col1, row1, col2, row2);
      }
   }

   public void clearRangeOptional(int col1, int row1, int col2, int row2, boolean silent) {
      this.clearCellRange(col1, row1, col2, row2);
      if (!silent) {
         this.notifyCellRangeCleared(col1, row1, col2, row2);
      }

      this.refresh();
   }

   /**
    * Writes text into one cell when the edit check allows it. The type and data type are left for
    * setContentAt to infer.
    */
   public void setCellContent(int col, int row, MutableString formula, ErrorState state) {
      boolean saved = this.setProtectionCheck(true);
      if (this.canEditCell(col, row)) {
         this.releaseGridHandle();
         this.setCellContentDetailed(col, row, formula, state, ValueTypes.CellType._ct_invalid, ValueTypes.DataType._dt_general, false);
      }

      this.setProtectionCheck(saved);
   }

   public void setCellContentDetailed(
      int col,
      int row,
      MutableString formula,
      ErrorState err,
      ValueTypes.CellType cellType,
      ValueTypes.DataType dataType,
      boolean isTransient
   ) {
      // Splitting shared formulas first lets the other cells of a shared range keep their formula
      // when this cell is overwritten.
      if (!isTransient) {
         this.unshareFormulas(col, row);
      }

      // (the first commit's writeCellContent) A write that isn't transient is handed on to the
      // file's cursor, as setCellFormatted does.
      FormulaCell3 cell = this.setContentAt(col, row, formula, err, cellType, dataType);
      if (!isTransient) {
         this.setValue(col, row, cell);
      }
      this.refresh();
      this.refreshIfNeeded();
   }

   /**
    * Spans of the merged region anchored exactly at (col, row): colSpan goes into spanX and
    * rowSpan into spanY, both 0 when there is no such region. If several regions share the anchor,
    * the last one wins. Either output may be null.
    */
   public void getCellSpanInfo(int col, int row, ByteBuf spanX, ByteBuf spanY) {
      int n = ArchiveCodec.countItems(this.mergedRanges);
      int rowSpan = 0;
      int colSpan = 0;

      for (int i = 0; i < n; i++) {
         MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
         if (span.leftCol == col && span.topRow == row) {
            colSpan = span.colSpan;
            rowSpan = span.rowSpan;
         }
      }

      if (spanX != null) {
         spanX.set(colSpan);
      }

      if (spanY != null) {
         spanY.set(rowSpan);
      }
   }

   /**
    * One-cell form of applyCellStyleToRange, with rowStyle acting as the silent flag.
    */
   public void applyCellStyle(int col, int row, Functions.CellChangeType op, boolean rowStyle) {
      this.clearCell(col, row, op, rowStyle);
      this.refresh();
      this.refreshIfNeeded();
      if (!rowStyle && this.changeListener != null) {
         this.changeListener.onRangeChanged(col, row, col, row);
      }
   }

   /**
    * Places cell at position col of row row, creating the row if needed; a null cell empties the
    * slot. The row count is marked stale and dirtyColumn grows to cover col.
    */
   public void setCell(int col, int row, FormulaCell3 cell) {
      CellAccessor r = this.getOrCreateRow(row);
      r.addCell(cell, col);
      if (cell != null) {
         cell.setContext(new EvalContext(this, col, row));
      }

      this.cachedRowCount = Integer.MAX_VALUE;
      this.dirtyColumn = MathUtil.max(this.dirtyColumn, col + 1);
      if (r != null) {
         r.release();
      }
   }

   /**
    * The record and then a copy of it are both applied through applyFormatToRow, as applyFormat
    * does.
    */
   public void setCellWithStyle(int col, int row, CellEdit record) {
      this.applyFormatToRow(col, row, (RecordModifier) record);
      CellEdit offsetRecord = record.copy();
      this.applyFormatToRow(col, row, (RecordModifier) offsetRecord);
      if (offsetRecord != null) {
         offsetRecord.release();
      }
   }

   /**
    * Runs one edit on one cell. The cell is created if needed, a fresh CellFormat2 copy of the
    * effective format is changed by the edit, and the cell takes it over. Both temporary
    * references are released, and printer is told after each cell.
    */
   public void applyCellOperation(int col, int row, RecordModifier record) {
      FormulaCell3 cell = this.getOrCreateCell(col, row, new BoolHolder(false));
      CellFormat2 fmt = new CellFormat2(this.getEffectiveFormat(col, row));
      record.applyInContext(cell, fmt);
      cell.applyStyle(fmt);
      this.refresh();
      if (fmt != null) {
         fmt.release();
      }

      if (cell != null) {
         cell.release();
      }
   }

   /**
    * cellNotRow true reports column widths; false reports row heights.
    */
   public void notifyCellValue(int row, int col, boolean cellNotRow, double height, Constants.TriState triState) {
      if (this.changeListener != null) {
         if (cellNotRow) {
            this.changeListener.setColumnWidths(row, col, height, triState);
         } else {
            this.changeListener.setRowHeights(row, col, height, triState);
         }
      }
   }

   /**
    * Sets the size of count columns (isCustom true) or rows from index, tells the listener unless
    * skipNotify is set, then refreshes.
    */
   public void updateCellValue(int index, int count, boolean isCustom, double newWidth, boolean skipNotify, Constants.TriState triState) {
      this.applyScaleRows(index, count, isCustom, newWidth, triState);
      if (!skipNotify) {
         this.notifyCellValue(index, count, isCustom, newWidth, triState);
      }

      this.refresh();
   }

   /**
    * cellNotRow true reports hidden columns; false reports hidden rows.
    */
   public void notifyCellFlag(int row, int col, boolean cellNotRow, boolean isVisible) {
      if (this.changeListener != null) {
         if (cellNotRow) {
            this.changeListener.setColumnsHidden(row, col, isVisible);
         } else {
            this.changeListener.setRowsHidden(row, col, isVisible);
         }
      }
   }

   /**
    * Hidden-flag counterpart of updateCellValue; part suppresses the listener call.
    */
   public void updateCellFlag(int index, int count, boolean isCustom, boolean isHidden, boolean part) {
      this.setRowsHidden(index, count, isCustom, isHidden);
      if (!part) {
         this.notifyCellFlag(index, count, isCustom, isHidden);
      }

      this.refresh();
   }

   public void getSpanAt(
      int col, int row, boolean matchAnchor, BoolHolder outMerged, ByteBuf outColSpan, ByteBuf outRowSpan, ByteBuf outAnchorCol, ByteBuf outAnchorRow
   ) {
      this.resolveMergedCell(col, row, matchAnchor, outMerged, outColSpan, outRowSpan, outAnchorCol, outAnchorRow);
   }

   /**
    * Finds whether (col, row) lies inside a merged region and where its anchor is. With
    * matchAnchor the answer is cached in the cell: -1 means not yet computed and -2 means no
    * region. Spans are reported through getCellSpanInfo only when the cell is not found inside
    * another region, or when outMerged is null.
    */
   public void resolveMergedCell(
      int col, int row, boolean matchAnchor, BoolHolder outMerged, ByteBuf outColSpan, ByteBuf outRowSpan, ByteBuf outAnchorCol, ByteBuf outAnchorRow
   ) {
      if (outMerged != null) {
         outMerged.set(false);
      }

      if (outAnchorCol != null) {
         outAnchorCol.set(0);
      }

      if (outAnchorRow != null) {
         outAnchorRow.set(0);
      }

      if (matchAnchor) {
         FormulaCell3 fact = this.getCell2(col, row);
         int cc = fact == null ? -1 : fact.cacheRow;
         int rc = fact == null ? -1 : fact.cacheCol;
         if (cc == -1 || rc == -1) {
            int n = ArchiveCodec.countItems(this.mergedRanges);

            for (int i = 0; i < n; i++) {
               MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
               // Spans count further columns and rows, so the bounds are inclusive. A region at
               // column 1, row 2 with colSpan 2 and rowSpan 1 contains (3, 3), whose anchor is
               // then (1, 2). The anchor cell itself is excluded.
               if (span.leftCol <= col
                  && span.leftCol + span.colSpan >= col
                  && span.topRow <= row
                  && span.topRow + span.rowSpan >= row
                  && (span.leftCol != col || span.topRow != row)) {
                  cc = span.topRow;
                  rc = span.leftCol;
                  break;
               }
            }

            // -2 caches that the cell lies in no merged region
            if (cc == -1 || rc == -1) {
               cc = -2;
               rc = -2;
            }
         }

         if (cc != -2 && rc != -2) {
            if (outMerged != null) {
               outMerged.set(true);
            }

            if (outAnchorCol != null) {
               outAnchorCol.set(rc);
            }

            if (outAnchorRow != null) {
               outAnchorRow.set(cc);
            }
         }

         // A missing cell cannot hold the cache, so every call for it searches again.
         if (fact != null) {
            fact.cacheRow = cc;
            fact.cacheCol = rc;
         }
      }

      if (outMerged == null || !outMerged.get()) {
         this.getCellSpanInfo(col, row, outColSpan, outRowSpan);
      }
   }

   /**
    * isColumn selects either the column info (its width, marked as set) or the row (its height).
    * The custom or locked flag changes only when triState is not _invalid_bool.
    */
   public void setRowValue(int row, boolean isColumn, double newHeight, Constants.TriState triState) {
      if (isColumn) {
         ChartLinkState e = this.getOrCreateRow2(row);
         e.setValue(newHeight);
         e.setSizeSet(true);
         if (triState != Constants.TriState._invalid_bool) {
            e.setCustom(triState == Constants.TriState._true);
         }

         if (e != null) {
            e.release();
         }
      } else {
         CellAccessor r = this.getOrCreateRow(row);
         r.setValue(newHeight);
         if (triState != Constants.TriState._invalid_bool) {
            r.setLocked(triState == Constants.TriState._true);
         }

         if (r != null) {
            r.release();
         }
      }
   }

   /** Sets one row's height (autofit); the custom flag is left as it is. */
   public void setRowHeight(int row, double height) {
      this.setRowValue(row, false, height, Constants.TriState._invalid_bool);
   }

   /** Sets one column's width (autofit); the custom flag is left as it is. */
   public void setColumnWidth(int col, double width) {
      this.setRowValue(col, true, width, Constants.TriState._invalid_bool);
   }

   /**
    * isColumn selects either the column info's user flag or the row's hidden flag.
    */
   public void setRowFlag(int row, boolean isColumn, boolean user) {
      if (isColumn) {
         ChartLinkState e = this.getOrCreateRow2(row);
         e.setUserFlag(user);
         if (e != null) {
            e.release();
         }
      } else {
         CellAccessor r = this.getOrCreateRow(row);
         r.setHidden(user);
         if (r != null) {
            r.release();
         }
      }
   }

   /**
    * Resolves pending style indexes through refOldIndex: a column info's getColIndex, a row's
    * getCol and a cell's getColumnIndex each name an entry whose int value becomes the resolved
    * index. Column infos and rows have their pending index reset to -1; cells only receive the
    * resolved one. The listener hears of each resolved style.
    */
   public void refreshReferences(ArrayValue refOldIndex) {
      int n = ArchiveCodec.countItems(this.columnInfos);

      for (int i = 0; i < n; i++) {
         ChartLinkState column = (ChartLinkState)ArchiveCodec.itemAt2(this.columnInfos, i);
         if (column != null) {
            int index = column.getColIndex();
            if (index != -1) {
               int refIndex = ((com.valroro.text.IntValue)ArchiveCodec.itemAt2(refOldIndex, index)).intValue();
               column.setRowIndex(refIndex);
               column.setColIndex(-1);
               this.notifyRowsInserted(i, refIndex);
            }
         }
      }

      n = ArchiveCodec.countItems(this.rows);

      for (int ix = 0; ix < n; ix++) {
         CellAccessor r = (CellAccessor)ArchiveCodec.itemAt2(this.rows, ix);
         if (r != null) {
            int col = r.getCol();
            if (col != -1) {
               int refCol = ((com.valroro.text.IntValue)ArchiveCodec.itemAt2(refOldIndex, col)).intValue();
               r.setRow(refCol);
               r.setCol(-1);
               this.notifyRowsDeleted(ix, refCol);
            }

            NodeList table = r.handle;
            int cs = ArchiveCodec.countItems(table);

            for (int j = 0; j < cs; j++) {
               FormulaCell3 cell = (FormulaCell3)ArchiveCodec.itemAt2(table, j);
               if (cell != null) {
                  int k = cell.getColumnIndex();
                  if (k != -1) {
                     int refk = ((com.valroro.text.IntValue)ArchiveCodec.itemAt2(refOldIndex, k)).intValue();
                     cell.setRowIndex(refk);
                     this.notifyListener(j, ix, refk);
                  }
               }
            }
         }
      }
   }

   /**
    * Collects, once each, every pending style index that refreshReferences later resolves, walking
    * column infos, rows and cells in the same order. indexOfNumber keeps duplicates out.
    */
   public void refreshReferencesIn(NodeList refIndexTranslateList) {
      int n = ArchiveCodec.countItems(this.columnInfos);

      for (int i = 0; i < n; i++) {
         ChartLinkState column = (ChartLinkState)ArchiveCodec.itemAt2(this.columnInfos, i);
         if (column != null) {
            int index = column.getColIndex();
            if (index != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, index) == -1) {
               IndexTable ref = IndexTable.instance().lookup(index);
               ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
            }
         }
      }

      n = ArchiveCodec.countItems(this.rows);

      for (int ix = 0; ix < n; ix++) {
         CellAccessor r = (CellAccessor)ArchiveCodec.itemAt2(this.rows, ix);
         if (r != null) {
            int col = r.getCol();
            if (col != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, col) == -1) {
               IndexTable ref = IndexTable.instance().lookup(col);
               ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
            }

            NodeList table = r.handle;
            int cs = ArchiveCodec.countItems(table);

            for (int j = 0; j < cs; j++) {
               FormulaCell3 cell = (FormulaCell3)ArchiveCodec.itemAt2(table, j);
               if (cell != null) {
                  int k = cell.getColumnIndex();
                  if (k != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, k) == -1) {
                     IndexTable ref = IndexTable.instance().lookup(k);
                     ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
                  }
               }
            }
         }
      }
   }

   /** Tells the workbook that a sheet-level change follows, as SheetHandle.insertStyle does before it adds a sheet. */
   public void prepareUpdate() {
      if (this.printer != null) {
         this.printer.onUpdating();
      }
   }

   /**
    * Renames the sheet to a non-blank name. The workbook is told first, then the name is stored
    * and passed to the listener.
    */
   public void updateFormulaString(MutableString formulaString) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isNotBlank(formulaString)) {
         this.prepareUpdate();
         this.replaceData(formulaString);
      }

      this.setProtectionCheck(saved);
   }

   /**
    * activeRow goes to outCol and activeCol to outRow; either output may be null.
    */
   public void getDimensions(ByteBuf outCol, ByteBuf outRow) {
      if (outCol != null) {
         outCol.set(this.activeRow);
      }

      if (outRow != null) {
         outRow.set(this.activeCol);
      }
   }

   public void setView(ColorValue value) {
      // Passing the current object is ignored, since releasing it first would lose it. Otherwise a
      // copy of value, or null, replaces it.
      if (value != this.format) {
         if (this.format != null) {
            this.format.release();
            this.format = null;
         }

         this.format = (ColorValue) (value != null ? value.copy() : null);
      }
   }

   public void setChangeListener(Cursor2 listener) {
      this.changeListener = listener;
   }

   /**
    * Brings merged regions along after a block copy. Regions anchored inside the destination are
    * removed first. Then each region anchored inside the source block, as the bounds report it, is
    * added again, moved by the bounds' offsets, and reported to the listener. n is taken after the
    * removal, so the appended regions are not visited again.
    */
   public void shiftCells(CellBounds selection) {
      int top = selection.computeLeft();
      int bottom = selection.computeTop();
      int left = selection.computeRight();
      int right = selection.computeBottom();
      int rowOffset = selection.getOffsetX();
      int colOffset = selection.getOffsetY();
      this.removeMergedRegionsInRange(top + rowOffset, left + colOffset, bottom + rowOffset, right + colOffset);
      int n = ArchiveCodec.countItems(this.mergedRanges);

      for (int i = 0; i < n; i++) {
         MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
         int sc = span.topRow;
         int sr = span.leftCol;
         if (top <= sc && sc <= bottom && left <= sr && sr <= right) {
            MergedRegion newSpan = new MergedRegion(sr + colOffset, sc + rowOffset, span.colSpan, span.rowSpan);
            ArchiveCodec.appendItem(this.mergedRanges, newSpan, false);
            this.registerMergedRegion(sr + colOffset, sc + rowOffset, span.colSpan, span.rowSpan);
         }
      }
   }

   public void setVisibility(ValueTypes.SheetVisibility vis) {
      this.visibility = vis;
   }

   public void addAnchor(DrawingAnchor item) {
      ArchiveCodec.appendItem(this.anchors, item, false);
   }

   public void addTable(FormulaResult drawing) {
      ArchiveCodec.appendItem(this.tables, drawing, false);
   }


  /**
   * Copies a block from sourceSheet to (offsetCol, offsetRow) in two phases. First every source
   * cell is copied into cellMatrix, row by row, with null for missing cells, so an overlapping
   * copy on the same sheet never reads a cell it has already overwritten. The destination is then
   * written in the same order, and a null entry empties the destination cell.
   */
  public void copyCells(
    final StructureType _st, SheetModel sourceSheet, 
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount,
    final boolean option)
  {
    NodeList cellMatrix = ArchiveCodec.getDefaultState();
    final int rows = topRow + rowCount;
    for (int row = topRow; row < rows; row++)
    {
      final int cols = leftCol + colCount;
      for (int col = leftCol; col < cols; col++)
      {
        final FormulaCell3 cell = sourceSheet.getCell2(col, row);
        FormulaCell3 formulaCell = null;
        if ( cell != null )
        {
          formulaCell = new FormulaCell3(this, cell, option);
        }
        
        ArchiveCodec.appendItem(cellMatrix, formulaCell, true);
        if ( formulaCell != null )
        {
          formulaCell.release();
        }
      }
    }

    // The bounds describe the destination block and the column and row offsets from source to
    // destination. applyEdit uses them to move each copied cell's references, and shiftCells uses
    // them to move merged regions.
    CellBounds cellBounds = new CellBounds();
    cellBounds.setFlagged(false);
    cellBounds.setStatus(_st);
    cellBounds.setTop(offsetRow);
    cellBounds.setBottom(offsetRow + rowCount - 1);
    cellBounds.setLeft(offsetCol);
    cellBounds.setRight(offsetCol + colCount - 1);
    cellBounds.setOffsetX(offsetCol - leftCol);
    cellBounds.setOffsetY(offsetRow - topRow);
    cellBounds.setStartLine(sourceSheet);
    cellBounds.setEndLine(this);
    int idx = 0;
    
    final int endRow = offsetRow + rowCount;
    for (int row = offsetRow; row < endRow; row++)
    {
      final int endColumn = offsetCol + colCount;
      for (int col = offsetCol; col < endColumn; col++)
      {
        FormulaCell3 cell = (FormulaCell3) ArchiveCodec.itemAt(cellMatrix, idx++);
        
        setCell(col, row, cell);
        if ( cell != null )
        {
          cell.applyEdit(cellBounds);
        }
        // The listener hears of each destination cell, empty or not.
        setValue(col, row, cell);
      }
    }

    shiftCells(cellBounds);
    if ( cellBounds != null )
    {
      cellBounds.release();
    }
    ArchiveCodec.releaseChildren(cellMatrix);
    if ( cellMatrix != null )
    {
      cellMatrix.release();
    }
  }

  /**
   * Relocates every cell of the used rows to sheet.
   */
  public void updateCellRefs(SheetModel sheet)
  {
    final int rowCount = getUsedRowCount();
    for (int row = 0; row < rowCount; row++)
    {
      final CellAccessor ranges = getRow(row);
      final int cellCount = ranges != null ? ranges.getCellCount() : 0;
      for (int idx = 0; idx < cellCount; idx++)
      {
        final FormulaCell3 cell = ranges.getCell(idx);
        if ( cell != null )
        {
          cell.relocate(sheet);
        }
      }
    }
  }

  /**
   * Moves rows rowFrom to rowFrom + rowCount - 1 of sheetFrom (this sheet when null) to rowTo, as
   * wide as the widest of those rows. When those rows hold no cells, nothing moves. The
   * seven-argument copyCells clears the source cells as it goes.
   */
  public void copyRowBlock(
    SheetModel sheetFrom, int rowFrom, int rowTo,
    final int rowCount)
  {
    if ( sheetFrom == null )
    {
      sheetFrom = this;
    }

    int maxColumns = 0;
    final int endRow = MathUtil.min(sheetFrom.getUsedRowCount(), (rowFrom + rowCount));
    for (int row = rowFrom; row < endRow; row++)
    {
      final CellAccessor ranges = sheetFrom.getRow(row);
      maxColumns = MathUtil.max(maxColumns, ranges != null ? ranges.getCellCount() : 0);
    }

    if ( maxColumns > 0 )
    {
      copyCells(sheetFrom, 0, rowFrom, 0, rowTo, maxColumns, rowCount);
    }
    
    refresh();
    refreshIfNeeded();
  }

  /**
   * Moves a colCount by rowCount block from (leftCol, topRow) to (offsetCol, offsetRow); sheet
   * defaults to this sheet.
   */
  public void copyCellBlock(
    SheetModel sheet,
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount)
  {
    if ( sheet == null )
    {
      sheet = this;
    }
    copyCells(
      sheet, leftCol, topRow, offsetCol,
      offsetRow, colCount, rowCount);
    refresh();
    refreshIfNeeded();
  }

  /**
   * Copies a block without clearing the source. A same-sheet copy onto its own position, or a
   * block without size, is skipped, but printer is still refreshed.
   */
  public void pasteCellBlock(
    SheetModel sheet,
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount,
    final boolean option)
  {
    boolean protection = setProtectionCheck(true);
    
    if ( sheet == null )
    {
      sheet = this;
    }
    
    if ( leftCol != offsetCol || topRow != offsetRow || sheet != this )
    {
      if ( colCount > 0 && rowCount > 0 )
      {
        copyCells(
          StructureType._st_copy_cells, sheet, leftCol, topRow,
          offsetCol, offsetRow, colCount, rowCount, option);
      }
    }
    
    refresh();
    refreshIfNeeded();
    setProtectionCheck(protection);
  }

  /**
   * Copies rows with _st_copy_rows across the full getMaxColumn width of the source sheet. A
   * same-sheet copy onto the same rows does nothing.
   */
  public void pasteRows(
    SheetModel sheet, int rowFrom, int rowTo,
    final int rowCount, final boolean option)
  {
    if ( sheet == null )
    {
      sheet = this;
    }

    final int numCols = sheet.getMaxColumn();
    if ( numCols > 0 )
    {
      if ( rowTo != rowFrom || sheet != this )
      {
        if ( rowCount > 0 )
        {
          int maxColumns = 0;
          {
            // Only rows of the source sheet below getUsedRowCount are measured. The copy runs only if
            // one of them holds a cell.
            final int endRow = MathUtil.min(sheet.getUsedRowCount(), (rowFrom + rowCount));
            for (int row = rowFrom; row < endRow; row++)
            {
              final CellAccessor ranges = sheet.getRow(row);
              maxColumns = MathUtil.max(maxColumns, ranges != null ? ranges.getCellCount() : 0);
            }
          }

          if ( maxColumns > 0 )
          {
            copyCells(
              StructureType._st_copy_rows, sheet, 
              0, rowFrom, 
              0, rowTo, numCols, rowCount,
              option);
          }
          refresh();
          refreshIfNeeded();
        }
      }
    }
  }

  /**
   * Parses the odd, even and first-page headers and footers and stores them together with the four
   * layout flags. A null info leaves the stored parts unchanged.
   */
  public void setHeaderFooter(final SheetHeaderInfo cellBorders)
  {
    if ( cellBorders != null )
    {
      final ResourceTriple style1 = HeaderFooterParser.parseHeaderFooter(cellBorders.getOddHeader(), this);
      final ResourceTriple style2 = HeaderFooterParser.parseHeaderFooter(cellBorders.getOddFooter(), this);
      final ResourceTriple style3 = HeaderFooterParser.parseHeaderFooter(cellBorders.getEvenHeader(), this);
      final ResourceTriple style4 = HeaderFooterParser.parseHeaderFooter(cellBorders.getEvenFooter(), this);
      final ResourceTriple style5 = HeaderFooterParser.parseHeaderFooter(cellBorders.getFirstHeader(), this);
      final ResourceTriple style6 = HeaderFooterParser.parseHeaderFooter(cellBorders.getFirstFooter(), this);

      this.cache =
        new CellStyleRefs(
          cellBorders.isDifferentFirst(), cellBorders.isDifferentOddEven(),
          cellBorders.isScaleWithDoc(), cellBorders.isAlignWithMargins(),
          style1, style2,
          style3, style4,
          style5, style6);
    }
  }

  /**
   * The setRange methods from here on raise the protection check, apply one modifier through
   * setRangeRule, and restore the earlier setting. This one sets the font size.
   */
  public void setRangeNumber(
    final CellExtent cellExtent,
    final double number)
  {
    boolean protection = setProtectionCheck(true);
    setDoubleAt(cellExtent, number);
    setProtectionCheck(protection);
  }

  public void setRangeColor(
    final CellExtent cellExtent,
    final int color)
  {
    boolean protection = setProtectionCheck(true);
    // The colour is converted with toPlatformOrderInverse before it is stored as the fill colour;
    // the colour readers convert stored values with toPlatformOrder.
    setIntAt(cellExtent, ColorMath.toPlatformOrderInverse(color));
    setProtectionCheck(protection);
  }

  public void setRangeText(
    final CellExtent cellExtent,
    final MutableString property)
  {
    boolean protection = setProtectionCheck(true);
    setTextAt(cellExtent, property);
    setProtectionCheck(protection);
  }

  /**
   * Builds a time format text from the pattern and stores it as the date-time format.
   */
  public void setRangeFormatKind(
    final CellExtent cellExtent,
    final DefaultTimePattern timePattern)
  {
    boolean protection = setProtectionCheck(true);
    setStringAt(cellExtent, timePattern);
    setProtectionCheck(protection);
  }

  public void setRangeFormatStyle(
    final CellExtent cellExtent,
    final CurrencyType currencyType)
  {
    boolean protection = setProtectionCheck(true);
    setFontAt(cellExtent, currencyType);
    setProtectionCheck(protection);
  }

  public void setRangeFormatType(
    final CellExtent cellExtent,
    final DefaultDatePattern datePattern)
  {
    boolean protection = setProtectionCheck(true);
    setValueAt(cellExtent, datePattern);
    setProtectionCheck(protection);
  }

  public void setRangeFormatTypeAndKind(
    final CellExtent cellExtent,
    final DefaultDatePattern datePattern,
    final DefaultTimePattern timePattern)
  {
    boolean protection = setProtectionCheck(true);
    setValueWithStyleAt(
      cellExtent, datePattern, timePattern);
    setProtectionCheck(protection);
  }

  /**
   * Applies a DataTypeModifier.
   */
  public void setRangeBorder(
    final CellExtent cellExtent,
    final DataType dataType)
  {
    boolean protection = setProtectionCheck(true);
    setDataTypeAt(cellExtent, dataType);
    setProtectionCheck(protection);
  }

  /**
   * Applies a NegativeStyleModifier.
   */
  public void setRangeFill(
    final CellExtent cellExtent,
    final NegativeStyle negativeStyle)
  {
    boolean protection = setProtectionCheck(true);
    setAlignmentAt(cellExtent, negativeStyle);
    setProtectionCheck(protection);
  }

  /**
   * Applies an UnderlineModifier.
   */
  public void setRangeUnderline(
    final CellExtent cellExtent,
    final UnderlineType underline)
  {
    boolean protection = setProtectionCheck(true);
    setBorderAt(cellExtent, underline);
    setProtectionCheck(protection);
  }

  /**
   * Applies a HorizontalAlignModifier.
   */
  public void setRangeCellMode(
    final CellExtent cellExtent,
    final HorizAlignKind horizAlignKind)
  {
    boolean protection = setProtectionCheck(true);
    setFillAt(cellExtent, horizAlignKind);
    setProtectionCheck(protection);
  }

  /**
   * Applies a VerticalAlignModifier.
   */
  public void setRangeWrap(
    final CellExtent cellExtent,
    final VertAlignKind vertAlignKind)
  {
    boolean protection = setProtectionCheck(true);
    setNumberFormatAt(cellExtent, vertAlignKind);
    setProtectionCheck(protection);
  }

  /**
   * Routes one modifier by the extent's shape. Whole columns go through applyFormatToRow (column
   * styles plus their cells), whole rows through applyToRange, and a plain block is handled cell
   * by cell. The caller keeps ownership of variant.
   */
  public void setRangeRule(
    final CellExtent cellExtent,
    final RecordModifier variant)
  {
    // a range made of whole columns and whole rows at once is skipped
    if ( !cellExtent.sizedByCells || !cellExtent.wholeRows )
    {
      if ( cellExtent.sizedByCells )
      {
        applyFormatToRow(
          cellExtent.left,
          cellExtent.width, variant);
      }
      else if ( cellExtent.wholeRows )
      {
        applyToRange(
          cellExtent.top, cellExtent.height,
          variant);
      }
      else
      {
        forEachCellInRange(
          cellExtent.left, cellExtent.top,
          cellExtent.getRight(), cellExtent.getBottom(), variant);
      }
    }
  }

  public void setRangeFlag(
    final CellExtent cellExtent,
    final boolean value)
  {
    boolean protection = setProtectionCheck(true);
    setBooleanAt(cellExtent, value);
    setProtectionCheck(protection);
  }

  /**
   * Replaces the selection set. The listener then gets columnLayout, which after setHistory is the
   * new set, or the cleared old one when selectionSet is null.
   */
  public void setSelection(
    final SelectionSet selectionSet)
  {
    setHistory(selectionSet);
    if ( changeListener != null )
    {
      changeListener.setSelection(columnLayout);
    }
  }

  public void onTabChanged(
    final boolean flag, final int row, final int col)
  {
    if ( printer != null && printer.enabled )
    {
    }
  }

  /**
   * Moves the cells of each column in the range so that the rows follow
   * the given order.
   */
  public void copyCellsFromArray(
    final int[] order, final int left, 
    final int top, final int right,
    final int bottom)
  {
    // len destination rows, top to bottom. order[idx] is the source row for row top + idx.
    final int len = bottom - top + 1;
    
    CellBounds cellBounds = new CellBounds();
    cellBounds.setFlagged(false);
    cellBounds.setStatus(StructureType._st_copy_cells);
    cellBounds.setTop(top);
    cellBounds.setBottom(bottom);
    cellBounds.setLeft(left);
    cellBounds.setRight(right);
    cellBounds.setOffsetX(0);
    cellBounds.setStartLine(this);
    cellBounds.setEndLine(this);
    final int endCol = right + 1;
    // Per column, the cells are gathered in their new order before any is written back, so no cell
    // is overwritten before it is read. offsetY moves each cell's references by its distance: with
    // top 2 and order [4, 2, 3], the cell from row 4 moves by -2 and the others by +1.
    for (int col = left; col < endCol; col++)
    {
      NodeList cellMatrix = ArchiveCodec.getDefaultState();
      for (int idx = 0; idx < len; idx++)
      {
        int sourceRow = order[idx];
        FormulaCell3 cell = getCell2(col, sourceRow);
        
        ArchiveCodec.appendItem(cellMatrix, cell, true);
        if ( cell != null)
        {
          cellBounds.setOffsetY((idx + top) - sourceRow);
          
          cell.applyEdit(cellBounds);
        }
      }

      for (int idx = 0; idx < len; idx++)
      {
        FormulaCell3 cell = (FormulaCell3) ArchiveCodec.getItem((ArrayValue) cellMatrix, idx);

        setCell(col, (idx + top), cell);
      }
      
      ArchiveCodec.releaseChildren(cellMatrix);
      if ( cellMatrix != null )
      {
        cellMatrix.release();
      }
    }

    if ( cellBounds != null )
    {
      cellBounds.release();
    }
  }

  // Quicksort of row indices between start and end, compared by the sort keys.
  public void quickSortIndices(
    final int[] indices, final int start, final int end,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    if ( end > start )
    {
      // Partitions around indices[start]. idx runs right past entries that compare lower, stop2
      // runs left past entries that compare higher, and out-of-place pairs swap until the runs
      // cross; the pivot then moves to stop2. For rows whose key values are 5, 9 and 1, the first
      // pass swaps 9 and 1 and the pivot lands in the middle, giving 1, 5, 9.
      final int pivot = indices[start];
      int stop2 = end + 1;
      int idx = start;
      for ( ; ; )
      {
        for (idx++; idx < end; )
        {
          int ord = compareAtIndexes(
            indices[idx],
            pivot, sortParams, keyCount,
            sortOption);
          if ( ord < 0 )
          {
            idx++;
            continue;
          }
          break;
        }

        while ( --stop2 > start )
        {
          int ord = compareAtIndexes(
            indices[stop2],
            pivot, sortParams, keyCount,
            sortOption);
          if ( ord > 0 )
          {
            continue;
          }
          break;
        }

        if ( stop2 > idx )
        {
          int swap = indices[idx];
          indices[idx] = indices[stop2];
          indices[stop2] = swap;
        }
        else
        {
          break;
        }
      }

      indices[start] = indices[stop2];
      indices[stop2] = pivot;
      // The guard skips a left part that would end at -1; the recursive call would skip it anyway,
      // since end > start would fail.
      if ( stop2 > 0 )
      {
        quickSortIndices(indices, start, (stop2 - 1), sortParams, keyCount, sortOption);
      }

      quickSortIndices(indices, stop2 + 1, end, sortParams, keyCount, sortOption);
    }
  }

  /**
   * Sorts the first n entries; an n of 0 or less leaves the array alone.
   */
  public void sortIndices(
    final int[] indices, final int n,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    if ( n > 0 )
    {
      quickSortIndices(indices, 0, n - 1, sortParams, keyCount, sortOption);
    }
  }

  /**
   * Sorts the block's rows by one key, the column at left + row.
   */
  public boolean sortByColumn(
    final int left, final int top,
    final int right, final int bottom,
    final int row, final boolean sortOption)
  {
    boolean retval = false;
    
    boolean protection = setProtectionCheck(true);
    int[] sortParams = {(left + row)};
    retval = sortRange(left, top, right, bottom, sortParams, 1, sortOption);
    setProtectionCheck(protection);

    return retval;
  }

  /**
   * True, with the common font name in result, when every cell of the block has the same font
   * name. result must not be null.
   */
  public boolean getRangeFontName(
    final int left, final int top,
    final int right, final int bottom,
    final TextBuilder result)
  {
    boolean retval = false;
    
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_font_name);
    if ( properties != null )
    {
      result.setText(properties.getFontName());
      retval = true;
    }
    return retval;
  }

  /**
   * The common bold flag of the block. holder may be null when only uniformity matters.
   */
  public boolean getRangeBold(
    final int left, final int top,
    final int right, final int bottom,
    final BoolHolder holder)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_bold);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setValue(properties.isBold());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeFontSize(
    final int left, final int top,
    final int right, final int bottom,
    final MutableDouble result)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_font_size);
    if ( properties != null )
    {
      if ( result != null )
      {
        result.setValue(properties.getFontSize());
      }
      return true;
    }
    return false;
  }

  /**
   * Reads the block's common fill foreground colour through hasFillColor and converts it with
   * toPlatformOrder. result is left alone when the block is mixed.
   */
  public boolean getRangeFontColor(
    final int left, final int top,
    final int right, final int bottom,
    final ByteBuf result)
  {
    boolean protection = setProtectionCheck(true);
    ByteBuf byteBuffer = new ByteBuf(-256);
    boolean retval = hasFillColor(left, top, right, bottom, byteBuffer);
    
    if ( retval )
    {
      int color = ColorMath.toPlatformOrder(byteBuffer.getValue());
      if ( result != null)
      {
        result.setValue(color);
      }
    }

    setProtectionCheck(protection);
    return retval;
  }

  /**
   * The common currency code of the block.
   */
  public boolean getRangeCurrencyCode(
    final int left, final int top,
    final int right, final int bottom,
    final CurrencyHolder holder)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_currency_code);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setCode(properties.getCurrencyCode());
      }
      return true;
    }
    return false;
  }

  /**
   * A coordinate of -1 in any corner means no range and gives false. Otherwise the common
   * date-time format is turned into a date pattern.
   */
  public boolean getRangeDateFormat(
    final int left, final int top,
    final int right, final int bottom,
    final DefaultDatePatternHolder holder,
    final boolean formatOption)
  {
    if ( left != -1 && top != -1 && right != -1 && bottom != -1 )
    {
      FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_date_time_format);
      if ( properties != null )
      {
        if ( holder != null )
        {
          holder.setValue(
            ArchiveCodec.detectDatePattern(
              properties.getDateTimeFormat(),
              formatOption));
        }
        return true;
      }
    }
    return false;
  }

  public boolean getRangeTimeFormat(
    final int left, final int top,
    final int right, final int bottom,
    final DefaultTimePatternHolder holder,
    final boolean formatOption)
  {
    if ( left != -1 && top != -1 && right != -1 && bottom != -1 )
    {
      FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_date_time_format);
      if ( properties != null )
      {
        if ( holder != null )
        {
          holder.setValue(
            ArchiveCodec.detectTimePattern(
              properties.getDateTimeFormat(),
              formatOption));
        }
        return true;
      }
    }
    return false;
  }

  /**
   * True when every cell of the normalised block has the same top border, each merged with the
   * bottom border of the cell above; two nulls count as equal. cellHolder then gets a copy of the
   * first signature. The scan stops at the first mismatch.
   */
  public boolean collectRangeCells(
    final int left, final int top,
    final int right, final int bottom,
    final CellHolder cellHolder)
  {
    boolean retval = true;
    
    CellSignature cell = null;
    CellSignature currentCell = null;
    
    final int col0 = MathUtil.max(MathUtil.min(left, right), 0);
    final int col1 = MathUtil.max(left, right);
    int row0 = MathUtil.max(MathUtil.min(top, bottom), 0);
    int row1 = MathUtil.max(top, bottom);

    boolean firstTime = true;
    
    for (; retval && row0 <= row1; row0++)
    {
      for (int col = col0; retval && col <= col1; col++)
      {
        if (firstTime)
        {
          currentCell = getTopBorder(col, row0);
          firstTime = false;
        }
        else
        {
          cell = getTopBorder(col, row0);
          retval = (currentCell != null ? 1 : 0) == (cell != null ? 1 : 0);
          if ( retval && currentCell != null)
          {
            retval = currentCell.sameAs(cell);
          }
        }
      }
    }
    
    if ( retval )
    {
      cellHolder.assignCopy(currentCell);
    }

    return retval;
  }

  /**
   * The common display data type of the block.
   */
  public boolean getRangeDisplayType(
    final int left, final int top,
    final int right, final int bottom,
    final DataTypeHolder kind)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_display_type_);
    if ( properties != null )
    {
      if ( kind != null )
      {
        kind.setValue(properties.getDataType());
      }
      return true;
    }
    return false;
  }

  /** The views' form of getRangeValueKinds. */
  public boolean getCellType(int left, int top, int right, int bottom, com.valroro.o2.model.SheetTypes.CellTypeHolder result, boolean ignoreEmpty)
  {
    ValueTypes.CellTypeHolder holder = new ValueTypes.CellTypeHolder(CellType._ct_empty);
    boolean retval = getRangeValueKinds(left, top, right, bottom, holder, ignoreEmpty);
    if (result != null)
    {
      result.set(holder.getValue());
    }
    return retval;
  }

  /**
   * Reports whether every cell of the block has one value type, and puts that type in result.
   * Missing cells count as empty. With ignoreEmpty they are skipped, so number, empty, number
   * gives true and _ct_number; without it the empty cell ends the scan with false. The corners are
   * normalised but not clamped to 0.
   */
  public boolean getRangeValueKinds(
    final int left, final int top,
    final int right, final int bottom,
    final CellTypeHolder result,
    final boolean ignoreEmpty)
  {
    if (result != null)
    {
      result.setValue(CellType._ct_empty);
    }
    
    boolean firstTime = true;
    boolean retval = true;
    
    FormulaCell3 cell = null;
    ErrorState errorState = new ErrorState();
    
    final int col0 = MathUtil.min(left, right);
    final int col1 = MathUtil.max(left, right);
    int row0 = MathUtil.min(top, bottom);
    int row1 = MathUtil.max(top, bottom);
    NodeList matrix = ArchiveCodec.getDefaultState();
    for (; row0 <= row1 && retval && 
           ( errorState == null || !errorState.hasError() );
         row0++)
    {
      for (int col = col0; col <= col1 && retval && 
             ( errorState == null || !errorState.hasError() );
           col++)
      {
        cell = getCell2(col, row0);
        CellType cellType = cell == null ? CellType._ct_empty : cell.getCellType(matrix);
        if ( errorState == null || !errorState.hasError() )
        {
          if ( cellType != CellType._ct_empty || !ignoreEmpty )
          {
            if ( firstTime )
            {
              if (result != null)
              {
                result.setValue(cellType);
              }
              firstTime = false;
            }
            else if ( result.getValue() != cellType )
            {
              retval = false;
            }
          }
        }
        else 
        {
          // After an error the result becomes _ct_invalid and the inner loop stops; the outer
          // loop's error test then ends the scan.
          if ( result != null )
          {
            result.setValue(CellType._ct_invalid);
          }
          break;
        }
      }
    }
    
    if ( matrix != null )
    {
      matrix.release();
    }
    if ( errorState != null )
    {
      errorState.release();
    }

    return retval;
  }

  /**
   * Reads the common horizontal alignment (_fpt_h_align).
   */
  public boolean getRangeVAlign(
    final int left, final int top,
    final int right, final int bottom,
    final HorizAlignHolder alignHolder)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_h_align);
    if ( properties != null )
    {
      if ( alignHolder != null )
      {
        alignHolder.setValue(properties.getHorizontalAlign());
      }
      return true;
    }
    return false;
  }

  /**
   * Reads the common vertical alignment (_fpt_v_align).
   */
  public boolean getRangeHAlign(
    final int left, final int top,
    final int right, final int bottom,
    final VertAlignHolder alignHolder)
  {
    FormatBase properties = getCommonFormat(left, top, right, bottom, FormatPropertyKind._fpt_v_align);
    if ( properties != null )
    {
      if ( alignHolder != null )
      {
        alignHolder.setValue(properties.getVerticalAlign());
      }
      return true;
    }
    return false;
  }

  /**
   * Sorts the rows top to bottom of the block by the given key columns. order starts as
   * top..bottom and is sorted; then each column's cells are rewritten in that order and the
   * listener gets the same order. An inverted block gives false and changes nothing.
   */
  public boolean sortRange(
    final int left, final int top,
    final int right, final int bottom,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    boolean protection = setProtectionCheck(true);
    boolean retval = false;
    
    if ( left <= right && top <= bottom )
    {
      final int range = bottom - top + 1;
      notifyRangeChanged(
        left, top, (right-left+1), range,
        ByteArrays.create(new MutableString("Sort"), null) );
      final int[] order = new int[range];
      final int endRow = bottom + 1;
      for (int row = top; row < endRow; row++)
      {
        order[row - top] = row;
      }
      
      sortIndices(order, range, sortParams, keyCount, sortOption);
      copyCellsFromArray(
        order, left, top, right, bottom);
      if (changeListener != null)
      {
        changeListener.moveCells(
          order, left, top, right, bottom);
      }
      
      refresh();
      refreshIfNeeded();
      retval = true;
    }
    
    setProtectionCheck(protection);
    return retval;
  }

  /**
   * Single-cell form of getRangeFontName.
   */
  public boolean getFontNameAt(
    final int col, final int row, 
    final TextBuilder result)
  {
    boolean retval = false;
    
    FormatBase properties =
      getCellPair(col, row, FormatPropertyKind._fpt_font_name);
    if ( properties != null )
    {
      result.setText(properties.getFontName());
      retval = true;
    }
    
    return retval;
  }

  /**
   * Tells whether the cell's shown value and/or formula text matches the
   * search text; the holder is told whether the match was in the value.
   * An empty search text counts as a match.
   */
  public boolean matchesCell(
    final int col, final int row,
    final MutableString searchText, final boolean matchCase,
    final SearchType matchMode, final SearchLocation scope,
    final BoolHolder inValue)
  {
    boolean retval = true;
    if ( !ArchiveCodec.isEmpty(searchText) )
    {
      boolean found;
      // Scopes without the value skip the value test. A value match sets inValue true and makes
      // the formula test unnecessary.
      if ( scope != SearchLocation._sl_value && scope != SearchLocation._sl_both )
      {
        found = false;
      }
      else
      {
        MutableString text = getCellValue2(col, row);
        if ( matchText(searchText, text, matchCase, matchMode) )
        {
          if ( inValue != null )
          {
            inValue.setValue(true);
          }
          found = true;
        }
        else
        {
          found = false;
        }
        if ( text != null )
        {
          text.release();
        }
      }

      // The formula text is tried only when the value did not match and the scope includes
      // formulas. A match there sets inValue false.
      if ( !found && (scope == SearchLocation._sl_formula || scope == SearchLocation._sl_both) )
      {
        MutableString text = getTextAt(col, row, false);
        if ( matchText(searchText, text, matchCase, matchMode) )
        {
          if ( inValue != null )
          {
            inValue.setValue(false);
          }
        }
        else
        {
          retval = found;
        }
        if ( text != null )
        {
          text.release();
        }
      }
      else
      {
        retval = found;
      }
    }
    return retval;
  }

  public boolean getFontSizeAt(
    final int col, final int row, 
    final MutableDouble result)
  {
    boolean retval = false;
    
    FormatBase properties =
      getCellPair(col, row, FormatPropertyKind._fpt_font_size);
    if ( properties != null )
    {
      if ( result != null )
      {
        result.setValue(properties.getFontSize());
      }
      retval = true;
    }
    
    return retval;
  }

  /**
   * The fill foreground colour of one cell, converted with toPlatformOrder.
   */
  public boolean getFontColorAt(
    final int left, final int top, 
    final ByteBuf result)
  {
    boolean retval = true;
    boolean protection = setProtectionCheck(true);
    
    ByteBuf byteBuffer = new ByteBuf(-256);
    if ( hasFillColorAt(left, top, byteBuffer) )
    {
      int color = ColorMath.toPlatformOrder(byteBuffer.getValue());
      if ( result != null )
      {
        result.setValue(color);
      }
    }
    else
    {
      retval = false;
    }
    
    setProtectionCheck(protection);
    return retval;
  }

  public boolean getCurrencyCodeAt(
    final int left, final int top, 
    final CurrencyHolder holder)
  {
    boolean retval = false;
    
    FormatBase properties =
      getCellPair(left, top, FormatPropertyKind._fpt_currency_code);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setCode(properties.getCurrencyCode());
      }
      retval = true;
    }
    
    return retval;
  }

// Cell-range operations of the sheet: reading and writing formats, searching,
// shifting merged ranges and checking whether an action is allowed.
    protected SheetSettings settings = null;

    /**
     * The date pattern of one cell's date-time format; an i of -1 gives false.
     */
    public boolean readFormattedText(int i, int i2, Constants.DefaultDatePatternHolder holder, boolean formatFlag) {
        boolean r = false;
        if (i != -1) {
            TextBuilder n = ArchiveCodec.newStringBuilder();
            FormatBase p = getCellPair(i, i2, FunctionEnums.FormatPropertyKind._fpt_date_time_format);
            if (p != null) {
                if (holder != null) {
                    holder.set(ArchiveCodec.detectDatePattern(p.getDateTimeFormat(), formatFlag));
                }
                r = true;
            }
            if (n != null) {
                n.release();
            }
        }
        return r;
    }

    public boolean readFormattedValue(int i, int i2, Constants.DefaultTimePatternHolder holder, boolean formatFlag) {
        boolean r = false;
        // Same contract as readFormattedText, but detects a time pattern.
        if (i != -1) {
            TextBuilder n = ArchiveCodec.newStringBuilder();
            FormatBase p = getCellPair(i, i2, FunctionEnums.FormatPropertyKind._fpt_date_time_format);
            if (p != null) {
                if (holder != null) {
                    holder.set(ArchiveCodec.detectTimePattern(p.getDateTimeFormat(), formatFlag));
                }
                r = true;
            }
            if (n != null) {
                n.release();
            }
        }
        return r;
    }

    /**
     * With cells on the sheet, true when rows i to i + i2 - 1 share one top border across all
     * columns; that border is copied into holder. Without cells, holder gets the top border at
     * position 0 of the last of those rows, and the result is true.
     */
    public boolean getOrCreateCell(int i, int i2, CellHolder holder) {
        boolean r = true;
        int ucc = getMaxColumn();
        if (ucc > 0) {
            r = collectRangeCells(0, i, ucc - 1, i + i2 - 1, holder);
        } else {
            CellSignature tb = null;
            for (int j = i; j < i + i2; j++) {
                tb = getTopBorder(0, j);
            }
            holder.replaceCell(tb);
        }
        return r;
    }

    public boolean readRowDataType(int i, int i2, ValueTypes.DataTypeHolder setter) {
        boolean r = false;
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatPropertyKind._fpt_display_type_);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getDataType());
            }
            r = true;
        }
        return r;
    }

    public boolean setCellProperty(int i, int i2, FunctionEnums.FormatPropertyKind property, FormatBase value) {
        return getCell(i, i2).setProperty(property, value);
    }

    public boolean readHorizontalAlign(int i, int i2, FunctionEnums.HorizAlignHolder setter) {
        boolean r = false;
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatPropertyKind._fpt_h_align);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getHorizontalAlign());
            }
            r = true;
        }
        return r;
    }

    public boolean readVerticalAlign(int i, int i2, FunctionEnums.VertAlignHolder setter) {
        boolean r = false;
        FormatBase p = getCellPair(i, i2, FunctionEnums.FormatPropertyKind._fpt_v_align);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getVerticalAlign());
            }
            r = true;
        }
        return r;
    }

    /**
     * True when i2 is positive; the other arguments are not read.
     */
    public boolean checkRowCount(int i, int i2, boolean flag, double n) {
        return i2 > 0;
    }

    /**
     * Finds the next matching cell in reading order from column i of row i2, forward to the last
     * used row and column or backward to (0, 0). With includeStart false the start cell is
     * skipped: the first cell visited only sets the flag. The match's column and row go to the
     * outputs; an empty sheet gives false.
     */
    public boolean searchCells(MutableString s, int i, int i2, boolean includeStart, boolean backward, boolean matchCase, FunctionEnums.SearchType matchKind, FunctionEnums.SearchLocation scope, ByteBuf columnOut, ByteBuf rowOut, BoolHolder holder) {
        boolean r = false;
        int ucc = getUsedRowCount();
        int ucc2 = getMaxColumn();
        if (ucc > 0 && ucc2 > 0) {
            if (!backward) {
                r = false;
                for (int icc = i2; !r && icc <= ucc - 1; icc++) {
                    int cc24 = ucc2 - 1;
                    // Only the start row begins at column i; later rows start at column 0.
                    for (int cx = icc == i2 ? i : 0; !r && cx <= cc24; cx++) {
                        if (includeStart) {
                            if (matchesCell(cx, icc, s, matchCase, matchKind, scope, holder)) {
                                if (columnOut != null) {
                                    columnOut.set(cx);
                                }
                                if (rowOut != null) {
                                    rowOut.set(icc);
                                }
                                r = true;
                            }
                        } else {
                            includeStart = true;
                        }
                    }
                }
            } else {
                r = false;
                for (int icc = i2; !r && icc >= 0; icc--) {
                    // Going backward, the start row begins at column i and earlier rows at the
                    // last used column.
                    for (int cx = icc == i2 ? i : ucc2 - 1; !r && cx >= 0; cx--) {
                        if (includeStart) {
                            if (matchesCell(cx, icc, s, matchCase, matchKind, scope, holder)) {
                                if (columnOut != null) {
                                    columnOut.set(cx);
                                }
                                if (rowOut != null) {
                                    rowOut.set(icc);
                                }
                                r = true;
                            }
                        } else {
                            includeStart = true;
                        }
                    }
                }
            }
        }
        return r;
    }

    /**
     * _st_contains looks for s anywhere in s2. Otherwise s2 is cut to the length of s and compared
     * for equality: from the start for _st_begins_with, or from position max(0, length of s2 -
     * length of s) for _st_ends_with. So s "ab" against "xxab" matches at the end, from position
     * 2.
     */
    public boolean matchText(MutableString s, MutableString s2, boolean matchCase, FunctionEnums.SearchType matchKind) {
        boolean r = true;
        if (matchKind == FunctionEnums.SearchType._st_contains) {
            if (matchCase) {
                if (ArchiveCodec.lastIndexOfString(s2, s) == -1) {
                    r = false;
                }
            } else if (ArchiveCodec.indexOfString2(s2, s) == -1) {
                r = false;
            }
        } else {
            int i = ArchiveCodec.lengthOf2(s);
            switch (matchKind) {
                case _st_begins_with: {
                    s2 = ArchiveCodec.groupSubstring(s2, i);
                    break;
                }
                case _st_ends_with: {
                    s2 = ArchiveCodec.charValueAt(s2, MathUtil.max(0, ArchiveCodec.lengthOf2(s2) - i));
                    break;
                }
                default: {
                    if (s2 != null) {
                        // Retained so that the release after the comparison balances this branch,
                        // as it balances the new strings made by the other two.
                        s2.retain();
                        break;
                    }
                    break;
                }
            }
            r = matchCase ? ArchiveCodec.isEqualValue(s, s2) : ArchiveCodec.equalsValue(s, s2);
            if (s2 != null) {
                s2.release();
            }
        }
        return r;
    }

    /**
     * The common negative-number style over the extent; getCellPair derives the right and bottom
     * edges from its width and height.
     */
    public boolean readNegativeStyle(CellExtent extent, ValueTypes.NegativeStyleSetter setter) {
        boolean r = false;
        FormatBase p = getCellPair(extent, FunctionEnums.FormatPropertyKind._fpt_negative_style);
        if (p != null) {
            if (setter != null) {
                setter.set(p.getNegativeStyle());
            }
            r = true;
        }
        return r;
    }

    // Passes the flag on to the styles object; callers restore the returned value afterwards.
    public boolean setCheckFlag(boolean enabled) {
        if (printer != null) {
            return printer.setCheckFlag(enabled);
        }
        return true;
    }

    /**
     * Opens c columns at front in the merged regions; end is the last covered column, since
     * colSpan counts further columns. A region spanning 5 to 7 moves to 7 to 9 for two columns
     * inserted at 3, and grows to cover 5 to 9 for two columns inserted at 6. Regions ending
     * before front stay put.
     */
    public void notifyInsertedRows(int front, int c) {
        int rear = front + c - 1;
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRegion hhh = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.leftCol;
            int end = hhh.leftCol + hhh.colSpan;
            if (front <= end) {
                if (rear <= start) {
                    hhh.leftCol += c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    hhh.colSpan = hhh.colSpan + MathUtil.min(rear, end) - start2 + 1;
                }
            }
        }
    }

    /**
     * Removes c columns at front from the merged regions. A region spanning 5 to 7 becomes 5 to 6
     * when column 6 goes, becomes 3 to 3 when columns 3 to 6 go, and is removed when columns 4 to
     * 8 go. Regions wholly after the deleted range move left by c.
     */
    public void notifyDeletedRows(int front, int c) {
        int rear = front + c - 1;
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRegion hhh = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.leftCol;
            int end = hhh.leftCol + hhh.colSpan;
            if (front <= end) {
                if (rear < start) {
                    hhh.leftCol -= c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    int end2 = MathUtil.min(rear, end);
                    if (start2 == start && end2 == end) {
                        ArchiveCodec.removeAt(mergedRanges, i, true);
                        // Stepping back keeps the scan on the entry that slid into position i.
                        i--;
                        cx--;
                    } else {
                        if (front < start) {
                            hhh.leftCol -= start - front;
                        }
                        hhh.colSpan -= end2 - start2 + 1;
                    }
                }
            }
        }
    }

    /**
     * Row counterpart of notifyInsertedRows, working on topRow and rowSpan.
     */
    public void notifyShownRows(int front, int c) {
        int rear = front + c - 1;
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRegion hhh = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.topRow;
            int end = hhh.topRow + hhh.rowSpan;
            if (front <= end) {
                if (rear <= start) {
                    hhh.topRow += c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    hhh.rowSpan = hhh.rowSpan + MathUtil.min(rear, end) - start2 + 1;
                }
            }
        }
    }

    /**
     * Row counterpart of notifyDeletedRows.
     */
    public void notifyHiddenRows(int front, int c) {
        int rear = front + c - 1;
        for (int i = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i < cx; i++) {
            MergedRegion hhh = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int start = hhh.topRow;
            int end = hhh.topRow + hhh.rowSpan;
            if (front <= end) {
                if (rear < start) {
                    hhh.topRow -= c;
                } else {
                    int start2 = MathUtil.max(front, start);
                    int end2 = MathUtil.min(rear, end);
                    if (start2 == start && end2 == end) {
                        ArchiveCodec.removeAt(mergedRanges, i, true);
                        i--;
                        cx--;
                    } else {
                        if (front < start) {
                            hhh.topRow -= start - front;
                        }
                        hhh.rowSpan -= end2 - start2 + 1;
                    }
                }
            }
        }
    }

    /** The style record behind getCell: the cell's own, else the row, column or default style. */
    public CellFormat7 getEffectiveFormat(int i, int i2) {
        FormulaCell3 ev = getCell2(i, i2);
        CellFormat7 p = ev != null ? ev.getCellSource() : null;
        return p != null ? p : getStyleOrDefault(i, i2);
    }

    /**
     * The cell's own format when it has one, else the row, column or default style through
     * getStyleOrDefault. An exception while reading leaves null.
     */
    public FormatBase getCell(int i, int i2) {
        FormatBase p = null;
        try {
            FormulaCell3 ev = getCell2(i, i2);
            if (ev != null) {
                p = ev.getFormat();
            }
            if (p == null) {
                p = getStyleOrDefault(i, i2);
            }
        } catch (Exception ex) {
        }
        return p;
    }

    public void checkLockedRows(int front, int rear) {
        if (printer != null && printer.isActive()) {

        }
    }

    public void notifyRowsInserted(int front, int rear) {
        if (changeListener != null) {
            changeListener.setColumnStyle(front, rear);
        }
    }

    public void notifyRowsDeleted(int front, int rear) {
        if (changeListener != null) {
            changeListener.setRowStyle(front, rear);
        }
    }

    /**
     * Moves the active cell and tells the listener.
     */
    public void setActiveCellNotify(int row, int column) {
        setActiveCell(row, column);
        if (changeListener != null) {
            changeListener.setActiveCell(row, column);
        }
    }

    /**
     * row is tested against each range's left and right, and column against its top and bottom.
     * Inside any selected range the selection stays as it is; outside all of them the selection
     * becomes the single cell.
     */
    public void setActiveCell(int row, int column) {
        boolean inRange = false;
        activeRow = row;
        activeCol = column;
        for (int row2 = 0; row2 < columnLayout.size(); row2++) {
            SelectionRange r = columnLayout.getRange(row2);
            if (r.getLeft() <= row && r.getRight() >= row && r.getTop() <= column && r.getBottom() >= column) {
                inRange = true;
                break;
            }
        }
        if (!inRange) {
            columnLayout.selectCell(row, column);
        }
    }

    /**
     * The sheet's own protection is checked first; only when it allows the edit does the listener
     * check (row, column).
     */
    public ValueTypes.ActionResult checkCanEditCell(int row, int column) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isProtectedCell(row, column)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkEditRange(row, column, row, column);
        }
        setProtectionCheck(b);
        return r;
    }

    /**
     * Checks ccolumn rows from row: first protection on any locked cell, then the listener over
     * those rows and every column.
     */
    public ValueTypes.ActionResult checkCanEditRowRange(int row, int ccolumn) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isRowProtected(row, ccolumn)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkEditRange(row, 0, row + ccolumn - 1, Integer.MAX_VALUE);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanEditColumnRange(int row, int columnspan) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && isColumnProtected(row, columnspan)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkEditRange(0, row, Integer.MAX_VALUE, row + columnspan - 1);
        }
        setProtectionCheck(b);
        return r;
    }

    /**
     * Refused on a protected sheet when a cell in the range is locked or the _spa_delete_cols bit
     * is set.
     */
    public ValueTypes.ActionResult checkCanDeleteRowRange(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && (isRowProtected(row, c) || (protectionFlags & ValueTypes.ProtectionFlag._spa_delete_cols.getMask()) != 0)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkEditRange(row, 0, row + c - 1, Integer.MAX_VALUE);
        }
        setProtectionCheck(b);
        return r;
    }

    /**
     * Refused on a protected sheet when a cell in the range is locked or the _spa_delete_rows bit
     * is set.
     */
    public ValueTypes.ActionResult checkCanDeleteColumnRange(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && (isColumnProtected(row, c) || (protectionFlags & ValueTypes.ProtectionFlag._spa_delete_rows.getMask()) != 0)) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkEditRange(0, row, Integer.MAX_VALUE, row + c - 1);
        }
        setProtectionCheck(b);
        return r;
    }

    /**
     * Refused on a protected sheet when the _spa_insert_cols bit is set; otherwise the listener
     * decides.
     */
    public ValueTypes.ActionResult checkCanInsertColumns(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && (protectionFlags & ValueTypes.ProtectionFlag._spa_insert_cols.getMask()) != 0) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkInsertColumns(row, c);
        }
        setProtectionCheck(b);
        return r;
    }

    public ValueTypes.ActionResult checkCanInsertRows(int row, int c) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected && (protectionFlags & ValueTypes.ProtectionFlag._spa_insert_rows.getMask()) != 0) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            r = changeListener.checkInsertRows(row, c);
        }
        setProtectionCheck(b);
        return r;
    }

    /**
     * Returns the top border of the effective format.
     */
    public CellSignature getFormulaFont(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getTopBorder();
    }

    public FunctionEnums.VertAlignKind getTextOrientation(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getVerticalAlign();
    }

    public FunctionEnums.HorizAlignKind getDataType(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getHorizontalAlign();
    }

    /**
     * The font name of the effective format, retained for the caller.
     */
    public MutableString getValueObject(int i, int i2) {
        FormatBase p = getCell(i, i2);
        MutableString s = p.getFontName();
        return (s == null) ? s : (MutableString) s.retain();
    }

    public double getNumericValue(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getFontSize();
    }

    public boolean isLocked(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isLocked();
    }

    public boolean isHidden(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isHidden();
    }

    public boolean hasUnderline(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getUnderlineType() != ValueTypes.UnderlineType._ut_none;
    }

    public int getIndentLevel(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getIndent();
    }

    public boolean isWrapped(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isWrapped();
    }

    public Constants.CurrencyType getStyle(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.getCurrencyCode();
    }

    public boolean isShrinkToFit(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isWrapped();
    }

    public boolean getCellFlag(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isBold();
    }

    /**
     * The top border shared with the row above, read from getCellPair formats. Row 0 has only its
     * own border. Otherwise a side whose format isCustom wins over one that is not; when both or
     * neither are, the two signatures are merged.
     */
    public  CellSignature getTopBorder2(int i, int i2) {
        CellSignature r = null;
        FormatBase p = getCellPair(i, i2);
        if (i2 == 0) {
            r = p.getTopBorder();
        } else {
            boolean b1 = p.isCustom();
            FormatBase p2 = getCellPair(i, i2 - 1);
            boolean b2 = p2.isCustom();
            if (b1 && !b2) {
                r = p.getTopBorder();
            } else if (!b1 && b2) {
                r = p2.getBottomBorder();
            } else {
                r = CellSignature.merge(p.getTopBorder(), p2.getBottomBorder());
            }
        }
        return r;
    }

    /**
     * Bottom counterpart of getTopBorder2, checked against the next row.
     */
    public CellSignature getBottomBorder2(int i, int i2) {
        CellSignature r = null;
        FormatBase p = getCellPair(i, i2);
        boolean b1 = p.isCustom();
        FormatBase p2 = getCellPair(i, i2 + 1);
        boolean b2 = p2.isCustom();
        if (b1 && !b2) {
            r = p.getBottomBorder();
        } else if (!b1 && b2) {
            r = p2.getTopBorder();
        } else {
            r = CellSignature.merge(p.getBottomBorder(), p2.getTopBorder());
        }
        return r;
    }

    /**
     * Left counterpart of getTopBorder2, checked against the previous position in the row.
     */
    public CellSignature getLeftBorder2(int i, int i2) {
        CellSignature r = null;
        FormatBase p = getCellPair(i, i2);
        if (i == 0) {
            r = p.getLeftBorder();
        } else {
            boolean b1 = p.isCustom();
            FormatBase p2 = getCellPair(i - 1, i2);
            boolean b2 = p2.isCustom();
            if (b1 && !b2) {
                r = p.getLeftBorder();
            } else if (!b1 && b2) {
                r = p2.getRightBorder();
            } else {
                r = CellSignature.merge(p.getLeftBorder(), p2.getRightBorder());
            }
        }
        return r;
    }

    public CellSignature getRightBorder2(int i, int i2) {
        CellSignature r = null;
        FormatBase p = getCellPair(i, i2);
        boolean b1 = p.isCustom();
        FormatBase p2 = getCellPair(i + 1, i2);
        boolean b2 = p2.isCustom();
        if (b1 && !b2) {
            r = p.getRightBorder();
        } else if (!b1 && b2) {
            r = p2.getLeftBorder();
        } else {
            r = CellSignature.merge(p.getRightBorder(), p2.getLeftBorder());
        }
        return r;
    }

    /**
     * The locked flag of the effective format.
     */
    public boolean hasContent(int i, int i2) {
        FormatBase p = getCell(i, i2);
        return p.isLocked();
    }

    public boolean isProtectedCell(int row, int column) {
        return hasContent(row, column);
    }

    /**
     * True when no format is found for the cell or the cell is locked; checkColumnLocked reads a
     * single cell.
     */
    public boolean isColumnProtected(int i, int i2) {
        BoolHolder b = new BoolHolder(false);
        if (!checkColumnLocked(i, i2, b) || b.get()) {
            return true;
        }
        return false;
    }

    public boolean isRowProtected(int i, int i2) {
        BoolHolder b = new BoolHolder(false);
        if (!checkRowLocked(i, i2, b) || b.get()) {
            return true;
        }
        return false;
    }

    /**
     * isChangeAllowed always allows, so the change is committed. The merged region anchored at (i,
     * i2) is removed, rows are compacted, the listener is told and caches are refreshed.
     */
    public void updateCellsIfAllowed(int i, int i2) {
        boolean r = setProtectionCheck(true);
        if (isChangeAllowed(i, i2)) {
            commitChange(i, i2);
        }
        setProtectionCheck(r);
    }

    public boolean isChangeAllowed(int i, int i2) {
        return true;
    }

    public void commitChange(int i, int i2) {
        updateRangeAfterChange(i, i2);
        notifyRangeChanged(i, i2);
        refresh();
        refreshIfNeeded();
    }

    public void updateRangeAfterChange(int i, int i2) {
        removeMergedRange(i, i2);
        compactRows();
    }

    public void notifyRangeChanged(int i, int i2) {
        if (changeListener != null) {
            changeListener.onRangeChanged(i, i2);
        }
    }

    /**
     * Only the first region anchored exactly at (i, i2) is removed.
     */
    public void removeMergedRange(int i, int i2) {
        if (mergedRanges != null) {
            for (int i3 = 0, cx = ArchiveCodec.countItems((ArrayValue) mergedRanges); i3 < cx; i3++) {
                MergedRegion hhh = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i3);
                if (hhh.leftCol == i && hhh.topRow == i2) {
                    ArchiveCodec.removeAt(mergedRanges, i3, true);
                    break;
                }
            }
        }
    }

    /**
     * Compares positions row1 and row2 (first coordinates) over the key rows in props; the first
     * difference decides. sortRange(int[], ...) uses it to order columns.
     */
    public  int compareRows(int row1, int row2, int[] props, int cx, boolean asc) {
        int ccomp = 0;
        for (int i = 0; i < cx; i++) {
            int columnIndex = props[i];
            FormulaCell3 first = getCell2(row1, columnIndex);
            FormulaCell3 second = getCell2(row2, columnIndex);
            ccomp = compareRows(first, second, asc);
            if (ccomp != 0) {
                break;
            }
        }
        return ccomp;
    }

    /**
     * Descending order negates compareCells, which gets asc as its flag. That pairing keeps empty
     * cells last in either direction.
     */
    public  int compareRows(FormulaCell3 first, FormulaCell3 second, boolean asc) {
        int cmp = compareCells(first, second, asc);
        if (!asc) {
            cmp = -cmp;
        }
        return cmp;
    }

    public Constants.DefaultDatePattern getDatePattern(int row, int column, boolean format) {
        return ArchiveCodec.detectDatePattern(getCellValue(row, column), format);
    }

    public ColorValue getFormat() {
        return format;
    }

    /**
     * Only the destination block of rowCount by columnCount cells is checked, using the format
     * check.
     */
    public ValueTypes.ActionResult checkCanCopyRange(int row, int column, int toRow, int toColumn, int rowCount, int columnCount) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = this.checkFormatRange(toRow, toColumn, toRow + rowCount - 1, toColumn + columnCount - 1);
        setProtectionCheck(b);
        return r;
    }

    /**
     * A protected sheet refuses any shift. Otherwise the listener checks the block, then the cells
     * that would move: with makeRoom, everything to the right of the block, otherwise everything
     * below it. The Integer.MAX_VALUE tests keep the + 1 from overflowing.
     */
    public ValueTypes.ActionResult checkCanShiftRange(int row, int column, int toRow, int toColumn, boolean makeRoom) {
        boolean b = setProtectionCheck(true);
        ValueTypes.ActionResult r = ValueTypes.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected) {
            r = ValueTypes.ActionResult._spreadsheet_action_not_allowed_protected;
        }
        if (r == ValueTypes.ActionResult._spreadsheet_action_allowed) {
            if (changeListener != null) {
                r = changeListener.checkEditRange(row, column, toRow, toColumn);
            }
            if (r == ValueTypes.ActionResult._spreadsheet_action_allowed) {
                if (makeRoom && toColumn < Integer.MAX_VALUE && changeListener != null) {
                    r = changeListener.checkEditRange(row, toColumn + 1, toRow, Integer.MAX_VALUE);
                }
                if (!makeRoom && toRow < Integer.MAX_VALUE && changeListener != null) {
                    r = changeListener.checkEditRange(toRow + 1, column, Integer.MAX_VALUE, toColumn);
                }
            }
        }
        setProtectionCheck(b);
        return r;
    }

/**
 * Spreadsheet sheet model - cells, rows, columns and their formatting.
 */

    // --- Public API ---

    public CellAccessor loadRow(int rowIndex) {
		// Like getRow, but the row comes back retained and the caller releases it.
		CellAccessor res = getRow(rowIndex);
		if (res != null)
			res.retain();
		return res;
	}

	/**
	 * A -1 in either coordinate gives null. col picks the row and row the position inside it, so
	 * (2, 5) reads position 2 of row 5.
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

    /**
     * The common format of the row columns starting at col. With rows, each of their cells is
     * compared through getCommonFormat. On a sheet without rows, the column styles are compared, a
     * missing one standing for the default. A count of 0 gives null.
     */
    public FormatBase getStyleRange(int col, int row, FunctionEnums.FormatPropertyKind pt) {

		FormatBase res = null;
		if (row > 0) {

			int tc = getRowCount();
			if (tc > 0)
				res = getCommonFormat(col, 0, col + row - 1, tc - 1, pt);
			else {

				CellFormat7 dfmt = getDefaultStyle();
				for (int i = col; i < col + row; i++) {
					CellFormat7 curfmt = getCellStyle(i);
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

    public void setZoom(double height) { defaultRowHeight = height; }

    /**
     * Row counterpart of setNumericValue: it sets the heights of row rows from col, and a height
     * of 0 hides them.
     */
    public void applyCellScale(int col, int row, double val, TriState tri) {
		boolean wasLocked = setProtectionCheck(true);
		if (checkRowCount(col, row, false, val)) {
			if (val == 0)
				updateCellFlag(col, row, false, true, false);
			else
				updateCellValue(col, row, false, val, false, tri);
		}
		setProtectionCheck(wasLocked);
	}

	/**
	 * setCellPairRow applies the edit, then its getNext edit, to the same cell.
	 */
	public void setCellInt(int row, int col, int val) {
		boolean wasLocked = setProtectionCheck(true);
		if (canEditCell(row, col)) {
			CellEdit q = new BorderLineEdit(BorderLineEdit.TOP, false, val);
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

	/**
	 * Clears the inclusive block (col, tm) to (m, row) when the block is not inverted.
	 */
	public void applyClearRange(int col, int tm, int m, int row, FunctionEnums.CellChangeType act) {
		boolean wasLocked = setProtectionCheck(true);
		if (tm <= row && col <= m) {
			applyRangeOperation(col, tm, m, row, act);
			applyCellStyleToRange(col, tm, m, row, act, false);
		}
		setProtectionCheck(wasLocked);
	}

	/**
	 * The copy of q covers the same columns one row lower: for rows 3 to 5 it covers rows 4 to 6.
	 */
	public void applyRangeFormat(int col, int row, int r2, int right, CellEdit q) {
		// For each cell in the selection range.
		forEachCellInRange(col, row, r2, right, (RecordModifier) q);
		CellEdit q2 = q.copy();
		forEachCellInRange(col, row + 1, r2, right + 1, (RecordModifier) q2);
		if (q2 != null) {
			q2.release();
		}
	}

	/**
	 * A cell for (row, col) made from text as setContentAt makes one, but not stored in the grid.
	 * Text data goes through the cell's setValue (err receives its state); other text is parsed by
	 * CellFactory from the number format of the position's style. A data type other than general
	 * is written into the cell's style, a time with the pattern pat.
	 */
	public FormulaCell3 createCell(int row, int col, MutableString text, ErrorState err, DefaultTimePattern pat, ValueTypes.DataType dt) {
		FormulaCell3 cell;
		if (dt == ValueTypes.DataType._dt_text) {
			cell = new FormulaCell3(this);
			cell.setLocation(new EvalContext(this, row, col));
			cell.setValue(text, err, ValueTypes.CellType._ct_text, dt);
		} else {
			CellFormat7 base = this.getStyleOrDefault(row, col);
			cell = CellFactory.create(this, text, base != null ? base.getNumberFormat() : null, true);
			cell.setLocation(new EvalContext(this, row, col));
			if (dt != ValueTypes.DataType._dt_general) {
				CellFormat2 xf = new CellFormat2(cell.getCellSource());
				FormatSpecEditor numberFormat = xf.getEditableNumberFormat();
				numberFormat.setType(dt);
				if (dt == ValueTypes.DataType._dt_time) {
					MutableString t = ArchiveCodec.buildTimeFormat(pat);
					numberFormat.setTime(t);
					if (t != null)
						t.release();
				}
				cell.applyStyle(xf);
				xf.release();
			}
		}
		return cell;
	}

	/**
	 * The cell made by createCell goes only to the listener (setValue), unless val is true. The
	 * sheet's grid is not changed here.
	 */
	public void setCellContentFull(int row, int col, MutableString formula, ErrorState error_state, ValueTypes.DefaultTimePattern pat, ValueTypes.DataType dt,
			boolean val) {
		FormulaCell3 cell = createCell(row, col, formula, error_state, pat, dt);
		if (!val)
			setValue(row, col, cell);
		if (cell != null)
			cell.release();
	}

	/**
	 * Clears the cell, then drops trailing empty cells and rows.
	 */
	public void applyClearCell(int row, int col, FunctionEnums.CellChangeType act) {
		getCurrencyCodeAt(row, col, act);
		compactRows();
	}

	/**
	 * with_styles false also tells the listener the cell is gone and, with _cct_clear_formatting,
	 * that its style is gone too.
	 */
	public void clearCell(int tcol, int row, FunctionEnums.CellChangeType act, boolean with_styles) {
		applyClearCell(tcol, row, act);
		if (!with_styles)
			applyFormatOption(tcol, row, act);
	}

	/**
	 * Places a parsed cell at position col of row row and gives it the position's style. A style
	 * typed currency, time, text, number or custom keeps its own number format. Otherwise a
	 * non-general cell format is taken over when the style is general, or when the cell's type is
	 * one listed below and differs. So a general style with a date cell becomes a date, and a date
	 * style with a date cell stays as it is.
	 */
	public void setCell2(int col, int row, FormulaCell3 cell) {
		if (cell != null) {
			cell.setLocation(new EvalContext(this, col, row));
			CellFormat7 fmt = getStyleOrDefault(col, row);
			boolean copy_format = false;
			FormatSpec fmt_obj = fmt.getNumberFormat();
			ValueTypes.DataType style_type = ValueTypes.DataType._dt_general;
			if (fmt_obj != null)
				style_type = fmt_obj.getType();
			FormatSpec cell_fmt_obj = cell.getCellSource().getNumberFormat();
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

		// A null cell skips the style step and only empties the slot.
		CellAccessor tr = getOrCreateRow(row);
		tr.addCell(cell, col);
		if (tr != null)
			tr.release();
		dirtyColumn = MathUtil.max(dirtyColumn, col + 1);
	}

	public void applyFormat(int col, int row, CellEdit op) {
		applyFormatToRow(col, row, (RecordModifier) op);
		CellEdit op2 = op.copy();
		applyFormatToRow(col, row, (RecordModifier) op2);
		if (op2 != null)
			op2.release();
	}

	/**
	 * Formats whole columns row to row + sel_top - 1. Each column's style is copied, edited and
	 * handed to its column info. Then every existing cell in the column is edited, and bound rows
	 * get a cell created where they have none. The format cache forgets each column afterwards.
	 */
	public void applyFormatToRow(int row, int sel_top, RecordModifier op) {

		int dimension = getRowCount();
		int sel_bot = row + sel_top - 1;
		while (row <= sel_bot) {
			ChartLinkState r = getOrCreateRow2(row);
			CellFormat7 base_style = getCellOrDefault(row);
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

	/**
	 * Sets the size of cb columns (vis_0_to true) or rows from row, one at a time.
	 */
	public void applyScaleRows(int row, int cb, boolean vis_0_to, double val, TriState tri) {
		onTabChanged(!vis_0_to, row, cb);
		int cb2 = row + cb;
		while (row < cb2) {
			setRowValue(row, vis_0_to, val, tri);
			row++;
		}
	}

	/**
	 * Sets the hidden flag of cb columns (val_0_to true) or rows from row.
	 */
	public void setRowsHidden(int row, int cb, boolean val_0_to, boolean is_user_hidden) {
		onTabChanged(!val_0_to, row, cb);
		int cb2 = row + cb;
		while (row < cb2) {
			setRowFlag(row, val_0_to, is_user_hidden);
			row++;
		}
	}

    /**
     * Moves a block of tcol columns from column max_rows to column row, over all getRowCount rows
     * of this sheet. Nothing happens on a sheet without rows.
     */
    public void copyBlock(SheetModel src, int max_rows, int row, int tcol)
	{

		if (src == null)
			src = this;
		int cdim = getRowCount();
		if (cdim > 0) {
			copyCells(src, max_rows, 0, row, 0, tcol, cdim);
			refresh();
			refreshIfNeeded();
		}

	}

	/**
	 * Moves a rows by tdim block from (cols, row_s) of src to (tcol, trow). Each source cell's
	 * cache is computed, and the cell is kept in cell_array while its source slot is cleared along
	 * with its formatting. The cells are then placed, and in a second pass, once all are in place,
	 * the listener hears of them.
	 */
	public void copyCells(SheetModel src, int cols, int row_s, int tcol, int trow, int rows, int tdim) {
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
		// A move within one sheet is reported to the listener as a single area move.
		if (src == this && changeListener != null)
			changeListener.moveArea(cols, row_s, tcol, trow, rows, tdim);
	}

	/**
	 * Fills the normalised destination block cell by cell with copies of the single source cell.
	 * On the same sheet the source position itself is skipped.
	 */
	public void copyCellRange(SheetModel src, int src_col, int src_row, int col, int row, int col_e, int row_e, boolean is_move) {
		SheetModel src_sheet = src;
		if (src_sheet == null)
			src_sheet = this;
		int row_e2 = MathUtil.min(row, row_e);
		int row_e3 = MathUtil.max(row, row_e);
		int tcol_e = MathUtil.min(col, col_e);
		int tcol_e2 = MathUtil.max(col, col_e);

		for (int r = row_e2; r <= row_e3; r++)
			for (int t = tcol_e; t <= tcol_e2; t++) {
				if (src_row != r || src_col != t || src_sheet != this)
					copyCells(FunctionEnums.StructureType._st_copy_cells, src_sheet, src_col, src_row, t, r, 1, 1, is_move);
			}
		refresh();
		refreshIfNeeded();
	}

	/**
	 * Copies cc columns from col to tcol over all source rows. Nothing happens when the source has
	 * no rows, cc is not positive, or the same columns are copied onto themselves.
	 */
	public void copyColumns(SheetModel src, int col, int tcol, int cc, boolean is_move) {
		boolean b = setProtectionCheck(true);
		SheetModel source_sheet = src;
		if (source_sheet == null)
			source_sheet = this;
		int row_count = source_sheet.getRowCount();
		if (row_count > 0) {
			if (col != tcol || source_sheet != this) {
				if (cc > 0) {
					copyCells(FunctionEnums.StructureType._st_copy_cols, source_sheet, col, 0, tcol, 0, cc, row_count, is_move);
					refresh();
					refreshIfNeeded();
				}
			}
		}
		setProtectionCheck(b);
	}

	/**
	 * Applies a FontSizeModifier.
	 */
	public void setDoubleAt(CellExtent range, double val) {
		RecordModifier q = new FontSizeModifier(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	/**
	 * Applies a FillColorModifier.
	 */
	public void setIntAt(CellExtent range, int val) {
		RecordModifier q = new FillColorModifier(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setTextAt(CellExtent range, MutableString val) {
		RecordModifier q = new FontNameModifier(val);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	/**
	 * The time format text is built here and released once the modifier has been applied.
	 */
	public void setStringAt(CellExtent range, DefaultTimePattern val) {
		MutableString t = ArchiveCodec.buildTimeFormat(val);
		RecordModifier q = new DateTimeFormatModifier(t);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (t != null)
			t.release();

	}

	public void setFontAt(CellExtent range, CurrencyType code_as_currency) {
		RecordModifier q = new CurrencyTypeModifier(code_as_currency);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setValueAt(CellExtent range, DefaultDatePattern pattern) {
		MutableString x = ArchiveCodec.formatDatePattern(pattern);
		RecordModifier q = new DateTimeFormatModifier(x);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (x != null)
			x.release();
	}

	public void setValueWithStyleAt(CellExtent range, DefaultDatePattern pattern, DefaultTimePattern time_pattern) {
		MutableString x = ArchiveCodec.buildDateTimeFormat(pattern, time_pattern);
		RecordModifier q = new DateTimeFormatModifier(x);
		setRangeRule(range, q);
		if (q != null)
			q.release();
		if (x != null)
			x.release();
	}

	/**
	 * Applies a BooleanFlagModifier.
	 */
	public void setBooleanAt(CellExtent range, boolean bool_value) {
		RecordModifier q = new BooleanFlagModifier(bool_value);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setBorderAt(CellExtent range, ValueTypes.UnderlineType border_style) {
		RecordModifier q = new UnderlineModifier(border_style);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setAlignmentAt(CellExtent range, ValueTypes.NegativeStyle negative_style) {
		RecordModifier q = new NegativeStyleModifier(negative_style);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setDataTypeAt(CellExtent range, ValueTypes.DataType data_type) {
		RecordModifier q = new DataTypeModifier(data_type);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setFillAt(CellExtent range, FunctionEnums.HorizAlignKind array_op) {
		RecordModifier q = new HorizontalAlignModifier(array_op);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	public void setNumberFormatAt(CellExtent range, FunctionEnums.VertAlignKind param_op) {
		RecordModifier q = new VerticalAlignModifier(param_op);
		setRangeRule(range, q);
		if (q != null)
			q.release();
	}

	/**
	 * null clears the current set in place. A given set is stored as it is, without retaining it,
	 * after the old set is released.
	 */
	public void setHistory(SelectionSet snapshot) {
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

	/** Before boolean_value rows (flag) or columns are deleted at cb, every formula of the workbook follows them. */
	public void notifyRowsChanged(boolean flag, int cb, int boolean_value) {
		applyLinks(flag ? StructureType._st_delete_rows : StructureType._st_delete_cols, flag, cb, -boolean_value);
	}

	/**
	 * Reorders positions cb to cb + mod_height - 1 in each row from col to row. Position cb + i
	 * takes the cell from position sort_indices[i], and that cell's references move by the
	 * distance; with sort_indices [4, 2, 3] and cb 2, the first cell moves by -2. Each row's cells
	 * are collected before any is written back.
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

		// The same partition as quickSortIndices, with end_i kept one past the right runner.
		// Values 5, 9, 1 become 1, 5, 9 after one swap, with the pivot placed at end_i - 1.
		if (end_index > start_index) {

			int value = arr[start_index];

			int start_i = start_index + 1;
			int end_i = end_index + 1;

			while (true) {
				while (start_i < end_index && compareRows(arr[start_i], value, sort_indices, num_keys, ascending) < 0)
					start_i++;

				while (end_i - 1 > start_index && compareRows(arr[end_i - 1], value, sort_indices, num_keys, ascending) > 0)
					end_i--;

				if (end_i - 1 <= start_i)
					break;
				end_i--;

				int t = arr[start_i];
				arr[start_i] = arr[end_i];

				arr[end_i] = t;
				start_i++;
			}
			arr[start_index] = arr[end_i - 1];
			arr[end_i - 1] = value;

			if (end_i - 1 > 0)
				sortRange(arr, start_index, end_i - 2, sort_indices, num_keys, ascending);
			sortRange(arr, end_i, end_index, sort_indices, num_keys, ascending);

		}

	}

	/**
	 * Sorts the first end_index entries; an end_index of 0 or less leaves the array alone.
	 */
	public void sortAll(int[] arr, int end_index, int[] sort_indices, int num_keys, boolean ascending) {
		if (end_index > 0) {
			sortRange(arr, 0, end_index - 1, sort_indices, num_keys, ascending);
		}
	}

	/**
	 * True when any of the four values differs from frozenRows, frozenColumns, splitRow and
	 * splitColumn, compared in that order.
	 */
	public boolean isSelectionChanged(int left, int right, int bottom, int top) {

		boolean ret;
		if (frozenRows != left || frozenColumns != right)
			ret = true;
		else
			ret = splitRow != bottom || splitColumn != top;

		return ret;
	}

	/**
	 * Sorts the block's columns by one key, the row at top + compare_key.
	 */
	public boolean sortByRow(int left, int top, int right, int bot, int compare_key, boolean ascending) {
		boolean ret;
		boolean b = setProtectionCheck(true);
		int sort_keys[] = { top + compare_key };
		ret = sortSelection(left, top, right, bot, sort_keys, 1, ascending);
		setProtectionCheck(b);

		return ret;

	}

	public boolean hasItalic(int col, int r1, int c1, int r2, BoolHolder italic) {
		FormatBase fmt = getCommonFormat(col, r1, c1, r2, FunctionEnums.FormatPropertyKind._fpt_italic);
		boolean is_italic = false;

		if (fmt != null) {
			if (italic != null)
				italic.set(fmt.isItalic());
			is_italic = true;
		}

		return is_italic;
	}

	/** hasFillColor for the single cell (col, row). */
	public boolean hasFillColorAt(int col, int row, ByteBuf color_id) {
		FormatBase fmt = getCellPair(col, row, FunctionEnums.FormatPropertyKind._fpt_fill_foreground_color);
		boolean has_color = false;
		if (fmt != null) {
			if (color_id != null)
				color_id.set(fmt.getForegroundColor());
			has_color = true;
		}

		return has_color;
	}

	public boolean hasFillColor(int col, int r1, int c1, int r2, ByteBuf color_id) {
		FormatBase fmt = getCommonFormat(col, r1, c1, r2, FunctionEnums.FormatPropertyKind._fpt_fill_foreground_color);
		boolean has_color = false;
		if (fmt != null) {
			if (color_id != null)
				color_id.set(fmt.getForegroundColor());
			has_color = true;
		}

		return has_color;
	}

	/**
	 * Like collectRangeCells, but compares bottom borders, each merged with the top border of the
	 * row below, over the normalised block.
	 */
	public boolean hasUniformStyle(int col, int r1, int c1, int r2, CellHolder first_value) {
		int bottom = MathUtil.max(MathUtil.min(col, c1), 0);
		int top = MathUtil.max(col, c1);
		int left = MathUtil.max(MathUtil.min(r1, r2), 0);
		int right = MathUtil.max(r1, r2);
		boolean same = true;
		boolean first = true;
		int row;
		int col2;
		CellSignature fv = null;
		col2 = left;
		while (same && col2 <= right) {
			row = bottom;

			while (same && row <= top) {
				if (first) {
					fv = getBottomBorder(row, col2);
					first = false;
				} else {
					CellSignature t = getBottomBorder(row, col2);
					same = (fv != null) == (t != null);
					if (same && fv != null)
						same = fv.sameAs(t);
				}
				row++;
			}
			col2++;
		}
		if (same)
			first_value.assignCopy(fv);

		return same;
	}

	/**
	 * Same result as getRangeValueKinds for the same arguments.
	 */
	public boolean rangeHasValueKinds(int r1, int c1, int r2, int c2, ValueTypes.CellTypeHolder ty, boolean val) {
		return getRangeValueKinds(r1, c1, r2, c2, ty, val);
	}

	/**
	 * Sorts the columns left to right by the key rows. sort_indices starts as left..right; after
	 * sorting, position i names the column whose cells move to column left + i. moveRows applies
	 * this to every row from bottom to top, then the listener gets the same order. An inverted
	 * block gives false.
	 */
	public boolean sortSelection(int left, int bottom, int right, int top, int[] compare_keys, int num_keys, boolean ascending) {
		boolean bret = false;
		if (left <= right && bottom <= top) {

			int col = right - left + 1;
			int row = top - bottom + 1;

			MutableString sort_oper_name = new MutableString("Sort");
			notifyRangeChanged(left, bottom, col, row, ByteArrays.create(sort_oper_name, null));

			int[] sort_indices = new int[col];

			for (int i = left; i <= right; i++)
				sort_indices[i - left] = i;

			sortAll(sort_indices, col, compare_keys, num_keys, ascending);

			moveRows(sort_indices, left, bottom, right, top);
			if (changeListener != null)
				changeListener.moveRows(sort_indices, left, bottom, right, top);
			refresh();
			refreshIfNeeded();
			bret = true;

		}

		return bret;

	}

	/**
	 * The font name shared over the columns getStyleRange reads, row of them starting at col.
	 */
	public boolean getFontName(int col, int row, TextBuilder fn) {
		boolean found = false;
		FormatBase ff = getStyleRange(col, row, FunctionEnums.FormatPropertyKind._fpt_font_name);
		if (ff != null) {

			fn.setText(ff.getFontName());
			found = true;
		}

		return found;
	}

	public boolean fetchRangeProperty(int col, int r1, BoolHolder bo) {
		boolean found = false;
		FormatBase para_style = getStyleRange(col, r1, FunctionEnums.FormatPropertyKind._fpt_bold);
		if (para_style != null) {
			if (bo != null)
				bo.set(para_style.isBold());
			found = true;
		}
		return found;
	}

	public boolean getFontSize(int col, int r1, MutableDouble FontSize) {
		boolean found = false;
		FormatBase fmt = getStyleRange(col, r1, FunctionEnums.FormatPropertyKind._fpt_font_size);
		if (fmt != null) {
			if (FontSize != null) {
				FontSize.set(fmt.getFontSize());

			}
			found = true;
		}

		return found;
	}

// Worksheet model: cells, rows and columns together with their formatting.

	public boolean canApplyColorToCell(int row, int column, ByteBuf output) {
		boolean found = false;

		FormatBase target = getStyleRange(row, column,
				FormatPropertyKind._fpt_fill_foreground_color);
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

		FormatBase target = getStyleRange(row, column, FormatPropertyKind._fpt_currency_code);

		if (target != null) {
			if (output != null) {
				output.set(target.getCurrencyCode());
			}

			found = true;
		}

		return found;
	}

	public boolean canReadDateCell(int row, int column, DefaultDatePatternHolder output,
			boolean flag) {
		boolean found = false;

		if (row != -1) {
			FormatBase target = getStyleRange(row, column,
					FormatPropertyKind._fpt_date_time_format);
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

	public boolean canReadTimeCell(int row, int column, DefaultTimePatternHolder output,
			boolean flag) {
		boolean found = false;

		if (row != -1) {
			FormatBase target = getStyleRange(row, column,
					FormatPropertyKind._fpt_date_time_format);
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
	 * With cells on the sheet, checks bottom-border uniformity over rows row to row + column - 1
	 * across all columns. Without cells, the holder gets the last such row's bottom border at
	 * position 0, and the result is true.
	 */
	public boolean canReadRange(int row, int column, CellHolder output) {
		int maxCol = this.getMaxColumn();
		boolean found;

		if (maxCol > 0) {
			found = this.hasUniformStyle(0, row, maxCol - 1, row + column - 1, output);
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

	public boolean canGetDataType(int row, int column, DataTypeHolder output) {
		boolean found = false;

		FormatBase target = getStyleRange(row, column, FormatPropertyKind._fpt_display_type_);
		if (target != null) {
			if (output != null) {
				output.set(target.getDataType());
			}

			found = true;
		}

		return found;
	}

	public boolean canGetHorizontalAlign(int row, int column,
			HorizAlignHolder output) {
		boolean found = false;

		FormatBase target = getStyleRange(row, column, FormatPropertyKind._fpt_h_align);
		if (target != null) {
			if (output != null) {
				output.set(target.getHorizontalAlign());
			}

			found = true;
		}

		return found;
	}

	public boolean canGetVerticalAlign(int row, int column,
			VertAlignHolder output) {
		boolean found = false;

		FormatBase target = getStyleRange(row, column, FormatPropertyKind._fpt_v_align);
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

	/**
	 * The cell's value, read with the protection check raised. A missing or unreadable cell gives
	 * a new empty string, never null.
	 */
	public MutableString getCellValue2(int row, int column) {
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

	public DefaultTimePattern getTimePattern(int row, int column,
			boolean flag) {
		return ArchiveCodec.detectTimePattern(this.getCellValue(row, column),
				flag);
	}

	/**
	 * An existing row comes back retained from loadRow; a missing one is created and placed at
	 * index row. The caller releases the row on both paths.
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
	 * Sets the default width and the width of every column info present, marking each with
	 * setRange(true) and setAbsoluteRow(false).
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

	/**
	 * applyFormat formats column columns from row as whole columns, first with the edit and then
	 * with a copy of it.
	 */
	public void applyIntFormat(int row, int column, int value) {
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

	public void setFreezePanes(int rows, int columns, int rows2, int columns2) {
		this.frozenRows = rows;
		this.frozenColumns = columns;
		this.splitRow = rows2;
		this.splitColumn = columns2;
	}

	public void applyIntRangeFormat(int row1, int column1, int row2,
			int column2, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.isValidRange(row1, column1, row2, column2)) {
			CellEdit operation = new BorderLineEdit(BorderLineEdit.LEFT, true, value);
			this.applyEditRange(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	/**
	 * Like setRangeWithCopy, with duplicate() making the second edit.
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
	 * Tells the listener that the cell at (row, e1) is empty; _cct_clear_formatting also clears
	 * its style there.
	 */
	public void applyFormatOption(int row, int e1, CellChangeType flag) {
		if (this.changeListener != null) {
			this.changeListener.setCell(row, e1, (FormulaCell3) null);

			if (flag == CellChangeType._cct_clear_formatting) {
				this.changeListener.clearCellStyle(row, e1);
			} else if (flag == CellChangeType._cct_leave_formatting) {

			}
		}
	}

	/**
	 * Tells the listener about one cell: its value, its resolved style index when it has one, and
	 * the merge anchored at the cell, or a refresh of merges when none is anchored there.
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
					this.changeListener.mergeCells(row,
							column, rowExtent.getValue(), columnExtent
									.getValue());
				} else {
					this.changeListener.refreshMerges(row, column);
				}

			}
		}
	}

	/**
	 * Formats column columns from row as whole columns, then runs a duplicate on an overlapping
	 * block: from row - 1 with the same count when row > 1, else from row with one fewer. For row
	 * 3 and column 2 the duplicate covers columns 2 and 3; row 0 with column 1 gets no duplicate.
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
	 * Formats whole rows row to row + row2 - 1. Each row's style is copied, edited and attached,
	 * every existing cell of the row is edited, and the format cache forgets the row.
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

			this.refreshRowLayout(r);

			if (target != null) {
				target.release();
			}
		}
	}

	/**
	 * Stores the new name, passes it to the listener and tells printer.
	 */
	public void replaceData(MutableString data) {
		this.setCachedValue(data);
		this.notifyValueChanged(data);
		this.refresh();
	}

	/**
	 * The colour is converted with toPlatformOrderInverse and stored as the text colour.
	 */
	public void applyIntOption(CellExtent range, int value) {
		boolean saved = this.setProtectionCheck(true);

		this.applyIntAttr(range, ColorMath.toPlatformOrderInverse(value));

		this.setProtectionCheck(saved);
	}

	public void applyBoolOption(CellExtent range, boolean value) {
		boolean saved = this.setProtectionCheck(true);

		this.applyBoolAttr(range, value);

		this.setProtectionCheck(saved);
	}

	public void setGridVisible(boolean flag) {
		if (this.gridVisible != flag) {
			this.gridVisible = flag;
		}
	}

	/** Hands each formula cell to the listener, which stores the value the cell has now in the file being saved. */
	public void storeFormulaValues() {
		// Nothing is stored without a listener, and only cells with content are passed on.
		for (int r = 0, used = getUsedRowCount(); this.changeListener != null && r < used; r++) {
			CellAccessor row = getRow(r);
			for (int c = 0, cells = row == null ? 0 : row.getCellCount(); c < cells; c++) {
				if (row.getCell(c) != null && row.getCell(c).hasContent())
					this.changeListener.storeValue(c, r, row.getCell(c));
			}
		}
	}

	/** Before e2 rows (b1) or columns are inserted at e1, every formula of the workbook follows them. */
	public void updateLinks(boolean b1, int e1, int e2) {
		applyLinks(b1 ? StructureType._st_insert_rows : StructureType._st_insert_cols, b1, e1, e2);
	}

	/**
	 * Moves the references of each formula cell of each sheet of the workbook that point at this sheet's rows (or
	 * columns) from start on by count. The bounds hold rows first, then columns, as the references read them.
	 */
	void applyLinks(StructureType status, boolean rows, int start, int count) {
		// For rows, start and count go into the left bound and offsetY; for columns, into the
		// right bound and offsetX. Top and bottom are Integer.MAX_VALUE, and the unused one of
		// left and right is 0. Inserting 3 rows at 5 gives left 5 and offsetY 3; deleting 2
		// columns at 4 gives right 4 and offsetX -2. Without a printer no sheet is visited.
		CellBounds bounds = new CellBounds();
		bounds.setFlagged(true);
		bounds.setStatus(status);
		bounds.setLeft(rows ? start : 0);
		bounds.setTop(Integer.MAX_VALUE);
		bounds.setRight(rows ? 0 : start);
		bounds.setBottom(Integer.MAX_VALUE);
		bounds.setOffsetX(rows ? 0 : count);
		bounds.setOffsetY(rows ? count : 0);
		bounds.setStartLine(this);
		for (int s = 0; this.printer != null && s < this.printer.getStyleCount(); s++) {
			SheetModel sheet = this.printer.getStyleAt(s);
			for (int r = 0, used = sheet.getUsedRowCount(); r < used; r++) {
				CellAccessor row = sheet.getRow(r);
				for (int c = 0, cells = row == null ? 0 : row.getCellCount(); c < cells; c++) {
					if (row.getCell(c) != null)
						row.getCell(c).applyEdit(bounds);
				}
			}
		}
		bounds.release();
	}

	public boolean hasUnderline(int row1, int column1, int row2, int column2,
			BoolHolder output) {
		boolean found = true;

		FormatBase target = this.getCommonFormat(row1, column1, row2, 
				column2, FormatPropertyKind._fpt_underline);
		if (target != null) {
			if (output != null) {
				output.set(target.getUnderlineType() != UnderlineType._ut_none);
			}

		} else {
			found = false;
		}

		return found;
	}

	/**
	 * The common text colour of the block (read by canApplyColor), converted with toPlatformOrder.
	 */
	public boolean canApplyBackgroundColor(int row1, int column1,
			int row2, int column2, ByteBuf output) {
		boolean saved = this.setProtectionCheck(true);

		boolean found = false;
		ByteBuf temp = new ByteBuf(0xffffff00);

		if (this.canApplyColor(row1, column1, row2, column2, temp)) {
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
		// The corners are normalised, with the starts clamped to 0. The first left border, merged
		// with the right border of the previous position, is the reference; two nulls count as
		// equal, and the holder gets a copy of the reference.
		int startRow = MathUtil.max(MathUtil
				.minValue(row1, row2), 0);
		int endRow = MathUtil.max(row1, row2);
		int startColumn = MathUtil.max(MathUtil
				.minValue(column1, column2), 0);
		int endColumn = MathUtil.max(column1, column2);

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

		if (found) {
			output.assignCopy(previous);
		}

		return found;
	}

	public boolean hasBold(int row, int column, BoolHolder output) {
		boolean found = false;

		FormatBase target = getStyleRange(row, column, FormatPropertyKind._fpt_bold);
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
	 * Checks bottom-border uniformity over columns column1 to column1 + column2 - 1 across the
	 * used rows. Without used rows, the holder gets the last such column's bottom border at row 0,
	 * and the result is true.
	 */
	public boolean allCellsEqualColumn(int column1, int column2,
			CellHolder output) {
		int rowsCount = this.getUsedRowCount();

		boolean result;

		if (rowsCount > 0) {
			result = this.hasUniformStyle(column1, 0, column1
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
	 * The text length of the cell, or -1 when the cell is missing or reading it throws.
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
	 * The column info at index, not retained; null past the end of the list.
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
	 * Sets the default height and the height of every row present, marking each row as locked.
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

	/**
	 * setCellPair applies the edit to (row, column) and its getNext edit to (row + 1, column).
	 */
	public void setIntIfEditable(int row, int column, int value) {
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

	public void notifyRangeChange(int e1, int e2, int e3, int e4) {
		if (this.changeListener != null) {
			if ((e1 == 0) && (e2 == 0)) {
				this.changeListener.clearAll();
			} else {
				this.changeListener.onRangeChanged(e2, e1, e4, e3);
			}

		}
	}

	public void applyRangeAttribute(int row1, int column1, int row2,
			int column2, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.isValidRange(row1, column1, row2, column2)) {
			CellEdit operation = new BorderLineEdit(BorderLineEdit.TOP, false, value);
			this.applyEditRangeShifted(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	public void applyEditRangeShifted(int row1, int column1, int row2,
			int column2, CellEdit edit) {
		this.forEachCellInRange(row1, column1, row2, column2, (RecordModifier) edit);

		CellEdit dup = edit.duplicate();

		this.forEachCellInRange(row1 + 1, column1, row2 + 1, column2, (RecordModifier) dup);

		if (dup != null) {
			dup.release();
		}
	}

	public void applyFormatOptionToRange(int row, int e1, CellChangeType flag) {
		boolean saved = this.setProtectionCheck(true);

		this.applyCellStyle(row, e1, flag, false);

		this.setProtectionCheck(saved);
	}

	public void applyEditShifted(int row, int column, CellEdit edit) {
		this.applyFormatToRow(row, column, (RecordModifier) edit);

		CellEdit dup = edit.duplicate();

		this.applyFormatToRow(row + 1, column, (RecordModifier) dup);

		if (dup != null) {
			dup.release();
		}
	}

	public void setCachedValue(MutableString value) {
		if (this.selection != null) {
			this.selection.release();

			this.selection = null;
		}

		this.selection = ArchiveCodec.copyOrDefault(value,
				true, TriState._invalid_bool);
	}

	public void applyIntAttr(CellExtent range, int value) {
		RecordModifier operation = new TextColorModifier(value);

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
		FormatBase target = this.getCommonFormat(row1, column1, row2, 
				column2, FormatPropertyKind._fpt_thousand_separator);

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
		FormatBase target = this.getCommonFormat(row1, column1, row2, 
				column2, FormatPropertyKind._fpt_text_color);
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
		int startRow = MathUtil.max(MathUtil
				.minValue(row1, row2), 0);
		int endRow = MathUtil.max(row1, row2);
		int startColumn = MathUtil.max(MathUtil
				.minValue(column1, column2), 0);
		int endColumn = MathUtil.max(column1, column2);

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

		FormatBase target = this.getStyleRange(column, row, FormatPropertyKind._fpt_italic);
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

		FormatBase target = this.getStyleRange(row, column, 
				FormatPropertyKind._fpt_fill_foreground_color);
		if (target != null) {
			if (output != null) {
				output.setValue(target.getForegroundColor());
			}

		} else {
			found = false;
		}

		return found;
	}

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
		return this.getTextAt(row, column, true);
	}

	public ChartLinkState removeColumn(int index) {
		ChartLinkState target = this.getColumn(index);

		if (target != null) {
			target.clear();
		}

		return target;
	}

	public void setAlignmentValue(int row, int column, int value) {
		boolean saved = this.setProtectionCheck(true);

		if (this.canEditCell(row, column)) {
			CellEdit operation = new BorderLineEdit(BorderLineEdit.LEFT, false, value);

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
			CellEdit operation = new BorderLineEdit(BorderLineEdit.RIGHT, true, value);
			this.setRangeWithCopy(row1, column1, row2, column2, operation);
			if (operation != null) {
				operation.release();
			}

		}

		this.setProtectionCheck(saved);
	}

	public void applyFormatAllColumns(int column, int r1, CellChangeType flag) {
		boolean saved = this.setProtectionCheck(true);

		this.applyCellStyleToRange(0, column, this.getColumnCount() - 1, column
				 + (r1 - 1), flag, false);

		this.setProtectionCheck(saved);
	}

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
			this.changeListener.setSheetName(value);
		}
	}

	public void applyFontAttr(CellExtent range, int value) {
		boolean saved = this.setProtectionCheck(true);

		this.setRangeAlignment(range, value);

		this.setProtectionCheck(saved);
	}

	public void setUnderline(CellExtent range, boolean value) {
		boolean saved = this.setProtectionCheck(true);

		this.setBorderAt(range, value ? UnderlineType._ut_single
				: UnderlineType._ut_none);

		this.setProtectionCheck(saved);
	}

	public void setEditing(boolean value) {
		this.busy = value;
	}

	/**
	 * Grid visibility is held in gridVisible, the same field setGridVisible writes.
	 */
	public boolean isGridVisible() {
		return this.gridVisible;
	}

// Sheet model: cell and range format setters and getters, range helpers and style lookups.

	public boolean isValidRange(int row1, int col1, int row2, int col2) {
		if (row1 == Integer.MAX_VALUE || col1 == Integer.MAX_VALUE || row2 == Integer.MAX_VALUE || col2 == Integer.MAX_VALUE || row1 > row2 || col1 > col2) {
			return false;
		}
		return true;
	}

	public boolean fillWrap(int r1, int c1, int r2, int c2, BoolHolder flag) {
		boolean result = false;
		FormatBase fmt = getCommonFormat(r1, c1, r2, c2, FunctionEnums.FormatPropertyKind._fpt_wrap);
		if (fmt != null) {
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
		if (collectRangeCells(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (alignVal != null) {
				alignVal.setValue(sig != null ? sig.getFlags() : 0);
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
		FormatBase fmt = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_italic);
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
		boolean previous = setProtectionCheck(true);
		ByteBuf color = new ByteBuf(-256);
		if (fillTextColor(row, col, color)) {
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
			result = allCellsEqualRegion(0, row, maxCols - 1, row + col - 1, holder);
		} else {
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
		int total = ArchiveCodec.countItems(tables);
		for (int i = 0; i < total; ++i) {
			result = (FormulaResult)ArchiveCodec.itemAt2(tables, i);
			if (ArchiveCodec.isEqualValue(result.getName(), row)) {
				return result;
			}
		}
		return null;
	}

	public ChartLinkState getOrCreateRow2(int row) {
		ChartLinkState ColumnInfo = removeColumn(row);
		if (ColumnInfo == null) {
			ColumnInfo = new ChartLinkState();
			ArchiveCodec.insertAt(columnInfos, row, ColumnInfo);
		} else {
			ColumnInfo.retain();
		}
		return ColumnInfo;
	}

	public void setFillPattern(int r1, int c1, int pattern) {
		boolean previous = setProtectionCheck(true);
		if (canEditCell(r1, c1)) {
			CellEdit patternCell = new BorderLineEdit(BorderLineEdit.LEFT, false, pattern);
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
			CellEdit fillCell = new BorderLineEdit(BorderLineEdit.BOTTOM, false, new_color);
			applyRangeFormat(r1, c1, r2, c2, fillCell);
			if (fillCell != null) {
				fillCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setBorderStyle(int side, int thickness, FunctionEnums.CellChangeType operation) {
		boolean previous = setProtectionCheck(true);
		applyCellStyleToRange(side, 0, side + thickness - 1, getUsedRowCount() - 1, operation, false);
		setProtectionCheck(previous);
	}

	public void setCellPair(int r1, int c1, CellEdit edit1) {
		applyCellOperation(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyCellOperation(r1 + 1, c1, edit2);
		if (edit2 != null) {
			edit2.release();
		}
	}

	public void setRangeAlignment(CellExtent range, int new_align) {
		CellEdit alignmentCell = new BorderLineEdit(BorderLineEdit.TOP, false, new_align);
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

	public boolean isColumnHeadersVisible() {
		return showHeaders;
	}

	public boolean isWrapTrue(int r1, int c1, int r2, int c2) {
		BoolHolder wrap = new BoolHolder(false);
		return !fillLocked(r1, c1, r2, c2, wrap) || wrap.getValue();
	}

	public boolean fillLocked(int r1, int c1, int r2, int c2, BoolHolder locked) {
		boolean result = false;
		FormatBase fmt = getCommonFormat(r1, c1, r2, c2, FunctionEnums.FormatPropertyKind._fpt_locked);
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
		if (hasUniformStyle(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (lockedOut != null) {
				lockedOut.setValue(sig != null ? sig.getFlags() : 0);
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
		FormatBase fmt = getCellPair(r1, c1, FunctionEnums.FormatPropertyKind._fpt_underline);
		if (fmt != null) {
			if (underline != null) {
				underline.setValue(fmt.getUnderlineType() != ValueTypes.UnderlineType._ut_none);
			}
		} else {
			result = false;
		}
		return result;
	}

	public boolean fillTextColor(int row, int col, ByteBuf color) {
		boolean result = false;
		FormatBase fmt = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_text_color);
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
			result = allCellsEqualRegion(r1, 0, r1 + c1 - 1, maxRows - 1, holder);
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

	public ArrayValue getAnchors() {
		return anchors;
	}

	public CellFormat7 getStyleAt(int col) {
		CellFormat7 result = null;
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
		if (canEditCell(r1, c1)) {
			CellEdit patternCell = new BorderLineEdit(BorderLineEdit.RIGHT, false, pattern);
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
			CellEdit colorCell = new BorderLineEdit(BorderLineEdit.LEFT, false, new_color);
			applyEditRange(r1, c1, r2, c2, colorCell);
			if (colorCell != null) {
				colorCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setCellPairRow(int r1, int c1, CellEdit edit1) {
		applyCellOperation(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyCellOperation(r1, c1, edit2);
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
		RecordModifier wrapCell = new ItalicModifier(wrap);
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
		if (allCellsEqualRange(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (fillColorOut != null) {
				fillColorOut.setValue(sig != null ? sig.getFlags() : 0);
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
		FormatBase fmt = getCellPair(col, row, FunctionEnums.FormatPropertyKind._fpt_underline);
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

	public SheetObject getBackgroundPicture() {
		return backgroundPicture;
	}

	public CellFormat7 getStyleOrBlank(int col) {
		CellFormat7 result = getStyleAt(col);
		return result == null ? getDefaultStyle() : result;
	}

	public CellFormat7 getStyleAtCell(int row, int col) {
		boolean wrap = setProtectionCheck(true);
		CellFormat7 result = getEffectiveFormat(row, col);
		setProtectionCheck(wrap);
		return result;
	}

	public void setFillPatternCell(int r1, int c1, int pattern) {
		boolean previous = setProtectionCheck(true);
		if (canEditCell(r1, c1)) {
			CellEdit patternCell = new BorderLineEdit(BorderLineEdit.RIGHT, false, pattern);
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
			CellEdit widthCell = new BorderLineEdit(BorderLineEdit.RIGHT, false, new_width);
			applyEditRangeShifted(r1, c1, r2, c2, widthCell);
			if (widthCell != null) {
				widthCell.release();
			}
		}
		setProtectionCheck(previous);
	}

	public void setCellPairColumn(int r1, int c1, CellEdit edit1) {
		applyCellOperation(r1, c1, edit1);
		CellEdit edit2 = edit1.getNext();
		applyCellOperation(r1, c1, edit2);
		if (edit2 != null) {
			edit2.release();
		}
	}

	public void setRangeBorder(CellExtent range, int new_border) {
		CellEdit borderCell = new BorderLineEdit(BorderLineEdit.BOTTOM, false, new_border);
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
		if (r2 > 0 || c2 > 0) {
			return true;
		}
		return false;
	}

	public boolean getFillValueAt(int r1, int c1, int r2, int c2, ByteBuf fillValueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (allCellsEqualRegion(r1, c1, r2, c2, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (fillValueOut != null) {
				fillValueOut.setValue(sig != null ? sig.getFlags() : 0);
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
		FormatBase fmt = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_thousand_separator);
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
		FormatBase fmt = getCellPair(col, row, FunctionEnums.FormatPropertyKind._fpt_text_color);
		if (fmt != null) {
			if (color != null) {
				color.setValue(fmt.getTextColor());
			}
			result = true;
		}
		return result;
	}

	public CellFormat7 getCellStyle(int row) {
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

	public CellFormat7 getDefaultStyle() {
		return printer.getDefaultDxf();
	}

	/**
	 * The effective format of one cell for a lookup that names the property it reads.
	 */
	public FormatBase getCellPair(int row, int col, FunctionEnums.FormatPropertyKind pt) {
		return getCell(row, col);
	}

	public FormatBase getCellPair(CellExtent extent, FunctionEnums.FormatPropertyKind pt) {
		return getCommonFormat(extent.left, extent.top, extent.left + extent.width - 1, extent.top + extent.height - 1, pt);
	}

	/**
	 * The format of the first cell when every cell of the range has the same value for pt, else
	 * null (as getStyleRange does for whole columns).
	 */
	public FormatBase getCommonFormat(int left, int top, int right, int bottom, FunctionEnums.FormatPropertyKind pt) {
		FormatBase res = null;
		// Cells past the used rows and columns all format alike, so one row and one column beyond
		// them stand for the rest of a whole-row or whole-column range.
		int lastRow = MathUtil.min(bottom, getRowCount());
		int lastCol = MathUtil.min(right, getColumnCount());
		for (int row = top; row <= lastRow; row++) {
			for (int col = left; col <= lastCol; col++) {
				FormatBase cur = getCell(row, col);
				if (res == null) {
					res = cur;
				} else if (cur != null && !res.isSameProperty(pt, cur)) {
					return null;
				}
			}
		}
		return res;
	}

	public FormatBase getCellPair(int row, int col) {
		ResolvedCellFormat fmt = null;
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
			changeListener.setCellStyle(col, row, value);
		}
	}

	public void refreshRegion(int row, int col, int w, int h) {
		invalidateRegion(row, col, w, h);
		notifyRangeChanged(row, col, w, h);
		// invalidateRegion stored the region with its left column at row and its top row at col,
		// over w further columns and h further rows.
		registerMergedRegion(row, col, w, h);
		refresh();
		refreshIfNeeded();
	}

	public void setRangeColor2(CellExtent range, int new_color) {
		boolean previous = setProtectionCheck(true);
		setRangeStyle(range, new_color);
		setProtectionCheck(previous);
	}

	public void setRangeEnabled(CellExtent range, boolean enabled) {
		RecordModifier enabledCell = new StrikethroughModifier(enabled);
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
		FormatBase fmt = getCommonFormat(r1, c1, r2, c2, FunctionEnums.FormatPropertyKind._fpt_decimal_places);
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
		FormatBase fmt = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_thousand_separator);
		if (fmt != null) {
			if (sepOut != null) {
				sepOut.setValue(fmt.isThousandSeparated());
			}
			result = true;
		}
		return result;
	}

	public boolean readRowValue(int r1, int c1, ByteBuf valueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (getOrCreateCell(r1, c1, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (valueOut != null) {
				valueOut.setValue(sig != null ? sig.getFlags() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public ValueTypes.ActionResult getSpanStatus(int startLine, int count, int direction) {
		boolean previous = setProtectionCheck(true);
		ValueTypes.ActionResult result = checkCanDeleteRowRange(startLine, direction);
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
		if (hasRowBelow(position, opt)) {
			updateLinks(true, position, opt);
			insertRows2(position, opt);
		}
		setProtectionCheck(previous);
	}

	public void mergeRegion(int x, int y, int w, int h) {
		addMergedRegion(x, y, w, h);
	}

	public void setRangeStyle(CellExtent range, int new_style) {
		CellEdit styleCell = new BorderLineEdit(BorderLineEdit.LEFT, false, new_style);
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
		return printer != null ? printer.isActive() : false;
	}

	public boolean getWrapFlag(int row, int col, BoolHolder wrapOut) {
		boolean result = false;
		FormatBase fmt = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_wrap);
		if (fmt != null) {
			if (wrapOut != null) {
				wrapOut.setValue(fmt.isWrapped());
			}
			result = true;
		}
		return result;
	}

	/** The single-cell case of fetchRowCell: the region (r1, c1, r1, c1). */
	public boolean fetchCell(int r1, int c1, CellHolder holder) {
		return allCellsEqualRegion(r1, c1, r1, c1, holder);
	}

	public boolean getValueCell(int r1, int c1, ByteBuf valueOut) {
		boolean result = false;
		CellHolder holder = new CellHolder();
		if (fetchCell(r1, c1, holder)) {
			CellSignature sig = (CellSignature)holder.getCell();
			if (valueOut != null) {
				valueOut.setValue(sig != null ? sig.getFlags() : 0);
			}
			result = true;
		}
		holder.clear();
		if (holder != null) {
			holder.release();
		}
		return result;
	}

	public ValueTypes.ActionResult getRowSpanStatus(int row, int col, int span) {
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
		dataSource.clearColumn(this, row);
	}

	public void invalidateRegion(int r1, int c1, int h, int w) {
		// Merges the block first, then empties every covered cell except the anchor (r1, c1). The
		// first loop walks the first coordinate from r1+1 to r1+h at c1. The second covers c1+1 to
		// c1+w, each over r1 to r1+h. For r1=2, c1=3, h=1, w=1, cells (3,3), (2,4) and (3,4) are
		// emptied and (2,3) keeps its content. A zero or negative h or w skips its loop. As the
		// loops, the block takes r1 as its column and c1 as its row.
		addMergedRegion(c1, r1, w, h);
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
		FormatBase fmt = getCellPair(r1, c1, FunctionEnums.FormatPropertyKind._fpt_wrap);
		if (fmt != null) {
			if (wrapOut != null) {
				wrapOut.setValue(fmt.isWrapped());
			}
			result = true;
		}
		return result;
	}

    protected FormatCache formatCache = null;

    public double getColumnWidth(int col) {
        ChartLinkState link;
        double result;
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)
                && (link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col)) != null) {
            result = link.getValue();
        } else {
            result = 0.0;
        }
        return result == 0.0 ? getDefaultColumnWidth() : result;
    }

    public boolean readCellFlags(int row, int col, ByteBuf outFlags) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (allCellsEqualRow(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFlags != null) {
                outFlags.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public ActionResult getCellEditState(int row, int col, int count) {
        // run the check with protection checking on, then restore the previous state
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = checkCanInsertColumns(col, count);
        setProtectionCheck(wasChecking);
        return result;
    }

    public void refreshRowLayout(int row) {
        FormatCache ps = dataSource;
        ps.clearRow(this, row);
    }

    public void insertRows2(int row, int count) {
        boolean result = shiftRowsDown(row, count);
        if (result) {
            notifyRowsInserted2(row, count);
            refreshIfNeeded();
            changeTracker.refresh();
        }
        refresh();
    }

    public void notifyRangeChanged(int top, int left, int bottom, int right) {
        if (changeListener != null) {
            changeListener.onRangeChanged(top, left, bottom, right);
        }
    }

    public void setRangeFormat2(CellExtent range, int formatValue) {
        CellEdit edit = new BorderLineEdit(BorderLineEdit.RIGHT, false, formatValue);
        boolean sizedByCells = range.sizedByCells;
        boolean wholeRows = range.wholeRows;

        if (sizedByCells && wholeRows) {
            // no-op
        } else if (sizedByCells) {
            applyEditShifted(range.left, range.width, edit);
        } else if (wholeRows) {
            setCellPairColumn(range.top, range.height, edit);
        } else {
            applyEditRangeShifted(range.left, range.top,
                    range.getRight(), range.getBottom(), edit);
        }

        if (edit != null) {
            edit.release();
        }
    }

    public boolean checkColumnLocked(int row, int col, BoolHolder outLocked) {
        boolean found = false;
        FormatBase csd = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_locked);
        if (csd != null) {
            if (outLocked != null) {
                outLocked.setValue(csd.isLocked());
            }
            found = true;
        }
        return found;
    }

    public boolean readCellWidth(int row, int col, ByteBuf outValue) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (allCellsEqualColumn(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outValue != null) {
                outValue.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public ActionResult getCellFormatState(int row, int col, int count) {
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = checkCanInsertRows(col, count);
        setProtectionCheck(wasChecking);
        return result;
    }

    // ---- Merged regions

    public void addMergedRegion(int startRow, int startCol, int endRow, int endCol) {
        mergedRanges = mergedRanges == null ? new NodeList() : mergedRanges;

        int count = ArchiveCodec.countItems((ArrayValue) mergedRanges);
        boolean updated = false;
        for (int i = 0; i < count; i++) {
            MergedRegion region = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            if (region.topRow == startRow && region.leftCol == startCol) {
                region.rowSpan = endRow;
                region.colSpan = endCol;
                updated = true;
                break;
            }
        }

        if (!updated) {
            MergedRegion newRegion = new MergedRegion(startCol, startRow, endCol, endRow);
            ArchiveCodec.appendItem(mergedRanges, newRegion, false);
        }
    }

    /** Merges the cells from (col, row) over colSpan further columns and rowSpan further rows. */
    public void mergeCells(int col, int row, int colSpan, int rowSpan) {
        addMergedRegion(row, col, rowSpan, colSpan);
    }

    /** Tells the listener about a merged region added to mergedRanges: (col, row) and its spans. */
    public void registerMergedRegion(int col, int row, int colSpan, int rowSpan) {
        if (changeListener != null) {
            changeListener.mergeCells(col, row, colSpan, rowSpan);
        }
    }

    /** Tells the listener that the merged region anchored at (col, row) has been removed. */
    public void onMergedRegionRemoved(int row, int col) {
        if (changeListener != null) {
            changeListener.refreshMerges(col, row);
        }
    }

    public void removeMergedRegionsInRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        int count = ArchiveCodec.countItems((ArrayValue) mergedRanges);
        for (int i = 0; i < count; i++) {
            MergedRegion region = (MergedRegion) ArchiveCodec.itemAt2(mergedRanges, i);
            int col = region.leftCol;
            int row = region.topRow;
            if (firstCol <= col && col <= lastCol && firstRow <= row && row <= lastRow) {
                ArchiveCodec.removeItemAt(mergedRanges, i, true);
                count--;
                i--;
                onMergedRegionRemoved(row, col);
            }
        }
    }

    public void setZoom(int zoom) {
        protectionFlags = zoom;
    }

    public boolean shiftRowsDown(int row, int count) {
        boolean result = false;

        int total = ArchiveCodec.countItems((ArrayValue) rows);
        if (row < total) {
            for (int i = 0; i < count; i++) {
                CellAccessor newRow = new CellAccessor(this);
                ArchiveCodec.setOrInsertAt(rows, newRow, row, false);
            }
            cachedRowCount = Integer.MAX_VALUE;
            int rowTotal = getUsedRowCount();
            int endRow = row + count;
            if (endRow < rowTotal) {
                for (int r = endRow; r < rowTotal; r++) {
                    CellAccessor ca = getRow(r);
                    if (ca != null) {
                        int cellCount = ca.getCellCount();
                        for (int c = 0; c < cellCount; c++) {
                            FormulaCell3 fc = ca.getCell(c);
                            if (fc != null) {
                                fc.shiftRefs(c, r);
                            }
                        }
                    }
                }
            }
            notifyRowsShown(row, count);
            referenceTracker.insertRows(row, count);
            result = true;
        }

        return result;
    }

    public void setRangeFormatQuiet(CellExtent range, int value) {
        boolean wasChecking = setProtectionCheck(true);
        applyRangeFormat(range, value);
        setProtectionCheck(wasChecking);
    }

    public boolean checkRowLocked(int row, int col, BoolHolder outLocked) {
        boolean found = false;
        FormatBase csd = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_locked);
        if (csd != null) {
            if (outLocked != null) {
                outLocked.setValue(csd.isLocked());
            }
            found = true;
        }
        return found;
    }

    public boolean readCellFont(int row, int col, ByteBuf outFont) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (fetchColumnCell(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFont != null) {
                outFont.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    public void notifyRowsInserted2(int row, int count) {
        if (changeListener != null) {
            changeListener.insertRows(row, count);
        }
    }

    public void applyRangeFormat(CellExtent range, int formatValue) {
        RecordModifier rm = new NumericFormatModifier(formatValue);
        setRangeRule(range, rm);
        if (rm != null) {
            rm.release();
        }
    }

    public boolean readCellFill(int row, int col, ByteBuf outFill) {
        boolean found = false;
        CellHolder cellHolder = new CellHolder();
        if (fetchRowCell(row, col, cellHolder)) {
            CellSignature sig = (CellSignature) cellHolder.getCell();
            if (outFill != null) {
                outFill.setValue(sig != null ? sig.getFlags() : 0);
            }
            found = true;
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        return found;
    }

    @Override
    public void dispose() {
        if (selection != null) {
            selection.release();
            selection = null;
        }
        if (format != null) {
            format.release();
            format = null;
        }
        ArchiveCodec.releaseChildren(tables);
        if (tables != null) {
            tables.release();
            tables = null;
        }
        if (referenceTracker != null) {
            referenceTracker.release();
            referenceTracker = null;
        }
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        if (formatCache != null) {
            formatCache.release();
            formatCache = null;
        }
        if (changeTracker != null) {
            changeTracker.release();
            changeTracker = null;
        }
        if (columnLayout != null) {
            columnLayout.release();
            columnLayout = null;
        }

        ArchiveCodec.releaseChildren(columnInfos);
        if (columnInfos != null) {
            columnInfos.release();
            columnInfos = null;
        }

        int count = ArchiveCodec.countItems((ArrayValue) rows);
        for (int i = 0; i < count; i++) {
            CellAccessor ca = (CellAccessor) ArchiveCodec.itemAt2(rows, i);
            if (ca != null) {
                ca.clear();
            }
        }

        ArchiveCodec.releaseChildren(rows);
        if (rows != null) {
            rows.release();
            rows = null;
        }

        ArchiveCodec.releaseChildren(mergedRanges);
        if (mergedRanges != null) {
            mergedRanges.release();
            mergedRanges = null;
        }
        ArchiveCodec.releaseChildren(anchors);
        if (anchors != null) {
            anchors.release();
            anchors = null;
        }
        ArchiveCodec.releaseChildren(hyperlinks);
        if (hyperlinks != null) {
            hyperlinks.release();
            hyperlinks = null;
        }
        if (changeListener != null) {
            changeListener.release();
            changeListener = null;
        }
        if (backgroundPicture != null) {
            backgroundPicture.release();
            backgroundPicture = null;
        }
        if (relationshipHolder != null) {
            relationshipHolder.release();
            relationshipHolder = null;
        }
        if (cache != null) {
            cache.release();
            cache = null;
        }
        if (tableDefinitions != null) {
            tableDefinitions.release();
            tableDefinitions = null;
        }
    }

    public void removeRows(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        if (hasPositiveCount(row, count)) {
            updateLinks(false, row, count);
            insertColumns(row, count);
        }
        setProtectionCheck(wasChecking);
    }

    public void setRangeBorder(int left, int top, int right, int bottom) {
        int bottom2 = left + right;
        int right2 = top + bottom;

        CellHolder cellHolder = new CellHolder();
        CellSignature topSig = null;
        if (collectRangeCells(left, top, bottom2, top, cellHolder)) {
            topSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature bottomSig = null;
        if (hasUniformStyle(left, right2, bottom2, right2, cellHolder)) {
            bottomSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature leftSig = null;
        if (allCellsEqualRange(left, top, left, right2, cellHolder)) {
            leftSig = (CellSignature) cellHolder.detachCell();
        }
        CellSignature rightSig = null;
        if (allCellsEqualRegion(bottom2, top, bottom2, right2, cellHolder)) {
            rightSig = (CellSignature) cellHolder.detachCell();
        }
        cellHolder.clear();
        if (cellHolder != null) {
            cellHolder.release();
        }
        if ((topSig != null && topSig.getFlags() != 0)
                || (bottomSig != null && bottomSig.getFlags() != 0)
                || (leftSig != null && leftSig.getFlags() != 0)
                || rightSig == null || rightSig.getFlags() == 0) {
        }

        BoolHolder dirtyHolder = new BoolHolder(false);
        FormulaCell3 origin = getOrCreateCell(left, top, dirtyHolder);
        CellFormat7 originFmt = getStyleAtCell(left, top);
        CellFormat2 copy = new CellFormat2(originFmt);
        copy.setBorder((BorderImport) null);
        origin.applyStyle(copy);
        if (copy != null) {
            copy.release();
        }

        for (int row = top; row <= right2; row++) {
            for (int col = left; col <= bottom2; col++) {
                if (row != top || col != left) {
                    FormulaCell3 fc = getOrCreateCell(col, row, dirtyHolder);
                    fc.copyIndices(origin, true);
                    if (fc != null) {
                        fc.release();
                    }
                }
            }
        }
        if (origin != null) {
            origin.release();
        }

        if (topSig != null && topSig.getFlags() != 0) {
            applyRangeAttribute(left, top, bottom2, top, topSig.getFlags());
            setRangeStyle(left, top, bottom2, top, topSig.getStyleValue());
        } else {
            applyRangeAttribute(left, top, bottom2, top, 0);
        }

        if (bottomSig != null && bottomSig.getFlags() != 0) {
            setFillColor(left, right2, bottom2, right2, bottomSig.getFlags());
            setCellIntRange(left, right2, bottom2, right2, bottomSig.getStyleValue());
        } else {
            setFillColor(left, right2, bottom2, right2, 0);
        }

        if (leftSig != null && leftSig.getFlags() != 0) {
            setBorderColor(left, top, left, right2, leftSig.getFlags());
            applyIntRangeFormat(left, top, left, right2, leftSig.getStyleValue());
        } else {
            setBorderColor(left, top, left, right2, 0);
        }

        if (rightSig != null && rightSig.getFlags() != 0) {
            setBorderWidth(bottom2, top, bottom2, right2, rightSig.getFlags());
            applyUnitRangeFormat(bottom2, top, bottom2, right2, rightSig.getStyleValue());
        } else {
            setBorderWidth(bottom2, top, bottom2, right2, 0);
        }

        if (topSig != null) {
            topSig.release();
        }
        if (bottomSig != null) {
            bottomSig.release();
        }
        if (leftSig != null) {
            leftSig.release();
        }
        if (rightSig != null) {
            rightSig.release();
        }
    }

    public boolean isColumnVisible(int col) {
        boolean result = true;
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)) {
            ChartLinkState link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col);
            if (link != null) {
                result = link.isAbsoluteRow() ? true : !link.isRange();
            }
        }
        return result;
    }

    public boolean readDecimalPlaces(int row, int col, ByteBuf outPlaces) {
        boolean found = false;
        FormatBase csd = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_decimal_places);
        if (csd != null) {
            if (outPlaces != null) {
                outPlaces.setValue(csd.getDecimalPlaces());
            }
            found = true;
        }
        return found;
    }

    public double getRowHeight(int index) {
        double result = 0.0;
        CellAccessor ca = getRow(index);
        if (ca != null) {
            result = ca.getValue();
        }
        return result == 0.0 ? getDefaultRowHeight() : result;
    }

    public ActionResult checkEditRange(int top, int left, int bottom, int right) {
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = SheetPolicy.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected) {
            if (isWrapTrue(top, left, bottom, right)) {
                result = SheetPolicy.ActionResult._spreadsheet_action_not_allowed_protected;
            }
        }
        if (result == SheetPolicy.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            result = changeListener.checkEditRange(top, left, bottom, right);
        }
        setProtectionCheck(wasChecking);
        return result;
    }

    /** One cell is editable when the one-cell range check allows it. */
    public boolean canEditCell(int row, int col) {
        return checkEditRange(row, col, row, col) == SheetPolicy.ActionResult._spreadsheet_action_allowed;
    }

    /** One cell may be formatted when the one-cell range check allows it. */
    public boolean canFormatCell(int row, int col) {
        return checkFormatRange(row, col, row, col) == SheetPolicy.ActionResult._spreadsheet_action_allowed;
    }

    public boolean hasPositiveCount(int row, int count) {
        return count > 0;
    }

    public boolean readDecimalPlacesB(int row, int col, ByteBuf outPlaces) {
        boolean found = false;
        FormatBase csd = getCellPair(row, col, FunctionEnums.FormatPropertyKind._fpt_decimal_places);
        if (csd != null) {
            if (outPlaces != null) {
                outPlaces.setValue(csd.getDecimalPlaces());
            }
            found = true;
        }
        return found;
    }

    public int getUsedRowCount() {
        // Integer.MAX_VALUE marks the cached count as stale
        if (cachedRowCount == Integer.MAX_VALUE) {
            cachedRowCount = 0;
            int count = ArchiveCodec.countItems((ArrayValue) rows);
            int r = count;
            while (--r >= 0) {
                CellAccessor ca = getRow(r);
                if (ca != null && ca.getCellIndex() > 0) {
                    cachedRowCount = r + 1;
                    break;
                }
            }
        }
        return cachedRowCount;
    }

    public ActionResult checkFormatRange(int top, int left, int bottom, int right) {
        boolean wasChecking = setProtectionCheck(true);
        ActionResult result = SheetPolicy.ActionResult._spreadsheet_action_allowed;
        if (cellsProtected) {
            if (isWrapTrue(top, left, bottom, right)) {
                result = SheetPolicy.ActionResult._spreadsheet_action_not_allowed_protected;
            }
        }
        if (result == SheetPolicy.ActionResult._spreadsheet_action_allowed && changeListener != null) {
            result = changeListener.checkFormatRange(top, left, bottom, right);
        }
        setProtectionCheck(wasChecking);
        return result;
    }

    public void insertColumns(int row, int count) {
        boolean result = shiftColumnsRight(row, count);
        if (result) {
            notifyColumnsInserted(row, count);
            refreshIfNeeded();
            changeTracker.refresh();
        }
        refresh();
    }

    public boolean hasRow(int row) {
        boolean result = false;
        CellAccessor ca = getRow(row);
        if (ca != null) {
            result = ca.isLocked();
        }
        return result;
    }

    public int getMaxColumn() {
        return dirtyColumn;
    }

    public boolean isColumnFixed(int col) {
        if (col < ArchiveCodec.countItems((ArrayValue) columnInfos)) {
            ChartLinkState link = (ChartLinkState) ArchiveCodec.itemAt2(columnInfos, col);
            if (link != null) {
                return link.isAbsoluteCol();
            }
        }
        return false;
    }

    public boolean shiftColumnsRight(int row, int count) {
        boolean result = true;

        int maxCount = MathUtil.min(count, getMaxColumnCount());
        int maxCol = getMaxColumn();
        if (row < maxCol) {
            int rowCount = getUsedRowCount();
            int totalCount = 0;
            for (int r = 0; r < rowCount; r++) {
                CellAccessor ca = getRow(r);
                if (ca != null && row < ca.getCellCount()) {
                    for (int i = 0; i < maxCount; i++) {
                        ca.insertCell(null, row);
                    }
                    int cellCount = ca.getCellCount();
                    int offset = row + maxCount;
                    for (int c = offset; c < cellCount; c++) {
                        FormulaCell3 fc = ca.getCell(c);
                        if (fc != null) {
                            fc.shiftRefs(c, r);
                        }
                    }
                    totalCount = 1;
                }
            }
            if (totalCount != 0) {
                insertRows(row, maxCount);
                referenceTracker.insertColumns(row, maxCount);
            }
        } else {
            result = false;
        }

        return result;
    }

    public int getRowCount() {
        return ArchiveCodec.countItems2((ArrayValue) rows);
    }

    /** The last row in use, -1 for an empty sheet. */
    public int getLastRow() {
        return getRowCount() - 1;
    }

    /** The last column in use, -1 for an empty sheet. */
    public int getLastColumn() {
        return getColumnCount() - 1;
    }

    public void notifyColumnsInserted(int col, int count) {
        if (changeListener != null) {
            changeListener.insertColumns(col, count);
        }
    }

    public boolean isRowLocked(int row) {
        boolean result = false;
        CellAccessor ca = getRow(row);
        if (ca != null) {
            result = ca.isHidden();
        }
        return result;
    }

    public int getColumnCount() {
        int maxCol = getMaxColumn();
        int colCount = ArchiveCodec.countItems2((ArrayValue) columnInfos);
        return MathUtil.max(maxCol, colCount);
    }

    public void truncateColumnInfo(int newCount, int removeCount) {
        int count = ArchiveCodec.countItems2((ArrayValue) columnInfos);
        if (newCount < count) {
            int toRemove = MathUtil.min(count, newCount + removeCount);
            int numRemove = toRemove - newCount;
            for (int i = 0; i < numRemove; i++) {
                ArchiveCodec.clearAt(columnInfos, newCount);
            }
        }
    }

    public int getMaxColumnCount() {
        return 16384;
    }

    public void removeRowsAndRefresh(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        if (isInRange(row, count)) {
            notifyRowsChanged(true, row, count);
            deleteRows2(row, count);
        }
        setProtectionCheck(wasChecking);
    }

    /** Freezes the panes at column col and row row, keeping the scrolled pane's first row and column. */
    public void setPanePosition(int col, int row) {
        setFreezePanes(row, col, splitRow, splitColumn);
    }

    /** The first row of the scrolled pane. */
    public void setRowAnchor(int row) {
        splitRow = row;
    }

    /** The first column of the scrolled pane. */
    public void setColumnAnchor(int col) {
        splitColumn = col;
    }

    /** Whether outline summary rows sit below their detail rows. */
    public void setOutline(boolean summaryBelow) {
        outlineSummaryBelow = summaryBelow;
    }

    /** Whether outline summary columns sit right of their detail columns. */
    public void setOutlineColumns(boolean summaryRight) {
        outlineSummaryRight = summaryRight;
    }

    public int getFrozenRows() {
        return frozenRows;
    }

    public int getFreezeRow() {
        return getFrozenRows();
    }

    public int getFreezeColumn() {
        return getFrozenColumns();
    }

    /** The first row of the scrolled pane, as setFreezePanes stored it. */
    public int getTopVisibleRow() {
        return getSplitRow();
    }

    public int getLeftVisibleColumn() {
        return getSplitColumn();
    }

    public boolean isInRange(int row, int count) {
        return count > 0;
    }

    public int getFrozenColumns() {
        return frozenColumns;
    }

    public void deleteRows2(int row, int count) {
        deleteRowCells(row, count);
        notifyRowsDeleted2(row, count);
        refresh();
        refreshIfNeeded();
        changeTracker.refresh();
    }

    public int getSplitRow() {
        return splitRow;
    }

    public void deleteRowCells(int row, int count) {
        int rowCount = getRowCount();
        if (row < rowCount) {
            int end = MathUtil.min(rowCount, row + count);
            if (changeTracker != null) {
                changeTracker.removeRulesInRange(-1, -1, row, row + count);
            }
            if (referenceTracker != null && tables != null) {
                referenceTracker.shiftCellsInRange(-1, -1, row, row + count);
            }

            int r = end;
            while (--r >= row && r < end) {
                CellAccessor ca = (CellAccessor) ArchiveCodec.itemAt2(rows, r);
                if (ca != null) {
                    int cellCount;
                    int total = cellCount = ca.getCellCount();
                    while (--cellCount >= 0 && cellCount < total) {
                        unshareFormulas(cellCount, r);
                    }
                }
            }

            r = end;
            while (--r >= row && r < end) {
                CellAccessor ca = getRow(r);
                if (ca != null) {
                    ca.clear();
                }
            }

            int removeCount = end - row;
            for (int i = 0; i < removeCount; i++) {
                ArchiveCodec.clearAt(rows, row);
            }

            cachedRowCount = Integer.MAX_VALUE;
            int rowTotal = getUsedRowCount();
            int endRow = row;
            if (endRow < rowTotal) {
                for (int rr = endRow; rr < rowTotal; rr++) {
                    CellAccessor ca = getRow(rr);
                    if (ca != null) {
                        int cellCount = ca.getCellCount();
                        for (int c = 0; c < cellCount; c++) {
                            FormulaCell3 fc = ca.getCell(c);
                            if (fc != null) {
                                fc.shiftRefs(c, rr);
                            }
                        }
                    }
                }
            }

            compactRows();
            notifyRowsHidden(row, count);
        }
    }

    public int getSplitColumn() {
        return splitColumn;
    }

    public void notifyRowsDeleted2(int row, int count) {
        if (changeListener != null) {
            changeListener.deleteRows(row, count);
        }
    }

    /** The sheet's print area, inclusive; only meaningful while printAreaSet is true. */
    protected int printAreaTop = 0;
    protected int printAreaLeft = 0;
    protected int printAreaBottom = 0;
    protected int printAreaRight = 0;
    protected boolean printAreaSet = false;

    /** Rows first: top row, left column, bottom row, right column; defined marks the area as set. */
    public void setPrintArea(int top, int left, int bottom, int right, boolean defined) {
        printAreaTop = top;
        printAreaLeft = left;
        printAreaBottom = bottom;
        printAreaRight = right;
        printAreaSet = defined;
    }

    public void validatePrintArea() {
        if (printer != null && printer.silent) {
        }
    }

    public void deleteRowsChecked(int row, int count) {
        boolean wasChecking = setProtectionCheck(true);
        boolean canDelete = isInRange(row, count);
        if (canDelete) {
            notifyRowsChanged(false, row, count);
            deleteRows2(row, count);
        }
        refresh();
        refreshIfNeeded();
        setProtectionCheck(wasChecking);
    }}
