/*
 * Works out the table-style formatting of one cell (border sides, run font attributes and fill)
 * and keeps the sheet's table ranges in step when rows or columns are inserted or cells are
 * removed. Each lookup starts from findRegionAt, which picks the table holding the cell. It then
 * walks that table style's elements in list order and takes the first one that
 * matchesConditionalFormat accepts and that defines the wanted part. conditionalStripeRegionRef
 * repeats the same tests but also returns the band the element covers. For a side shared with a
 * neighbouring cell, the two candidate elements are weighed by type priority and, on a tie, by the
 * printer's ranking of the two table styles. All methods work on the tables list, printer and
 * changeListener of the one SheetModel given to the constructor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Resolves the borders, fonts and fills that table styles give to a cell. It also keeps the table
 * ranges in the sheet's tables in step with inserted or removed rows and columns. Lookups by
 * cell go through the sheet's selection model, while the insert and shift methods walk
 * tables.
 */
class TableBorderResolver extends BaseValue {
	/**
	 * Sheet whose tables list, printer and changeListener every method reads; assigned only by the
	 * constructor in this class.
	 */
	protected SheetModel table = null;
	
	/**
	 * Stores the sheet reference itself, so the insert and shift methods change that sheet's
	 * tables in place.
	 */
	public TableBorderResolver(SheetModel wsModel){
		super();
		this.table = wsModel;
	}

