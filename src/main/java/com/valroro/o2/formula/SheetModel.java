package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.datetime.OffsetPoint;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class SheetModel extends BaseValue {
	public MutableString selection = null;
	public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
	public double columnWidth = 0;
	public double defaultColWidth = 0;
	public OffsetPoint format = null;
	public boolean autoRecalc = true;
	public boolean showHeaders = true;
	public ConditionalFormatResolver changeTracker = null;
	public SelectionSet columnLayout = null;
	public int activeRow = 0;
	public int activeCol = 0;
	public NodeList columnInfos = null;
	public NodeList cellTable = null;
	public NodeList rows = null;
	public int frozenRows = 0;
	public int frozenColumns = 0;
	public int frozenRows2 = 0;
	public int selectionRight = 0;
	public boolean autoRecalc2 = false;
	public boolean cellsProtected = false;
	public int protectionFlags = 0;
	public NodeList columnCache = null;
	public TableBorderResolver referenceTracker = null;
	protected FormatCache dataSource = null;
	public SheetHandle printer = null;
	public int cachedRowCount = 0;
	public int dirtyColumn = 0;
	public boolean dirty = false;
	public boolean dirty2 = false;
	public boolean dirty3 = false;
	public NodeList mergedRanges = null;
	public NodeList conditionalFormats = null;
	public NodeList hyperlinks = null;
	public boolean busy = false;
	public Cursor2 changeListener = null;
	public SheetObject renderer = null;
	protected CellStyleRefs cache = null;

	/**
	 * Builds an empty sheet. Integer.MAX_VALUE in cachedRowCount and true in dirty2 mark the
	 * caches as needing a rebuild. Rows are prefilled only when rowCount is positive.
	 */
	public SheetModel(SheetHandle handle, MutableString name, int rowCount, int colCount) {
		this.printer = handle;
		this.selection = ArchiveCodec.copyOrDefault(name, true, Constants.TriState._invalid_bool);
		this.visibility = ValueTypes.SheetVisibility._svs_visible;
		this.format = new OffsetPoint();
		this.autoRecalc = true;
		this.showHeaders = true;
		this.format.setValue(-256);
		this.autoRecalc2 = false;
		this.cellsProtected = false;
		this.protectionFlags = 0;
		this.columnCache = ArchiveCodec.getDefaultState();
		// These helpers receive this sheet before the rows and the fields set below are in place.
		this.referenceTracker = new TableBorderResolver(this);
		this.dataSource = new FormatCache(this);
		this.changeTracker = new ConditionalFormatResolver(this);
		this.columnLayout = new SelectionSet();
		this.activeRow = 0;
		// clearCaches puts this back to the same Integer.MAX_VALUE value.
		this.cachedRowCount = Integer.MAX_VALUE;
		this.activeCol = 0;
		this.dirtyColumn = 0;
		this.dirty2 = true;
		this.columnInfos = ArchiveCodec.getDefaultState();
		this.rows = ArchiveCodec.newIntValue(colCount);
		if(rowCount > 0) {
			fillEmptyRows(rowCount, colCount);
		}
		this.columnWidth = (double)15;
		this.defaultColWidth = (double)65;
		this.frozenRows = 0;
		this.frozenColumns = 0;
		this.frozenRows2 = 0;
		this.selectionRight = 0;
		this.mergedRanges = null;
		this.conditionalFormats = ArchiveCodec.getDefaultState();
		this.hyperlinks = ArchiveCodec.getDefaultState();
		this.busy = false;
		this.changeListener = null;
		this.renderer = null;
		this.dirty3 = false;
		this.cache = null;
	}

	public static BaseValue create(SheetHandle handle, MutableString name, int rowCount, int colCount) {
		return new SheetModel(handle, name, rowCount, colCount);
	}

	public void releaseGridHandle() {
		if(this.printer != null && this.printer.silent) {
		}
	}

	public boolean hasPositive(int start, int count) {
		return count > 0;
	}

	/**
	 * The order matters: cells are removed and renumbered before listeners are told, and the
	 * refreshes run last so they see the final layout.
	 */
	public void applyColumnShift(int start, int count) {
		this.shiftColumns(start, count);
		this.notifyColumnsShifted(start, count);
		this.refresh();
		this.refreshIfNeeded();
		this.changeTracker.refresh();
	}

	public boolean isMerged() {
		return this.dirty3;
	}

	public CellFormat7 getPrinterFormat() {
		return this.printer.getDefaultDxf();
	}

	/**
	 * In this class the first index picks a position inside a CellAccessor and the second picks
	 * the CellAccessor, as in getRow(r). Shared formulas are expanded in a separate first pass
	 * while every cell of the range is still in place.
	 */
	public void shiftColumns(int start, int count) {
		int rowTotal = this.getUsedRowCount();
		if(this.changeTracker != null) {
			this.changeTracker.removeRulesInRange(start, start + count, -1, -1);
		}

		if(this.referenceTracker != null && this.columnCache != null) {
			this.referenceTracker.shiftCellsInRange(start, start + count, -1, -1);
		}

		int r;
		CellAccessor row1;
		for(r = 0; r < rowTotal; ++r) {
			row1 = this.getRow(r);
			if(row1 != null) {
				int cellCount = row1.getCellCount();
				if(start < cellCount) {
					// Example: cellCount 5, start 3, count 4 gives limit min(5, 7) = 5, so
					// positions 3 and 4 are visited.
					int limit = MathUtil.min(cellCount, start + count);

					for(int c = start; c < limit; ++c) {
						this.unshareFormulas(c, r);
					}
				}
			}
		}

		for(r = 0; r < rowTotal; ++r) {
			row1 = this.getRow(r);
			if(row1 != null) {
				int cellCount = row1.getCellCount();
				if(start < cellCount) {
					int shift = MathUtil.min(cellCount, start + count) - start;

					// Removing at start each time works because every removal moves the following
					// cells down by one.
					for(int k = 0; k < shift; ++k) {
						row1.removeCell(start);
					}
				}

				int newCount = row1.getCellCount();

				// Only cells that moved, from start onward, get their references updated to their
				// new position.
				for(int c = start; c < newCount; ++c) {
					FormulaCell3 cell1 = row1.getCell(c);
					if(cell1 != null) {
						cell1.shiftRefs(c, r);
					}
				}
			}
		}

		// This also lowers dirtyColumn by count. The value is not clamped at zero here.
		this.deleteRows(start, count);
	}

	/**
	 * dirtyColumn becomes the largest cell count over the used rows. A missing row counts as zero.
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
			this.changeListener.notifyRowMove(start, count);
		}

	}

	// Drops trailing empty cells in every row and removes the empty rows at the end.
	public void compactRows() {
		this.dirtyColumn = 0;
		int stored = this.getRowCount();
		// Stays true only while every row checked so far, from the end, was empty. Rows are
		// dropped only in that trailing run, but trailing cells are trimmed in every row.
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
				for(i3 = cellCount; --i3 >= 0 && row1.getCell(i3) == null; --cellCount) {
					row1.removeCell(i3);
				}

				this.dirtyColumn = MathUtil.max(this.dirtyColumn, cellCount);
				// A row counts as empty only when it has no cells left, its getRow() is -1 and its
				// value is 0. A missing row always counts as empty.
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
		if(this.changeListener != null) {
			NameDefinition name1 = this.changeListener.getAt(row, col);
			// Acts only when this cell is the anchor of a shared formula, meaning the formula's
			// own row index and order point back at it.
			if(name1 != null && name1.getFormulaType() == ValueTypes.FormulaType._formula_type_shared && name1.getRowIndex() == row && name1.getOrder() == col) {
				ByteBuf rowFrom = new ByteBuf(0);
				ByteBuf rowTo = new ByteBuf(0);
				ByteBuf colFrom = new ByteBuf(0);
				ByteBuf colTo = new ByteBuf(0);
				// Range bounds are inclusive. If parsing fails, no cell gets its own entry, but
				// the anchor entry is still removed below.
				if(BuiltinNumberFormats.parseCellRange(name1.getFormulaText(), rowFrom, colFrom, rowTo, colTo)) {
					for(int row2 = rowFrom.getValue(); row2 <= rowTo.getValue(); ++row2) {
						for(int col2 = colFrom.getValue(); col2 <= colTo.getValue(); ++col2) {
							if(row2 != row || col2 != col) {
								NameDefinition name2 = this.changeListener.getAt(row2, col2);
								// Only cells whose shared entry points at this same anchor are
								// replaced.
								if(name2 != null && name2.getFormulaType() == ValueTypes.FormulaType._formula_type_shared && name2.getRowIndex() == row && name2.getOrder() == col) {
									NameDefinition name3 = new NameDefinition(null);
									MutableString text1 = this.getValueAt(row2, col2);
									// A cell with empty value text is given no entry of its own.
									if(!ArchiveCodec.isEmptyString(text1)) {
										TextBuilder builder1 = ArchiveCodec.makeKeyOrNull(text1, false);
										ArchiveCodec.appendSpan(builder1, 0, 1);
										name3.setLabelText(builder1);
										this.changeListener.setAt(row2, col2, name3);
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

				this.changeListener.removeAt(row, col);
			}
		}

	}

	public boolean isFrozen() {
		return this.cellsProtected;
	}

	public NodeList getFrozenSplit() {
		return this.mergedRanges;
	}

	/**
	 * Adds one null entry per inserted index at start, so the later column infos move up by count.
	 * Nothing is added when start is already past the end of the list.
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

	public void deleteRows(int start, int count) {
		this.dirtyColumn = this.dirtyColumn - count;
		this.truncateColumnInfo(start, count);
		this.notifyDeletedRows(start, count);
		this.dataSource.deleteColumns(start, count);
	}

	public double getDefaultColWidth() {
		return this.defaultColWidth;
	}

	public void notifyRowsShown(int start, int count) {
		this.notifyShownRows(start, count);
		this.dataSource.insertRows(start, count);
	}

	public double getDefaultRowHeight() {
		return this.columnWidth;
	}

	public void notifyRowsHidden(int start, int count) {
		this.notifyHiddenRows(start, count);
		this.dataSource.deleteRows(start, count);
	}

	public SelectionSet getColumnLayout() {
		return this.columnLayout;
	}

	public boolean bothNotMax(int a, int b) {
		return a != Integer.MAX_VALUE && b != Integer.MAX_VALUE;
	}

	/**
	 * rowTotal is read before recalcDirtyColumn and is used only for the cell walk.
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

	public boolean isRangeNonEmpty(int a, int b) {
		return a != Integer.MAX_VALUE && b != 0;
	}

	/**
	 * Runs only while dirty2 is set. With a printer, the refresh goes through it. Without one,
	 * only this sheet's caches are cleared.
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

	public ArrayValue getSelectionModel() {
		return this.columnCache;
	}

	/**
	 * The previous protection-check setting is restored afterwards, so nested calls keep the
	 * caller's setting.
	 */
	public ValueTypes.CellType getSpanRange(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.CellTypeHolder holder = new ValueTypes.CellTypeHolder(ValueTypes.CellType._ct_empty);
		this.getRangeValueKinds(row, col, row, col, holder, false);
		this.setProtectionCheck(prev);
		return holder.getValue();
	}

	public SharedObjectHolder copyRange() {
		SharedObjectHolder holder = new SharedObjectHolder(this);
		ArchiveCodec.copyItems(this.hyperlinks, holder, false);
		return holder;
	}

	public ValueTypes.DataType getCellStyleRange(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.DataType dataType = this.getCell(row, col).getDataType();
		this.setProtectionCheck(prev);
		return dataType;
	}

	public MutableString getCellValue(int row, int col) {
		return this.getCell(row, col).getText();
	}

	public int getCellTypeValue(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		int value = ColorMath.toPlatformOrder(this.getCellTypeCode(row, col));
		this.setProtectionCheck(prev);
		return value;
	}

	public int getCellTypeCode(int row, int col) {
		CellFormat7 format = this.getCell(row, col);
		return format.getTypeCode();
	}

	public int getCellNumberPlatformOrder(int row, int col) {
		boolean prev = this.setProtectionCheck(true);
		int value = ColorMath.toPlatformOrder(this.getCellNumberCode(row, col));
		this.setProtectionCheck(prev);
		return value;
	}

	public int getCellNumberCode(int row, int col) {
		CellFormat7 format = this.getCell(row, col);
		return format.getNumberCode();
	}

	/**
	 * A border is shared by two cells, so the top edge is merged with the bottom edge of the cell
	 * at col - 1. Col 0 has no such neighbour.
	 */
	public FormulaFont getTopBorder(int row, int col) {
		FormulaFont edge = this.getTopEdge(row, col);
		return col > 0 ? FormulaFont.merge(edge, this.getBottomEdge(row, col - 1)) : edge;
	}

	public FormulaFont getBottomBorder(int row, int col) {
		return FormulaFont.merge(this.getBottomEdge(row, col), this.getTopEdge(row, col + 1));
	}

	/**
	 * Same merge along the other index. Row 0 has no neighbour.
	 */
	public FormulaFont getLeftBorder(int row, int col) {
		FormulaFont edge = this.getLeftEdge(row, col);
		return row > 0 ? FormulaFont.merge(edge, this.getRightEdge(row - 1, col)) : edge;
	}

	public FormulaFont getRightBorder(int row, int col) {
		return FormulaFont.merge(this.getRightEdge(row, col), this.getLeftEdge(row + 1, col));
	}

	public FormulaFont getTopEdge(int row, int col) {
		CellFormat7 format = this.getCell(row, col);
		return format.getTop();
	}

	public FormulaFont getBottomEdge(int row, int col) {
		CellFormat7 format = this.getCell(row, col);
		return format.getBottom();
	}

	public FormulaFont getLeftEdge(int row, int col) {
		CellFormat7 format = this.getCell(row, col);
		return format.getLeft();
	}

	// Returns the end of the run of empty cells that follow a non-empty cell with the given alignment mode,
	// or -1 when the starting cell is missing, empty or aligned otherwise.
	public int findFormulaSpillEnd(int row, int col, FunctionEnums.AlignmentMode mode) {
		int spillEnd = -1;
		FormulaCell3 cell1 = this.getCell2(row, col);
		if(cell1 != null) {
			MutableString text1 = cell1.getValue();
			if(!ArchiveCodec.isEmptyString(text1)) {
				CellFormat7 format1 = cell1.getCellSource();
				if(format1 != null) {
					Alignment alignment1 = format1.getAlignment();
					if(alignment1 != null && alignment1.getHorizontal() == mode) {
						// Example: a start at 2 with cells 3 and 4 empty and aligned to mode, and
						// cell 5 non-empty, returns 4. If cell 3 already fails, the result is 2.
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
										Alignment alignment2 = format2.getAlignment();
										if(alignment2 != null) {
											if(alignment2.getHorizontal() != mode) {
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
							// A missing next cell, or an empty one without a format or alignment,
							// ends the run at the last accepted index.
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
	 * Keys are tried in indexes order up to n, and the first non-zero comparison decides. row and
	 * col are the two positions being compared.
	 */
	public int compareAtIndexes(int row, int col, int[] indexes, int n, boolean flag) {
		int result = 0;

		for(int i = 0; i < n; ++i) {
			int idx = indexes[i];
			result = this.compareForSort(this.getCell2(idx, row), this.getCell2(idx, col), flag);
			if(result != 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * Non-empty types order as number < text < logical < error. Without flag, an empty cell sorts
	 * before any other type. With flag, an empty cell against a non-empty, non-error one gives 1.
	 * One ErrorState serves every read and is released at the end.
	 */
	public int compareCells(FormulaCell3 cell1, FormulaCell3 cell2, boolean flag) {
		int result = -1;
		ErrorState err1 = new ErrorState();
		ValueTypes.CellType type1 = WorksheetFunctions.typeOfCell(cell1);
		ValueTypes.CellType type2 = WorksheetFunctions.typeOfCell(cell2);
		if(type1 == ValueTypes.CellType._ct_empty) {
			if(type2 != ValueTypes.CellType._ct_empty) {
				result = !flag?-1:1;
			} else {
				result = 0;
			}
		} else if(type1 == ValueTypes.CellType._ct_number) {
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
			// Against any other type, an error value compares as 1, whatever the flag.
			if(type2 != ValueTypes.CellType._ct_error_value) {
				result = 1;
			} else {
				FunctionEnums.CellCode code1 = cell1.getError();
				FunctionEnums.CellCode code2 = cell2.getError();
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
			result = 0;
		}

		if(err1 != null) {
			err1.release();
		}

		return result;
	}

	public MutableString copyName() {
		return ArchiveCodec.copyOrDefault(this.selection, true, Constants.TriState._invalid_bool);
	}

	/**
	 * Any exception from the lookup or display text is swallowed. The result is never null, but an
	 * empty MutableString instead.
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
	 * The end is inclusive. Example: row 2, col 3, h 2, w 4 checks 2..3 by 3..6. The second block
	 * is checked only when the first is allowed.
	 */
	public ValueTypes.SpreadsheetAction getValueRangeType(int row, int col, int row2, int col2, int h, int w) {
		boolean prev = this.setProtectionCheck(true);
		ValueTypes.SpreadsheetAction status = this.getOrCreateRowRange(row, col, row + h - 1, col + w - 1);
		ValueTypes.SpreadsheetAction result = status == ValueTypes.SpreadsheetAction._spreadsheet_action_allowed?this.getOrCreateRowRange(row2, col2, row2 + h - 1, col2 + w - 1):status;
		this.setProtectionCheck(prev);
		return result;
	}

	/**
	 * A match on this sheet attaches the holder here. Otherwise the search goes through printer,
	 * which must be set.
	 */
	public FormulaResult resolveDrawing(MutableString text, CellHolder holder) {
		FormulaResult result = this.findColumn(text);
		if(result == null) {
			result = this.printer.findInOthers(text, this, holder);
		} else {
			holder.attach(this);
		}

		return result;
	}

	/**
	 * An out-of-range index, including a negative one, gives null instead of failing.
	 */
	public CellAccessor getRow(int index) {
		return index >= 0 && index < ArchiveCodec.countItems((ArrayValue)this.rows) ? (CellAccessor)ArchiveCodec.nodeAt(this.rows, index) : null;
	}

	/**
	 * With _ct_invalid, the data type comes from the existing cell's number format. When there is
	 * no cell, it comes from a copy of the style for that position, unless dataType is text.
	 * Non-text values are built by CellFactory and stored directly. Text falls through to setValue
	 * as _ct_text.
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

			// Only the format copy created here is released.
			if(ownsFormat != 0 && fmt1 != null) {
				fmt1.release();
			}
		} else {
			cell2 = null;
		}

		// Returns null when setValue reports failure. The change tracker is refreshed in every
		// case.
		if(pending == 0 || (cell2 = this.getOrCreateCell(row, col, new BoolHolder(false))).setValue(text, err, type == ValueTypes.CellType._ct_invalid?ValueTypes.CellType._ct_text:type, dataType)) {
			result = cell2;
		}

		this.changeTracker.refresh();
		return result;
	}

	/**
	 * col picks the CellAccessor and row the position in it. The row reference is released after
	 * use.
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
	 * Shared formulas are expanded first so their other cells keep a formula.
	 * _cct_clear_formatting removes the cell entirely. Other modes empty it, and every mode except
	 * _cct_leave_formatting also resets the display type.
	 */
	public FormulaCell3 getCurrencyCodeAt(int row, int col, FunctionEnums.ClearMode mode) {
		this.unshareFormulas(row, col);
		CellAccessor row1 = this.getRow(col);
		FormulaCell3 cell1;
		if(row1 != null && row < row1.getCellCount()) {
			cell1 = row1.getCell(row);
			if(cell1 != null) {
				if(mode == FunctionEnums.ClearMode._cct_clear_formatting) {
					row1.setCell(row, null);
				} else {
					cell1.setEmpty();
					if(mode != FunctionEnums.ClearMode._cct_leave_formatting) {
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
	 * row1 must not be null. flag is set only when a new cell is created; an existing cell is
	 * invalidated instead.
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
		}

		// Example: creating at position 9 raises dirtyColumn to at least 10.
		this.dirtyColumn = MathUtil.max(this.dirtyColumn, row + 1);
		return cell1;
	}

}
