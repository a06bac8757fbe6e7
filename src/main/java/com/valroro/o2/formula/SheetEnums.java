package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellEnums, FunctionEnums, FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface SheetEnums extends CellEnums, FunctionEnums, FunctionTypes {
	enum FontAlign {
		_fvt_baseline
	}

	enum PatternKind {
		_spt_none,
		_spt_solid
	}

	enum SheetVisibility {
		_svs_visible,
		_svs_hidden,
		_svs_very_hidden
	}

	enum TableStyleType {
		_tst_wholeTable,
		_tst_blankRow,
		_tst_firstColumn,
		_tst_firstColumnStripe,
		_tst_firstColumnSubheading,
		_tst_firstHeaderCell,
		_tst_firstRowStripe,
		_tst_firstRowSubheading,
		_tst_firstSubtotalColumn,
		_tst_firstSubtotalRow,
		_tst_firstTotalCell,
		_tst_headerRow,
		_tst_lastColumn,
		_tst_lastHeaderCell,
		_tst_lastTotalCell,
		_tst_pageFieldLabels,
		_tst_pageFieldValues,
		_tst_secondColumnStripe,
		_tst_secondColumnSubheading,
		_tst_secondRowStripe,
		_tst_secondRowSubheading,
		_tst_secondSubtotalColumn,
		_tst_secondSubtotalRow,
		_tst_thirdColumnSubheading,
		_tst_thirdRowSubheading,
		_tst_thirdSubtotalColumn,
		_tst_thirdSubtotalRow,
		_tst_totalRow;

		/**
		 * Where the element stands in the order table styles are applied (whole table, column
		 * stripes, row stripes, last column, first column, header row, total row, then the corner
		 * cells); a later element overrides an earlier one. Pivot-only elements sit between the
		 * stripes and the outer rows and columns.
		 */
		public int getPriority() {
			switch (this) {
			case _tst_wholeTable:
				return 0;
			case _tst_pageFieldLabels:
			case _tst_pageFieldValues:
				return 1;
			case _tst_firstColumnStripe:
			case _tst_secondColumnStripe:
				return 2;
			case _tst_firstRowStripe:
			case _tst_secondRowStripe:
				return 3;
			case _tst_blankRow:
			case _tst_firstSubtotalColumn:
			case _tst_secondSubtotalColumn:
			case _tst_thirdSubtotalColumn:
			case _tst_firstSubtotalRow:
			case _tst_secondSubtotalRow:
			case _tst_thirdSubtotalRow:
			case _tst_firstColumnSubheading:
			case _tst_secondColumnSubheading:
			case _tst_thirdColumnSubheading:
			case _tst_firstRowSubheading:
			case _tst_secondRowSubheading:
			case _tst_thirdRowSubheading:
				return 4;
			case _tst_lastColumn:
				return 5;
			case _tst_firstColumn:
				return 6;
			case _tst_headerRow:
				return 7;
			case _tst_totalRow:
				return 8;
			case _tst_firstHeaderCell:
				return 9;
			case _tst_lastHeaderCell:
				return 10;
			case _tst_firstTotalCell:
				return 11;
			default:
				return 12;
			}
		}
	}

	enum TotalsRowFunction {
		_trft_none,
		_trft_average,
		_trft_count,
		_trft_countNums,
		_trft_custom,
		_trft_max,
		_trft_min,
		_trft_stdDev,
		_trft_sum,
		_trft_var
	}

	enum UnderlineKind {
		_ut_none
	}
}