	// left border of the first matching style element
	public ExpressionPart findCellShadingIn(int r, int c, FormulaResult oTableRange){
		// The region must have a style, since getStyle() is dereferenced directly. Matching
		// elements with no format, no slots or no third slot are passed over, and null comes back
		// when none has it.
		TableDefinition oTableFormat = oTableRange.getStyle();
		int lvCount = ArchiveCodec.countItems(oTableFormat.getElements());
		ExpressionPart lvBordeFmt = null;
		for(int i=0; i<lvCount; ++i){
			TableColumnDef oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, oCondFmt, r, c)){
				if(oCondFmt.getFormat() != null && oCondFmt.getFormat().getSlots() != null){
					lvBordeFmt = oCondFmt.getFormat().getSlots().getThird();
					if(lvBordeFmt != null){
						break;
					}
				}
			}
		}
		return lvBordeFmt;
	}

	/**
	 * Returns the first table in list order whose getFirstColumn..getLastColumn span holds the
	 * first argument and whose getFirstRow..getLastRow span holds the second, all bounds
	 * inclusive. Returns null when no table does. With overlapping tables the earlier one wins.
	 * Every lookup in this class passes its coordinates in this same order.
	 */
	public FormulaResult findRegionAt(int row, int col){
		FormulaResult region = null;
		
		int iCount = ArchiveCodec.countItems(this.table.getTables());
		for(int i=0; i<iCount; ++i){
			region = (FormulaResult)ArchiveCodec.itemAt2(this.table.getTables(), i);
			if(row >= region.getFirstColumn() && row <= region.getLastColumn() && col >= region.getFirstRow() && col <= region.getLastRow()){
				break;
			}
			// Cleared after each miss, so a loop that ends without a break returns null rather
			// than the last table examined.
			region = null;
		}
		
		return region;
	}

	/**
	 * Returns table-style border overrides for one cell on top of baseBorders, or null when no
	 * side lookup finds a border. Each side is decided separately. A side is looked up only when
	 * the cell's own base side is unset or equals the sheet default, and excludeMask does not name
	 * it. Found sides with a non-zero style then replace that side in the result.
	 */
	public BorderFormat resolveBorder(int col, int row, BorderImport baseBorders, int excludeMask){
		BorderFormat result = null;
		// The sheet default border comes from the printer's default dxf. With no printer, no dxf
		// or no border on it, every default side stays at style 0 and colour -256 as initialised
		// below.
		CellFormat7 currentFormat = this.table.printer != null ? this.table.printer.getDefaultDxf() : null;
		BorderImport currentBorders = currentFormat != null ? currentFormat.getBorder() : null;
		int curLeftStyle = 0;
		int curRightStyle = 0;
		int curTopStyle = 0;
		int curBottomStyle = 0;
		int curTopColor = -256;
		int curBottomColor = -256;
		int curLeftColor = -256;
		int curRightColor = -256;
		if(currentBorders != null){
			curLeftStyle = currentBorders.getLeftStyle();
			// Past the first column, a default with no left style borrows the right style and
			// colour, and the right then copies the left. Example: default left 0 and right style
			// 1 colour 8, with col 2, gives 1/8 on both sides. With col 0, left stays 0 with the
			// left colour and right stays 1/8.
			if(curLeftStyle == 0 && col > 0){
				curLeftStyle = currentBorders.getRightStyle();
				curLeftColor = currentBorders.getRightColor();
			}
			else{
				curLeftColor = currentBorders.getLeftColor();
			}
			if(col > 0){
				curRightStyle = curLeftStyle;
				curRightColor = curLeftColor;
			}
			else{
				curRightStyle = currentBorders.getRightStyle();
				curRightColor = currentBorders.getRightColor();
			}
			curTopStyle = currentBorders.getTopStyle();
			// Same borrowing for top and bottom, keyed on row > 0 instead of col > 0.
			if(curTopStyle == 0 && row > 0){
				curTopStyle = currentBorders.getBottomStyle();
				curTopColor = currentBorders.getBottomColor();
			}
			else{
				curTopColor = currentBorders.getTopColor();
			}
			if(row > 0){
				curBottomStyle = curTopStyle;
				curBottomColor = curTopColor;
			}
			else{
				curBottomStyle = currentBorders.getBottomStyle();
				curBottomColor = currentBorders.getBottomColor();
			}
		}
		
		// Without baseBorders, every base side counts as style 0 with colour 255. Each side then
		// passes the first test below, so only excludeMask can stop its lookup.
		int baseLeftStyle = 0;
		int baseRightStyle = 0;
		int baseTopStyle = 0;
		int baseBottomStyle = 0;
		int baseLeftColor = 255;
		int baseRightColor = 255;
		int baseTopColor = 255;
		int baseBottomColor = 255;
		if(baseBorders != null) {
			baseLeftStyle = baseBorders.getLeftStyle();
			baseRightStyle = baseBorders.getRightStyle();
			baseTopStyle = baseBorders.getTopStyle();
			baseBottomStyle = baseBorders.getBottomStyle();
			baseLeftColor = baseBorders.getLeftColor();
			baseRightColor = baseBorders.getRightColor();
			baseTopColor = baseBorders.getTopColor();
			baseBottomColor = baseBorders.getBottomColor();
		}

		ExpressionPart lvLeftBorder = null;
		ExpressionPart lvRightBorder = null;
		ExpressionPart lvTopBorder = null;
		ExpressionPart lvBottomBorder = null;
		// The empty branch skips the side. Because && binds tighter than ||, the test reads: (the
		// base side differs from the default in style or colour AND the base style is non-zero) OR
		// the side's flag is set in excludeMask. Example: base left style 2 colour 10 against
		// default 1/8 is skipped, while a base left style of 0 is looked up unless excluded.
		if(!(baseLeftStyle == curLeftStyle && baseLeftColor == curLeftColor) && baseLeftStyle != 0 || (ValueTypes.FormatProperty._cffpt_left_border.getFlag() & excludeMask) != 0) {
		} else{
			lvLeftBorder = resolveLeftBorder(col, row);
		}
		if(!(baseRightStyle == curRightStyle && baseRightColor == curRightColor) && baseRightStyle != 0 || (ValueTypes.FormatProperty._cffpt_right_border.getFlag() & excludeMask) != 0) {
		} else{
			lvRightBorder = resolveRightBorder(col, row);
		}
		if(!(baseTopStyle == curTopStyle && baseTopColor == curTopColor) && baseTopStyle != 0 || (ValueTypes.FormatProperty._cffpt_top_border.getFlag() & excludeMask) != 0) {
		} else{
			lvTopBorder = resolveTopBorder(col, row);
		}
		if(!(baseBottomStyle == curBottomStyle && baseBottomColor == curBottomColor) && baseBottomStyle != 0 || (ValueTypes.FormatProperty._cffpt_bottom_border.getFlag() & excludeMask) != 0) {
		} else{
			lvBottomBorder = resolveBottomBorder(col, row);
		}
		// A result exists only when some side lookup returned a border. It is built from
		// baseBorders, or empty, so found borders that all have style 0 still return a non-null
		// result with no side changed.
		if(lvLeftBorder != null || lvRightBorder != null || lvTopBorder != null || lvBottomBorder != null){
			result = baseBorders != null ? new BorderFormat(baseBorders) : new BorderFormat();
			// Looked up in the same (col, row) order as the side lookups; its bounds only feed the
			// edge tests below.
			FormulaResult oTableRange = findRegionAt(col, row);
			// The side is also left alone when the cell sits on the table's first column, the
			// found border has style 0 and the default's right side has a style.
			if(!(lvLeftBorder == null || (oTableRange != null && oTableRange.getFirstColumn() == col && lvLeftBorder.getStyle() == 0 && currentBorders != null && currentBorders.getRightStyle() != 0))){
				int lvStyle = lvLeftBorder.getStyle();
				// Style 0 leaves the side as built from baseBorders; only a non-zero style
				// replaces it.
				if(lvStyle != 0){
					CellBorderStyle lvSide = result.getLeftOverride();
					lvSide.setStyle(lvStyle);
					StyleColor lvColor = lvLeftBorder.getColor();
					if(lvColor != null){
						// An automatic colour only sets the automatic flag. Any other colour is
						// mapped to an index through changeListener.resolveColor with false. A
						// null colour leaves the side's colour untouched.
						if(lvColor.isAuto()){
							lvSide.setAutomatic(true);
						}
						else{
							lvSide.setColorIndex(this.table.changeListener.resolveColor(lvColor, false));
						}
					}
				}
			}
			if(!(lvRightBorder == null || (oTableRange != null && oTableRange.getLastColumn() == col && lvRightBorder.getStyle() == 0 && currentBorders != null && currentBorders.getLeftStyle() != 0))){
				int lvStyle = lvRightBorder.getStyle();
				if(lvStyle != 0){
					CellBorderStyle lvSide = result.getRightOverride();
					lvSide.setStyle(lvStyle);
					StyleColor lvColor = lvRightBorder.getColor();
					if(lvColor != null){
						if(lvColor.isAuto()){
							lvSide.setAutomatic(true);
						}
						else{
							lvSide.setColorIndex(this.table.changeListener.resolveColor(lvColor, false));
						}
					}
				}
			}
			if(!(lvTopBorder == null || (oTableRange != null && oTableRange.getFirstRow() == row && lvTopBorder.getStyle() == 0 && currentBorders != null && currentBorders.getBottomStyle() != 0))){
				int lvStyle = lvTopBorder.getStyle();
				if(lvStyle != 0){
					CellBorderStyle lvSide = result.getTopOverride();
					lvSide.setStyle(lvStyle);
					StyleColor lvColor = lvTopBorder.getColor();
					if(lvColor != null){
						if(lvColor.isAuto()){
							lvSide.setAutomatic(true);
						}
						else{
							lvSide.setColorIndex(this.table.changeListener.resolveColor(lvColor, false));
						}
					}
				}
			}
			if(!(lvBottomBorder == null || (oTableRange != null && oTableRange.getLastRow() == row && lvBottomBorder.getStyle() == 0 && currentBorders != null && currentBorders.getTopStyle() != 0))){
				int lvStyle = lvBottomBorder.getStyle();
				if(lvStyle != 0){
					CellBorderStyle lvSide = result.getBottomOverride();
					lvSide.setStyle(lvStyle);
					StyleColor lvColor = lvBottomBorder.getColor();
					if(lvColor != null){
						if(lvColor.isAuto()){
							lvSide.setAutomatic(true);
						}
						else{
							lvSide.setColorIndex(this.table.changeListener.resolveColor(lvColor, false));
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Builds a fill from a format's foreground and background colour stops, pattern type and
	 * optional gradient, tagged with range. Colours go through resolveColor with true, where
	 * border and font colours use false. Null colours and a null gradient are not set, while the
	 * pattern is always copied.
	 */
	public FillFormat2 buildCellRunStyle(FormulaData oFormat, RangeReference range){
		FillFormat lvFill = new FillFormat();
		StyleColor bvcIntColor = oFormat.getFgColorStop();
		if(bvcIntColor != null){
			lvFill.setPatternColor(table.changeListener.resolveColor(bvcIntColor, true));
		}
		
		StyleColor bvcFillBackColor = oFormat.getBgColorStop();
		if(bvcFillBackColor != null){
			lvFill.setBackgroundColor(table.changeListener.resolveColor(bvcFillBackColor, true));
		}
		
		lvFill.setPattern(oFormat.getPatternType());
		
		NumericValue lvGradient = oFormat.getGradient();
		if(lvGradient != null){
			lvFill.setGradient(WorksheetFunctions.toGradientFill(lvGradient, this.table));
		}
		
		lvFill.setRange(range);
		
		return lvFill;
	}
	
	public FontFormat resolveRunFormatting(int row, int col, FontFormat runFormat, int iFlagsN){
		// Returns a copy of runFormat with font attributes added from the first matching style
		// element that has flags. Returns null when the cell is in no table, the table has no
		// style, or no matching element has flags. Attributes are only ever turned on, never
		// cleared.
		FormulaResult oTableRange = findRegionAt(row, col);
		if(oTableRange != null){
			TableDefinition oTableFormat = oTableRange.getStyle();
			if(oTableFormat != null){
				int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
				for(int i=0; i<iCount; ++i){
					TableColumnDef oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
					if(matchesConditionalFormat(oTableRange, oCondFmt, row, col)){
						// The first matching element with non-null flags ends the search, even
						// when none of its bits changes anything; later elements are never
						// consulted.
						CellFlags oFlags = oCondFmt.getFormat().getFlags();
						if(oFlags != null) {
							FontFormat theFormat = new FontFormat(runFormat);
                            // Bits of getLevel say which attributes the element may set: 0x1 bold,
                            // 0x2 italic, 0x4 strikethrough, 0x8 underline, 0x10 colour. Each
                            // applies only when its flag getter agrees and iFlagsN lacks that
                            // property's flag. Example: level 0x3 with isDirty true and isLocked
                            // false sets bold only.
                            int J = oFlags.getLevel();
                            if ((J & 0x1) != 0) {
                                if (oFlags.isDirty() && (ValueTypes.FormatProperty._cffpt_bold.getFlag() & iFlagsN) == 0) {
                                    theFormat.setBold(true);
                                }
                            }
                            if ((J & 0x2) != 0) {
                                if (oFlags.isLocked() && (ValueTypes.FormatProperty._cffpt_italic.getFlag() & iFlagsN) == 0) {
                                    theFormat.setItalic(true);
                                }
                            }
                            if ((J & 0x4) != 0) {
                                if (oFlags.isHidden() && (ValueTypes.FormatProperty._cffpt_strikethrough.getFlag() & iFlagsN) == 0) {
                                    theFormat.setStrikethrough(true);
                                }
                            }
                            if ((J & 0x8) != 0) {
                                // An underline is added only while the run has none, so an
                                // existing underline type is kept.
                                if (oFlags.getType() != ValueTypes.UnderlineType._ut_none && theFormat.getUnderlineType() == ValueTypes.UnderlineType._ut_none && (ValueTypes.FormatProperty._cffpt_underline.getFlag() & iFlagsN) == 0) {
									theFormat.setUnderline(oFlags.getType());
                                }
                            }
                            if ((J & 0x10) != 0) {
                                if (oFlags.getValue() != null && (ValueTypes.FormatProperty._cffpt_text_color.getFlag() & iFlagsN) == 0) {
									theFormat.setColor(this.table.changeListener.resolveColor(oFlags.getValue(), false));
                                }
                            }
                            return theFormat;
						}
					}
				}
			}
		}
		
		return null;
	}

	// Ranges lying wholly inside the removed area are dropped; the others are shrunk or moved.
	public void shiftCellsInRange(int start_row, int end_row, int start_col, int end_col){
		// A pair given as -1, -1 is unused. bVertical means only start_col/end_col are given, and
		// they apply to the tables' getFirstRow/getLastRow span. bHorizontal means only
		// start_row/end_row are given, and they apply to getFirstColumn/getLastColumn.
		boolean bVertical = start_row == -1 && end_row == -1;
		boolean bHorizontal = start_col == -1 && end_col == -1;
		NodeList r = ArchiveCodec.getDefaultState();
		int lvCount = ArchiveCodec.countItems((ArrayValue)this.table.tables);
		for(int i=0; i<lvCount; ++i){
			FormulaResult oTableRange = (FormulaResult)ArchiveCodec.itemAt2(this.table.tables, i);
			// A table reaching outside a given pair's span on either side is kept and adjusted; a
			// table inside every given span is queued for removal. With all four arguments -1
			// neither test applies, so every table is queued. When both pairs are given, a kept
			// table is left unchanged, because neither branch below runs.
			if(((start_row != -1 || end_row != -1) && (oTableRange.getFirstColumn() < start_row || oTableRange.getLastColumn() > end_row)) || ((start_col != -1 || end_col != -1) && (oTableRange.getFirstRow() < start_col || oTableRange.getLastRow() > end_col))){
				if(bVertical){
					// A table not overlapping the span moves by start_col - end_col if it starts
					// at or after start_col, and stays put if it lies before. Example: start_col 5
					// and end_col 8 move a table spanning 10..20 to 7..17.
					if(oTableRange.getFirstRow() >= end_col || oTableRange.getLastRow() < start_col){
						if(oTableRange.getFirstRow() >= start_col){
							int lvNewFirst = oTableRange.getFirstRow() + (start_col - end_col);
							int lvNewLast = oTableRange.getLastRow() + (start_col - end_col);
							oTableRange.setFirstRow(lvNewFirst);
							oTableRange.setLastRow(lvNewLast);
						}
					} else {
						// An overlapping table shrinks only when its header rows end before
						// start_col. Its end is pulled to start_col if it ended inside the span,
						// otherwise moved by the span size. Example: table 2..10 with one header
						// row and span 5..8 gets last 10 - 8 + 5 = 7. A table whose header reaches
						// the span keeps its bounds.
						int lvLastHeaderRow = oTableRange.getFirstRow() + oTableRange.getHeaderRowCount() - 1;
						if(lvLastHeaderRow < start_col){
							int lvNewLast = oTableRange.getLastRow() <= end_col ? start_col : oTableRange.getLastRow() - end_col + start_col;
							oTableRange.setLastRow(lvNewLast);
						}
					}
				}
				else if(bHorizontal){
					// Same handling on the getFirstColumn/getLastColumn span with start_row and
					// end_row, but with no header guard: an overlapping table always shrinks.
					if(oTableRange.getFirstColumn() >= end_row || oTableRange.getLastColumn() < start_row){
						if (oTableRange.getFirstColumn() >= start_row){
							int lvNewFirst = oTableRange.getFirstColumn() + (start_row - end_row);
							int lvNewLast = oTableRange.getLastColumn() + (start_row - end_row);
							oTableRange.setFirstColumn(lvNewFirst);
							oTableRange.setLastColumn(lvNewLast);
						}
					} else {
						int lvNewLast = oTableRange.getLastColumn() <= end_row ? start_row : oTableRange.getLastColumn() - end_row + start_row;
						oTableRange.setLastColumn(lvNewLast);
					}
				}
			} else {
				// Only queued here; the removal itself happens in the second pass below.
				ArchiveCodec.appendItem(r, oTableRange, true);
			}
		}
		// Removal happens in a second pass so that tables does not change while the loop
		// above is indexing it.
		int iCount = ArchiveCodec.countItems((ArrayValue)r);
		for(int i=0; i<iCount; ++i){
			FormulaResult oTableRange = (FormulaResult)ArchiveCodec.itemAt2(r, i);
			ArchiveCodec.removeItem(this.table.tables, oTableRange, true);
		}
		ArchiveCodec.clearItems(r);
		if(r != null){
			r.release();
		}
	}
	
	/**
	 * Decides whether a style element applies to a cell. The first argument must lie in the
	 * region's getFirstColumn..getLastColumn span, and the element type then decides the test on
	 * the second argument. Stripe and first/last-column elements count only when the region shows
	 * them; any other type, or a stripe type that is not shown, falls through every branch and
	 * returns false.
	 */
	public boolean matchesConditionalFormat(FormulaResult region, TableColumnDef condFormat, int row, int col) {
		boolean flag = false;
		if (!(row < region.getFirstColumn() || row > region.getLastColumn())) {
			ValueTypes.TableStyleType enumTableStyle = condFormat.getType();
			if (enumTableStyle == ValueTypes.TableStyleType._tst_wholeTable) {
				if (col >= region.getFirstRow() && col <= region.getLastRow()) {
					flag = true;
				}
			} else if (region.showRowStripes() && (enumTableStyle == ValueTypes.TableStyleType._tst_firstRowStripe || enumTableStyle == ValueTypes.TableStyleType._tst_secondRowStripe)) {
				// Row stripes cover only data rows, between the header rows and the totals rows.
				// The offset within a repeating stripe pair picks first or second. Example:
				// getFirstRow 0, one header row, sizes 1 and 1: col 1 gives offset 0 (first
				// stripe), col 2 gives offset 1 (second). The two sizes must not sum to 0, or the
				// % throws ArithmeticException.
				int lvFirstRow = region.getFirstRow();
				int lvHeaderRows = region.getHeaderRowCount();
				if (col >= lvFirstRow + lvHeaderRows && col <= region.getLastRow() - region.getTotalsRowCount()) {
					int lvStripe1 = region.getStyle().getFirstRowStripeSize();
					int lvOffset = (col - lvFirstRow - lvHeaderRows) % (lvStripe1 + region.getStyle().getSecondRowStripeSize());
					if (lvOffset >= lvStripe1) {
						if (enumTableStyle != ValueTypes.TableStyleType._tst_secondRowStripe) {
							flag = false;
						} else {
							flag = true;
						}
					} else {
						if (enumTableStyle != ValueTypes.TableStyleType._tst_firstRowStripe) {
							flag = false;
						} else {
							flag = true;
						}
					}
				}
			} else if (region.showColumnStripes() && (enumTableStyle == ValueTypes.TableStyleType._tst_firstColumnStripe || enumTableStyle == ValueTypes.TableStyleType._tst_secondColumnStripe)) {
				// Column stripes use the same data-row limits on the second argument, but the
				// offset comes from the first argument counted from getFirstColumn. Example: sizes
				// 2 and 1 with row = getFirstColumn + 4 gives 4 % 3 = 1, inside the first stripe.
				int lvFirstDataRow = region.getFirstRow() + region.getHeaderRowCount();
				if (col >= lvFirstDataRow && col <= region.getLastRow() - region.getTotalsRowCount()) {
					int lvStripe1 = region.getStyle().getFirstColumnStripeSize();
					int lvStripe2 = region.getStyle().getSecondColumnStripeSize();
					int lvOffset = (row - region.getFirstColumn()) % (lvStripe1 + lvStripe2);
					if (lvOffset >= lvStripe1) {
						if (enumTableStyle != ValueTypes.TableStyleType._tst_secondColumnStripe) {
							flag = false;
						} else {
							flag = true;
						}
					} else {
						if (enumTableStyle != ValueTypes.TableStyleType._tst_firstColumnStripe) {
							flag = false;
						} else {
							flag = true;
						}
					}
				}
			} else if (region.showFirstColumn() && enumTableStyle == ValueTypes.TableStyleType._tst_firstColumn) {
				// First- and last-column elements test only the first argument, so they match
				// every cell on that edge, header and totals rows included.
				if (region.getFirstColumn() == row)
					flag = true;
			} else if (region.showLastColumn() && enumTableStyle == ValueTypes.TableStyleType._tst_lastColumn) {
				if (region.getLastColumn() == row)
					flag = true;
			} else if (enumTableStyle == ValueTypes.TableStyleType._tst_headerRow) {
				// Header rows are [getFirstRow, getFirstRow + getHeaderRowCount), so a header
				// count of 0 never matches.
				if (col >= region.getFirstRow() && col < region.getFirstRow() + region.getHeaderRowCount()) {
					flag = true;
				}
			} else if (enumTableStyle == ValueTypes.TableStyleType._tst_totalRow) {
				// Totals rows are the last getTotalsRowCount rows up to getLastRow, so a count of
				// 0 never matches.
				if (col <= region.getLastRow() && col > region.getLastRow() - region.getTotalsRowCount()) {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	// right border of the first matching style element
	public ExpressionPart conditionalStripeRegion(int row, int col, FormulaResult region) {
        // Same walk as findCellShadingIn, using the fourth slot. The region must have a style, and
        // null means no matching element defines the slot.
        ExpressionPart lvBackgroundFmt = null;
		
		TableDefinition condFormatTable = region.getStyle();
		int iCount = ArchiveCodec.countItems(condFormatTable.getElements());
        for (int i = 0; i < iCount; ++i) {
            TableColumnDef condFormat = (TableColumnDef)ArchiveCodec.itemAt2(condFormatTable.getElements(), i);
            if (matchesConditionalFormat(region, condFormat, row, col)) {
                if (condFormat.getFormat() != null && (condFormat.getFormat().getSlots() != null)) {
					lvBackgroundFmt = condFormat.getFormat().getSlots().getFourth();
					if (lvBackgroundFmt != null)
						break;
				}
			}
		}
		return lvBackgroundFmt;
	}
	
	// fill of the first style element that applies to the cell and defines one
	public FillFormat2 buildConditionalStyleAt(int row, int col){
		// Returns a fill for the first element, in order, whose band covers the cell and whose
		// format carries formula data, with that band as the fill's range. Elements without
		// formula data are passed over. Returns null outside any table or when nothing fits.
		FormulaResult oTableRange = findRegionAt(row, col);
		if(oTableRange != null){
			TableDefinition oTableFormat = oTableRange.getStyle();
			if(oTableFormat != null){
				int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
				for(int i=0; i<iCount; ++i){
					TableColumnDef oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
					RangeReference conditionalRegion = conditionalStripeRegionRef(oTableRange, oCondFmt, row, col);
					if(conditionalRegion != null){
						FormulaData condFormat = oCondFmt.getFormat().getFormula();
						if(condFormat != null){
							FillFormat2 cellStyle = buildCellRunStyle(condFormat, conditionalRegion);
							
							// The band reference is released right after buildCellRunStyle, just
							// as on the skip path below.
							if(conditionalRegion != null){
								conditionalRegion.release();				
							}							
							
							return cellStyle;
						}
						
						if(conditionalRegion != null){
							conditionalRegion.release();				
						}				
					}
				}
			}
		}

		return null;
	}

	// Builds the range covered by the given style element around the cell; null if the element does not apply there.
	public RangeReference conditionalStripeRegionRef(FormulaResult region, TableColumnDef condFormat, int row, int col) {
		// Applies the same tests as matchesConditionalFormat and, on a match, returns a new
		// RangeReference on this sheet spanning the element's band. Its corners are passed as
		// first-argument start, second-argument start, first-argument end, second-argument end.
		// Returns null when the element does not apply. The callers in this class release the
		// reference after use.
		RangeReference conditionalRegionRef = null;
		
					if (!(row < region.getFirstColumn() || row > region.getLastColumn()) ){
						ValueTypes.TableStyleType enumTableStyle = condFormat.getType();
						if(enumTableStyle == ValueTypes.TableStyleType._tst_wholeTable) {// this style applies to the entire table
							if(col < region.getFirstRow() || col > region.getLastRow()) {
								
							}
							else {
								// A whole-table element's band is the full table bounds.
								conditionalRegionRef = new RangeReference(null, table, false, region.getFirstColumn(), region.getFirstRow(), region.getLastColumn(), region.getLastRow(), false, false, false, false, false);
							}
						}
						else {
							if(region.showRowStripes() && (enumTableStyle == ValueTypes.TableStyleType._tst_firstRowStripe || enumTableStyle == ValueTypes.TableStyleType._tst_secondRowStripe)) {
								int lvColumMin = region.getFirstRow();
								int lvHeaderRows = region.getHeaderRowCount();
    							int lvColumMax = region.getLastRow();
								int lvTotalRows = region.getTotalsRowCount();
    							if(col < lvColumMin + lvHeaderRows || col > lvColumMax - lvTotalRows) {
    								
									
								}
								else{
									int lvStripeBandSize1 = region.getStyle().getFirstRowStripeSize();
									int lvStripeBandSize2 = region.getStyle().getSecondRowStripeSize();
									// Example: getFirstRow 0, one header row, sizes 1 and 2, col
									// 5. The offset from the first data row is 4, so mrc = 4 % 3 =
									// 1 and lvStripeID = 4 / 3 = 1.
									int mrc = (col - lvColumMin - lvHeaderRows) % (lvStripeBandSize1 + lvStripeBandSize2);// offset within the current pair of stripes
									int lvStripeID = (col - lvColumMin - lvHeaderRows) / (lvStripeBandSize1 + lvStripeBandSize2); // index of the current pair of stripes
									if(mrc >= lvStripeBandSize1){// second stripe of the pair
									   if(enumTableStyle != ValueTypes.TableStyleType._tst_secondRowStripe) {
										   
									   }
									   else{
										   // The second stripe of pair lvStripeID runs from first
										   // data row + pair start + size1 to the pair's last row.
										   // In the example that is 1 + 3 + 1 = 5 through 1 + 2 *
										   // 3 - 1 = 6, so the band is rows 5..6 across every
										   // column of the table.
										   conditionalRegionRef = new RangeReference(null, table, false, region.getFirstColumn(), lvColumMin + lvHeaderRows + ((lvStripeBandSize1 + lvStripeBandSize2)*lvStripeID + lvStripeBandSize1), region.getLastColumn(), lvColumMin + lvHeaderRows + ((lvStripeID + 1)*(lvStripeBandSize1 + lvStripeBandSize2) - 1), false, false, false, false, false);
									   }
									}
									else {
									   if(enumTableStyle != ValueTypes.TableStyleType._tst_firstRowStripe) {
										   
									   }
									   else{
										   // The first stripe runs size1 rows from the pair start.
										   // With col 4 in the example (mrc 0, id 1) the band is
										   // 4..4.
										   conditionalRegionRef = new RangeReference(null, table, false, region.getFirstColumn(), lvColumMin + lvHeaderRows + (lvStripeBandSize1 + lvStripeBandSize2)*lvStripeID, region.getLastColumn(), lvColumMin + lvHeaderRows + ((lvStripeBandSize1 + lvStripeBandSize2)*lvStripeID + lvStripeBandSize1 - 1), false, false, false, false, false);
									   }
									} 
								}
							}
							else {
								if(region.showColumnStripes() && (enumTableStyle == ValueTypes.TableStyleType._tst_firstColumnStripe || enumTableStyle == ValueTypes.TableStyleType._tst_secondColumnStripe)) {
									// Column-stripe bands cover only the data rows, so header and
									// totals rows lie outside the returned range.
									int lvColumMin = region.getFirstRow() + region.getHeaderRowCount();
									int lvColumMax = region.getLastRow() - region.getTotalsRowCount();
    								if(col < lvColumMin || col > lvColumMax) {
    										   
    								}
								     else{
									     int lvStripeBandSize1 = region.getStyle().getFirstColumnStripeSize();
										 int lvStripeBandSize2 = region.getStyle().getSecondColumnStripeSize();
										int mrc = (row - region.getFirstColumn()) % (lvStripeBandSize1 + lvStripeBandSize2);// offset within the current pair of stripes
										int lvStripeID = (row - region.getFirstColumn()) / (lvStripeBandSize1 + lvStripeBandSize2); // index of the current pair of stripes
									    if(mrc >= lvStripeBandSize1){// second stripe of the pair
										   if(enumTableStyle != ValueTypes.TableStyleType._tst_secondColumnStripe) {
											   
										   }
										   else{
											   // Same pair arithmetic as for row stripes, applied
											   // to the first argument counted from getFirstColumn.
											   conditionalRegionRef = new RangeReference(null, table, false,
												    region.getFirstColumn() + ((lvStripeBandSize1 + lvStripeBandSize2)*lvStripeID + lvStripeBandSize1),
													lvColumMin, 
													region.getFirstColumn() + ((lvStripeID + 1)*(lvStripeBandSize1 + lvStripeBandSize2) - 1),
													lvColumMax, 
													false, false, false, false, false
												);
										   }
									    }
									    else {
										   if(enumTableStyle != ValueTypes.TableStyleType._tst_firstColumnStripe) {
											   
										   }
										   else{
											   conditionalRegionRef = new RangeReference(null, table, false,
												    region.getFirstColumn() + (lvStripeBandSize1 + lvStripeBandSize2)*lvStripeID,
													lvColumMin, 
													region.getFirstColumn() + ((lvStripeBandSize1 + lvStripeBandSize2) * lvStripeID + lvStripeBandSize1 - 1),
													lvColumMax, 
													false, false, false, false, false
											);
										   }
									    }
								     }
								}						
								else {
									if(region.showFirstColumn() && enumTableStyle == ValueTypes.TableStyleType._tst_firstColumn) {
										if(region.getFirstColumn() == row){
											// First- and last-column bands take the whole height
											// of the table, header and totals rows included.
											conditionalRegionRef = new RangeReference(null, table, false, 
													region.getFirstColumn(), 
											    	region.getFirstRow(), 
										           	region.getFirstColumn(), 
										           	region.getLastRow(), 
										           	false, false, false, false, false
										    );
										}
									}
									else {
										if(region.showLastColumn() && enumTableStyle == ValueTypes.TableStyleType._tst_lastColumn) {
											if(region.getLastColumn() == row){
												conditionalRegionRef = new RangeReference(null, table,false,
														region.getLastColumn(), 
														region.getFirstRow(), 
														region.getLastColumn(), 
														region.getLastRow(), 
														false, false, false, false, false
												);
											}
										}
										else {
											if(enumTableStyle == ValueTypes.TableStyleType._tst_headerRow) {
												if(col < region.getFirstRow() || col >= region.getFirstRow() + region.getHeaderRowCount()){
												
												}
												else{
													// The header band is the single row getFirstRow even
													// when getHeaderRowCount is above one, although any
													// header row passes the test above.
													conditionalRegionRef = new RangeReference(null, table, false,
													region.getFirstColumn(),
													region.getFirstRow(), 
													region.getLastColumn(), 
													region.getFirstRow(), 
													false, false, false, false, false
													);
												}
											}
											else {
												if(enumTableStyle == ValueTypes.TableStyleType._tst_totalRow) {
													if(col <= region.getLastRow() && col > region.getLastRow() - region.getTotalsRowCount()){
														// The totals band is the single row getLastRow,
														// though a cell in any totals row passes the test.
														conditionalRegionRef = new RangeReference(null, table, false, 
																region.getFirstColumn(), 
																region.getLastRow(), 
																region.getLastColumn(), 
																region.getLastRow(), 
																false, false, false, false, false
														);
													}
												}
											}
										}									
									}	
								}			
							}
						}
					}	
		
		return conditionalRegionRef;
	}

	/**
	 * Border on the side shared with the neighbour one step back in the first coordinate. When
	 * both cells are in one table, the sixth slot of the first matching element that has it is
	 * used. Different tables let this cell's left-side element compete with the neighbour's
	 * right-side element. When only one cell is in a table, that table's side facing the other
	 * cell is used; with neither, the result is null.
	 */
	public ExpressionPart resolveLeftBorder(int iRow, int iCol){
        ExpressionPart lvBordeFmt = null;
		FormulaResult oTableRange1 = findRegionAt(iRow, iCol);
		// No neighbour is looked up when the first coordinate is 0.
		FormulaResult oTableRange2 = iRow > 0 ? findRegionAt(iRow - 1, iCol) : null;
		if(oTableRange1 != null){
			if(oTableRange2 != null){
				// The regions are compared by identity; if the shared table has no style, the
				// result stays null.
				if(oTableRange1 == oTableRange2){
					TableDefinition oTableFormat = oTableRange1.getStyle();
					if(oTableFormat != null){
						int lvCount = ArchiveCodec.countItems(oTableFormat.getElements());
						for(int i=0; i<lvCount; ++i){
							TableColumnDef oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							if(matchesConditionalFormat(oTableRange1, oCondFmt, iRow, iCol)
								&& oCondFmt.getFormat() != null 
								&& oCondFmt.getFormat().getSlots() != null)
							{
								lvBordeFmt = oCondFmt.getFormat().getSlots().getSixth();
								if(lvBordeFmt != null){
									break;
								}
							}
						}
					}
				}
				else{
					// neighbouring tables: the element with the higher priority wins
					TableColumnDef oCondFmt1 = findLeftBorderElement(iRow, iCol, oTableRange1);
					TableColumnDef oCondFmt2 = findRightBorderElement(iRow - 1, iCol, oTableRange2);
					if(oCondFmt1 != null && oCondFmt2 != null){
						if(oCondFmt1.getType().getPriority() == oCondFmt2.getType().getPriority()){
							TableDefinition oTableFormat1 = oTableRange1.getStyle();
							TableDefinition oTableFormat2 = oTableRange2.getStyle();
							// Equal type priorities: if the printer ranks this cell's table style
							// higher, the neighbour's right-side border is taken, otherwise this
							// cell's own left side. Without a printer, this cell's side is used.
							lvBordeFmt = this.table.printer != null && this.table.printer.higherPriority(oTableFormat1, oTableFormat2) == oTableFormat1 ? conditionalStripeRegion(iRow - 1, iCol, oTableRange2) : findCellShadingIn(iRow, iCol, oTableRange1);
						}
						else{
							// Otherwise the element whose type has the larger priority supplies
							// the border.
							lvBordeFmt = oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? findCellShadingIn(iRow, iCol, oTableRange1) : conditionalStripeRegion(iRow - 1, iCol, oTableRange2);
						}
					}
					else{
                        // Only one of the two has an element defining its side: that side's border
                        // is used. With neither, the result stays null.
                        if (oCondFmt1 != null) {
                            lvBordeFmt = findCellShadingIn(iRow, iCol, oTableRange1);
                        }
                        else {
                            if (oCondFmt2 != null) {
                                lvBordeFmt = conditionalStripeRegion(iRow - 1, iCol, oTableRange2);
                            }
                        }
					}
				}
			}
			else{
				lvBordeFmt = findCellShadingIn(iRow, iCol, oTableRange1);
			}
		}
		else{
			if(oTableRange2 != null){
				lvBordeFmt = conditionalStripeRegion(iRow - 1, iCol, oTableRange2);
			}
		}
		return lvBordeFmt;
	}
	
	// top border of the first matching style element
	public ExpressionPart findCellLeadingFill(int r, int c, FormulaResult oTableRange){
		// The region must have a style. Elements are walked in order, and the first match with a
		// first slot set supplies it.
		TableDefinition lvTableFormat = oTableRange.getStyle();
		int iCount = ArchiveCodec.countItems(lvTableFormat.getElements());
		ExpressionPart lvBordeFmt = null;
        for (int i = 0; i < iCount; ++i) {
            TableColumnDef condFormat = (TableColumnDef)ArchiveCodec.itemAt2(lvTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, condFormat, r, c)){
				if(condFormat.getFormat() != null && condFormat.getFormat().getSlots() != null){
					lvBordeFmt = condFormat.getFormat().getSlots().getFirst();
					if(lvBordeFmt != null){
						break;
					}
				}
			}
		}
		return lvBordeFmt;
	}

	/**
	 * Mirror of resolveLeftBorder towards the neighbour one step forward in the first coordinate.
	 * It weighs this cell's fourth slot against the neighbour's third, and uses the sixth slot
	 * when both cells share a table. The forward neighbour has no upper limit, and past every
	 * table findRegionAt just returns null.
	 */
	public ExpressionPart resolveRightBorder(int r, int c){
		FormulaResult oTableRange1 = findRegionAt(r, c);
		FormulaResult oTableRange2 = findRegionAt(r + 1, c);
		int iCount = 0;
		ExpressionPart lvBorderFmt = null;
		if(oTableRange1 != null){
			if(oTableRange2 != null){
				if(oTableRange1 == oTableRange2){
					TableDefinition oTableFormat = oTableRange1.getStyle();
					if(oTableFormat != null){
						iCount = ArchiveCodec.countItems(oTableFormat.getElements());
                        for (int i = 0; i < iCount; ++i) {
							TableColumnDef oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							if(matchesConditionalFormat(oTableRange1, oCondFmt, r, c)){
								if(oCondFmt.getFormat() != null && oCondFmt.getFormat().getSlots() != null) {
									lvBorderFmt = oCondFmt.getFormat().getSlots().getSixth();
									if(lvBorderFmt != null)
										break;
								}
							}
						}
					}
				}
				else{
					// neighbouring tables: the element with the higher priority wins
					TableColumnDef oCondFmt1 = findRightBorderElement(r, c, oTableRange1);
					TableColumnDef oCondFmt2 = findLeftBorderElement(r + 1, c, oTableRange2);
					if(oCondFmt1 != null && oCondFmt2 != null){
						if(oCondFmt1.getType().getPriority() == oCondFmt2.getType().getPriority()){
							TableDefinition oTableFormat1 = oTableRange1.getStyle();
							TableDefinition oTableFormat2 = oTableRange2.getStyle();
                            // Ties: a printer ranking this cell's table style higher hands the
                            // border to the neighbour's left side; otherwise this cell's right
                            // side is used.
                            lvBorderFmt = this.table.printer != null && this.table.printer.higherPriority(oTableFormat1, oTableFormat2) == oTableFormat1 ? findCellShadingIn(r + 1, c, oTableRange2) : conditionalStripeRegion(r, c, oTableRange1);
						}
						else{
							lvBorderFmt = oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? conditionalStripeRegion(r, c, oTableRange1) : findCellShadingIn(r + 1, c, oTableRange2);
						}
					}
					else{
                        if (oCondFmt1 != null) {
                            lvBorderFmt = conditionalStripeRegion(r, c, oTableRange1);
                        }
                        else {
                            if (oCondFmt2 != null) {
                                lvBorderFmt = findCellShadingIn(r + 1, c, oTableRange2);
                            }
                        }
					}
				}
			}
			else{
				lvBorderFmt = conditionalStripeRegion(r, c, oTableRange1);
			}
		}
		else{
			if(oTableRange2 != null){
				lvBorderFmt = findCellShadingIn(r + 1, c, oTableRange2);				
			}
		}
		return lvBorderFmt;
	}

	// bottom border of the first matching style element
	public ExpressionPart findCellHighlightIn(int row, int col, FormulaResult region) {
        // The region must have a style; returns the second slot of the first match that has one,
        // or null.
        ExpressionPart lvResult = null;
		TableDefinition condformatTable = region.getStyle();
		int iCount = ArchiveCodec.countItems(condformatTable.getElements());
        for (int i = 0; i < iCount; ++i) {
			TableColumnDef condFmt = (TableColumnDef)ArchiveCodec.itemAt2(condformatTable.getElements(), i);
			if (matchesConditionalFormat(region, condFmt, row, col)) {
				if (condFmt.getFormat() != null && condFmt.getFormat().getSlots() != null){
					lvResult = condFmt.getFormat().getSlots().getSecond();
					if (lvResult != null)
						break;				
				}
			}
        }
		return lvResult;
	}

	/**
	 * Border on the side shared with the neighbour one step back in the second coordinate. Inside
	 * one table it is resolved per band. Each cell takes the first element whose band covers it
	 * and defines either its edge border or the inner horizontal one, and the two results are then
	 * weighed. The other cases follow resolveLeftBorder, using the top and bottom slots.
	 */
	public ExpressionPart resolveTopBorder(int row, int col) {
		ExpressionPart lvBorderFmt = null;
		FormulaResult oTableRange1 = findRegionAt(row, col);
		// No neighbour when col is 0.
		FormulaResult oTableRange2 = col > 0 ? findRegionAt(row, col - 1) : null;
		int iCount = 0;
		if(oTableRange1 != null){
			if(oTableRange2 != null) {
				if(oTableRange1 == oTableRange2) {
					TableDefinition oTableFormat = oTableRange1.getStyle();
					if(oTableFormat != null){
						TableColumnDef oCondFmt1 = null;
						TableColumnDef oCondFmt2 = null;
						ExpressionPart lvBorder1 = null; 
						ExpressionPart lvBorder2 = null;
						// Context passed to the band's getFirstRow/getLastRow calls; released
						// after both passes.
						EvalContext oRange = new EvalContext(this.table, row, col);
						iCount = ArchiveCodec.countItems(oTableFormat.getElements());
						for(int i=0; i<iCount; ++i) {
							TableColumnDef condFormat1 = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							RangeReference oRange2 = conditionalStripeRegionRef(oTableRange1, condFormat1, row, col);
							if(oRange2 != null  && (condFormat1.getFormat() != null && condFormat1.getFormat().getSlots() != null)){
								// If the band starts at this cell, the cell is on the band's top
								// edge and the first slot applies; otherwise the horizontal slot
								// inside the band does. Example: a stripe spanning 5..6 gives col
								// 5 its first slot and col 6 its horizontal slot.
								int corner1Col = oRange2.getFirstRow(oRange);
								if(corner1Col == col) {
									lvBorder1 = condFormat1.getFormat().getSlots().getFirst();// the cell lies on the top edge of the styled range
								}
								else {
									lvBorder1 = condFormat1.getFormat().getSlots().getHorizontal();// inner horizontal border
								}
								
								if(lvBorder1 != null) {
									oRange2.release();
									// lvBorder1 ends non-null exactly when oCondFmt1 is set,
									// because a null border never breaks out of the loop.
									oCondFmt1 = condFormat1;
									break;
								}
							}
							if(oRange2 != null){
								oRange2.release();
							}
						}
						iCount = ArchiveCodec.countItems(oTableFormat.getElements());
                        for (int i = 0; i < iCount; ++i) {
							TableColumnDef condFormat2 = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							// Second pass for the cell one step back: if its band ends there, it
							// offers its second (bottom) slot, otherwise the horizontal slot.
							RangeReference oRange2 = conditionalStripeRegionRef(oTableRange1, condFormat2, row, col - 1);
							if(oRange2 != null && condFormat2.getFormat() != null && condFormat2.getFormat().getSlots() != null) {
								int corner2Col = oRange2.getLastRow(oRange);
								if(corner2Col == col - 1) {
									lvBorder2 = condFormat2.getFormat().getSlots().getSecond();// the cell above lies on the bottom edge of the styled range
								}
								else {
									lvBorder2 = condFormat2.getFormat().getSlots().getHorizontal();// inner horizontal border
								}
								
								if(lvBorder2 != null){
									oRange2.release();
									oCondFmt2 = condFormat2;
									break;
								}
							}
							if(oRange2 != null){
								oRange2.release();
							}
						}
						if(oCondFmt1 != null && oCondFmt2 != null) {
							// The same element on both sides gives this cell's border. Otherwise
							// the larger type priority wins, and equal priorities give the
							// neighbour's border because the comparison is strict.
							lvBorderFmt = oCondFmt1 == oCondFmt2 ? lvBorder1  : (oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? lvBorder1 : lvBorder2);
						}
						else {
							// At most one of the two borders is non-null here, since each is set
							// only together with its element.
							if(lvBorder1 != null) {
								lvBorderFmt = lvBorder1;
							}
							else {
								if(lvBorder2 != null) {
									lvBorderFmt = lvBorder2;
								}								
							}
						}
						
						if(oRange != null){
							oRange.release();
						}
					}
				}
				else{
					// neighbouring tables: the element with the higher priority wins
					TableColumnDef oCondFmt1 = findTopBorderElement(row, col, oTableRange1);
					// Different tables: this cell's top-side element competes with the neighbour's
					// bottom-side element.
					TableColumnDef oCondFmt2 = findBottomBorderElement(row, col - 1, oTableRange2);
					if(oCondFmt1 != null && oCondFmt2 != null){
						if(oCondFmt1.getType().getPriority() == oCondFmt2.getType().getPriority()){
							TableDefinition oTableFormat1 = oTableRange1.getStyle();
							TableDefinition oTableFormat2 = oTableRange2.getStyle();
                            // Ties: a printer ranking this cell's table style higher yields the
                            // neighbour's bottom slot; otherwise this cell's top slot is used.
                            lvBorderFmt = this.table.printer != null && this.table.printer.higherPriority(oTableFormat1, oTableFormat2) == oTableFormat1 ? findCellHighlightIn(row, col - 1, oTableRange2) : findCellLeadingFill(row, col, oTableRange1);
						}
						else{
							lvBorderFmt = oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? findCellLeadingFill(row, col, oTableRange1) : findCellHighlightIn(row, col - 1, oTableRange2);
						}
					}
					else{
                        if (oCondFmt1 != null) {
                            lvBorderFmt = findCellLeadingFill(row, col, oTableRange1);
                        }
                        else {
                            if (oCondFmt2 != null) {
                                lvBorderFmt = findCellHighlightIn(row, col - 1, oTableRange2);
                            }
                            else {
                                lvBorderFmt = null;
                            }
                        }
					}
				}
			}
			else{
				lvBorderFmt = findCellLeadingFill(row, col, oTableRange1);
			}
		}
		else{
			if(oTableRange2 != null){
				lvBorderFmt = findCellHighlightIn(row, col - 1, oTableRange2);				
			}
		}
		return lvBorderFmt;
	}

	// first matching style element that defines a left border
	public TableColumnDef findLeftBorderElement(int row, int col, FormulaResult oTableRange) {
        // Returns the element rather than its border so callers can compare type priorities.
        // Matching elements without a third slot are passed over, and null means none qualifies.
        // The region must have a style.
        TableColumnDef lvElement = null;
		TableDefinition oTableFormat = oTableRange.getStyle();
		int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
        for (int i = 0; i < iCount; ++i) {
			lvElement = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, lvElement, row, col) && lvElement.getFormat() != null && lvElement.getFormat().getSlots() != null && lvElement.getFormat().getSlots().getThird() != null)
				return lvElement;
		}
		lvElement = null;
		return lvElement;
	}

	/**
	 * Mirror of resolveTopBorder towards the neighbour one step forward in the second coordinate.
	 * Edge cells use the second slot, the neighbour offers its first slot, and rows inside a band
	 * use the horizontal slot.
	 */
	public ExpressionPart resolveBottomBorder(int row, int col){
		FormulaResult oTableRange1 = findRegionAt(row, col);
		FormulaResult oTableRange2 = findRegionAt(row, col + 1);
		int iCount = 0;
		ExpressionPart lvResult = null;
		if(oTableRange1 != null){
			if(oTableRange2 !=null){
				if(oTableRange1  == oTableRange2){
					TableDefinition oTableFormat = oTableRange1.getStyle();
					if(oTableFormat != null){
						TableColumnDef oCondFmt1 = null;
						TableColumnDef oCondFmt2 = null;
						ExpressionPart lvBorder1 = null;
						ExpressionPart lvBorder2 = null;
						EvalContext oRange1 = new EvalContext(this.table, row, col);
						iCount = ArchiveCodec.countItems(oTableFormat.getElements());
						for(int i=0; i<iCount; ++i){
							TableColumnDef condFormat1 = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							RangeReference oRange2 = conditionalStripeRegionRef(oTableRange1, condFormat1, row, col);
							if(oRange2 != null && (condFormat1.getFormat() != null && condFormat1.getFormat().getSlots() != null)){
								// The cell is on the band's bottom edge when the band ends at col.
								int lvCorner1Col = oRange2.getLastRow(oRange1);
								if(lvCorner1Col == col) {
									lvBorder1 = condFormat1.getFormat().getSlots().getSecond();// the cell lies on the bottom edge of the styled range
								}
								else {
									lvBorder1 = condFormat1.getFormat().getSlots().getHorizontal();// inner horizontal border
								}
								if(lvBorder1 != null) {
									oRange2.release();
									oCondFmt1 = condFormat1;
									break;
								}
							}
							if(oRange2 != null) {
								oRange2.release();
							}
						}
						iCount = ArchiveCodec.countItems(oTableFormat.getElements());
                        for (int i = 0; i < iCount; ++i) {
							TableColumnDef condFormat2 = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
							// The forward neighbour offers its first slot only when its band
							// starts there.
							RangeReference oRange2 = conditionalStripeRegionRef(oTableRange1, condFormat2, row, col + 1);
							if(oRange2 != null && condFormat2.getFormat() != null && condFormat2.getFormat().getSlots() != null){
								int lvCorner2Col = oRange2.getFirstRow(oRange1);
								if(lvCorner2Col == col + 1) {
									lvBorder2 = condFormat2.getFormat().getSlots().getFirst();// the cell below lies on the top edge of the styled range
								}
								else {
									lvBorder2 = condFormat2.getFormat().getSlots().getHorizontal();// inner horizontal border
								}
								
								if(lvBorder2 != null) {
									oRange2.release();
									oCondFmt2 = condFormat2;
									break;
								}
							}
							if(oRange2 != null) {
								oRange2.release();
							}
						}
						if(oCondFmt1 != null && oCondFmt2 != null) {
							// Same weighing as in resolveTopBorder: different elements with equal
							// priority favour the neighbour's border.
							lvResult = oCondFmt1 == oCondFmt2 ? lvBorder1 : (oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? lvBorder1 : lvBorder2);
						}
						else {
							if(lvBorder1  != null) {
								lvResult = lvBorder1;
							}
							else {
                                if (lvBorder2 != null) {
                                    lvResult = lvBorder2;
                                }
                                else {
                                    lvResult = null;
                                }
							}
						}
						
	                    if (oRange1 != null) {
	                        oRange1.release();
	                    }
	                }			
				}
				else{
					// neighbouring tables: the element with the higher priority wins
					TableColumnDef oCondFmt1 = findBottomBorderElement(row, col, oTableRange1);
					TableColumnDef oCondFmt2 = findTopBorderElement(row, col + 1, oTableRange2);
					if(oCondFmt1 != null && oCondFmt2 != null){
						if(oCondFmt1.getType().getPriority() == oCondFmt2.getType().getPriority()){
							TableDefinition oTableFormat1 = oTableRange1.getStyle();
							TableDefinition oTableFormat2 = oTableRange2.getStyle();
                            // Ties between tables: a printer ranking this cell's style higher
                            // yields the neighbour's first slot; otherwise this cell's second slot
                            // is used.
                            lvResult = this.table.printer != null && this.table.printer.higherPriority(oTableFormat1, oTableFormat2) == oTableFormat1 ? findCellLeadingFill(row, col + 1, oTableRange2) : findCellHighlightIn(row, col, oTableRange1);
						}
						else{
							lvResult = oCondFmt1.getType().getPriority() > oCondFmt2.getType().getPriority() ? findCellHighlightIn(row, col, oTableRange1) : findCellLeadingFill(row, col + 1, oTableRange2);
						}					
					}
					else{
                        if (oCondFmt1 != null) {
                            lvResult = findCellHighlightIn(row, col, oTableRange1);
                        }
                        else {
                            if (oCondFmt2 != null) {
                                lvResult = findCellLeadingFill(row, col + 1, oTableRange2);
                            }
                            else {
                                lvResult = null;
                            }
                        }
					}
				}
			}
			else{
				lvResult = findCellHighlightIn(row, col, oTableRange1);
			}
		}
		else{
			if(oTableRange2 != null){
				lvResult = findCellLeadingFill(row, col + 1, oTableRange2);
			}
		}
		return lvResult;
	}

	// first matching style element that defines a right border
	public TableColumnDef findRightBorderElement(int col, int row, FormulaResult oTableRange){
		// Arguments reach matchesConditionalFormat in the order received, so the first is tested
		// against getFirstColumn/getLastColumn whatever its name. Returns the first match with a
		// fourth slot, or null.
		TableDefinition oTableFormat = oTableRange.getStyle();
		int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
		TableColumnDef condFmt;
        for (int i = 0; i < iCount; ++i) {
			condFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, condFmt, col, row) && condFmt.getFormat() != null && condFmt.getFormat().getSlots() != null && condFmt.getFormat().getSlots().getFourth() != null)
				return condFmt;
		}
		return condFmt = null;
	}

	// first matching style element that defines a top border
	public TableColumnDef findTopBorderElement(int col, int row, FormulaResult oTableRange){
		// Same walk as findRightBorderElement, requiring a first slot instead.
		TableDefinition oTableFormat = oTableRange.getStyle();
		int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
		TableColumnDef condFmt;
        for (int i = 0; i < iCount; ++i) {
			condFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, condFmt, col, row) && condFmt.getFormat() != null && condFmt.getFormat().getSlots() != null && condFmt.getFormat().getSlots().getFirst() != null)
				return condFmt;
		}
		return condFmt = null;
	}

	/**
	 * Moves tables starting at or after column by count, and widens a table that column falls
	 * inside. Each new column gets a header cell named after the column just before the insertion
	 * point plus a running number, empty cells below it, and a table column built from that
	 * neighbour's attributes.
	 */
	public void insertColumns(int column, int count){
		ErrorState oColumnDeltas = new ErrorState();
		int iCount = ArchiveCodec.countItems((ArrayValue)this.table.tables);
		for(int i=0; i<iCount; ++i){
			FormulaResult oTableRange = (FormulaResult)ArchiveCodec.itemAt2(this.table.tables, i);
			// firstColumn + 1 > column means firstColumn >= column, so a table starting exactly at
			// the insertion point moves rather than grows.
			if(oTableRange.getFirstColumn() + 1 > column){
				int lvNewFirst = oTableRange.getFirstColumn() + count;
				int lvNewLast = oTableRange.getLastColumn() + count;
				oTableRange.setFirstColumn(lvNewFirst);
				oTableRange.setLastColumn(lvNewLast);			
			}
			else if(oTableRange.getLastColumn() >= column){
				// In this branch column lies after getFirstColumn, so rowToInsert is column -
				// getFirstColumn (at least 1) and offset is 0, making iWidth equal count. Example:
				// table from 3, column 5, count 2 inserts at indexes 2 and 3 and copies the column
				// at index 1.
				int rowToInsert = MathUtil.max(0, column - oTableRange.getFirstColumn());
				int offset = MathUtil.min(0, column - oTableRange.getFirstColumn());
				int iWidth = offset + count;
				// Template: the column just left of the insertion point, at index rowToInsert - 1.
				TableColumn oFormat = (TableColumn)ArchiveCodec.getAt(oTableRange.getColumns(), rowToInsert - 1);
				for(int j=0; j<iWidth; ++j){
					// header text: the preceding column's name followed by a running number
					TextBuilder ownedContent = ArchiveCodec.copyText(oFormat.getName(), true);
					MutableString oFormatStringN = ArchiveCodec.numberToString(j + 1, 0);
					ArchiveCodec.appendText(ownedContent, oFormatStringN);
					table.setCellContent(oTableRange.getFirstColumn() + rowToInsert + j, oTableRange.getFirstRow(), ownedContent, oColumnDeltas);
					
					MutableString oEmpty = ArchiveCodec.emptyString();
					// Every cell below the header down to getLastRow is given the empty string,
					// which is released once the column is filled.
					for(int col=1; col<=oTableRange.getLastRow() - oTableRange.getFirstRow(); ++col){
						this.table.setCellContent(oTableRange.getFirstColumn() + rowToInsert + j, oTableRange.getFirstRow() + col, oEmpty, oColumnDeltas);
					}			
					if(oEmpty != null){
						oEmpty.release();
					}
					
					// Each non-null attribute of the template goes through its copy() method while
					// nulls stay null, and the new header text becomes the column's name.
					oTableRange.insertColumn(rowToInsert + j,
							     (oFormat.getUniqueName() == null ? null : oFormat.getUniqueName().copy()), 
							     ownedContent,
							     (oFormat.getTotalsLabel() == null ? null : oFormat.getTotalsLabel().copy()), 
							     (oFormat.getTotalsFormula() == null ? null : oFormat.getTotalsFormula().copy()), 
							     (oFormat.getCalculatedFormula() == null ? null : oFormat.getCalculatedFormula().copy()), 
							     (oFormat.getHeaderStyleName() == null ? null : oFormat.getHeaderStyleName().copy()), 
							     (oFormat.getDataStyleName() == null ? null : oFormat.getDataStyleName().copy()));		
					if(oFormatStringN != null){
						oFormatStringN.release();
					}
				}
				
				// The table grows by iWidth columns once all new columns are in.
				int lvLastColumn = oTableRange.getLastColumn() + iWidth;
				oTableRange.setLastColumn(lvLastColumn);
			}
		}
		// The delta holder shared by every setCellContent call above is released at the end.
		if(oColumnDeltas != null){
			oColumnDeltas.release();
		}
	}

	// first matching style element that defines a bottom border
	public TableColumnDef findBottomBorderElement(int row, int col, FormulaResult oTableRange){
		// Returns the first matching element with a second slot, or null; the region must have a
		// style.
		TableDefinition oTableFormat = oTableRange.getStyle();
		int iCount = ArchiveCodec.countItems(oTableFormat.getElements());
		TableColumnDef oCondFmt;
        for (int i = 0; i < iCount; ++i) {
			oCondFmt = (TableColumnDef)ArchiveCodec.itemAt2(oTableFormat.getElements(), i);
			if(matchesConditionalFormat(oTableRange, oCondFmt, row, col)
				&& oCondFmt.getFormat() != null && oCondFmt.getFormat().getSlots() != null
				&& oCondFmt.getFormat().getSlots().getSecond() != null)
			{
				return oCondFmt;
			}
		}
		return oCondFmt = null;
	}

	/**
	 * Moves tables that start after row r down by count, and grows a table containing r. count
	 * rows of empty cells are written across its columns starting at r, then its last row rises by
	 * count.
	 */
	public void insertRows(int r, int count) {
		ErrorState deltas = new ErrorState();
        int iCount = ArchiveCodec.countItems((ArrayValue)this.table.tables);
        for (int j = 0; j < iCount; ++j) {
            FormulaResult oTableRange = (FormulaResult)ArchiveCodec.itemAt2(this.table.tables, j);
			// Strict > here, so a table starting exactly at r grows instead of moving, whereas
			// insertColumns moves a table that starts at the insertion column. Example: table 4..9
			// with insertRows(4, 2) becomes 4..11 with rows 4 and 5 emptied; insertRows(3, 2)
			// moves it to 6..11.
			if(oTableRange.getFirstRow() > r) {
				int lvNewFirst = oTableRange.getFirstRow() + count;
				int lvNewLast = oTableRange.getLastRow() + count;
				oTableRange.setFirstRow(lvNewFirst);
				oTableRange.setLastRow(lvNewLast);				
			}
			else if(oTableRange.getLastRow() >= r) {
				// getFirstRow <= r in this branch, so lvOffset is 0 and lvRowCount equals count.
				int lvOffset = MathUtil.min(0, r - oTableRange.getFirstRow());
				int lvRowCount = count + lvOffset;
				MutableString empty = ArchiveCodec.emptyString();
				for(int k = 0; k < lvRowCount; k++){
					for(int col = oTableRange.getFirstColumn(); col <= oTableRange.getLastColumn(); col++) {
						table.setCellContent(col, r + k, empty, deltas);
					}
				}
				if(empty != null){
					empty.release();
				}
				
				int lvNewLast = oTableRange.getLastRow() + lvRowCount;
				oTableRange.setLastRow(lvNewLast);
			}
		}
		if(deltas != null){
			deltas.release();
		}
	}
	
	/**
	 * Holds only the sheet reference, so there is nothing to dispose.
	 */
	@Override
	public void dispose() {}
}
