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
		_tst_totalRow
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
