package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellEnums, SheetTypes are
 * inherited from there, so each family stays one type.
 */
public interface SpreadsheetTypes extends CellEnums, SheetTypes {
	enum RuleFormatType {
		_cfrt_none,
		_cfrt_databar,
		_cfrt_iconset,
		_cfrt_notcontainsblanks,
		_cfrt_notcontainserrors,
		_cfrt_aboveaverage,
		_cfrt_beginswith,
		_cfrt_colorscale,
		_cfrt_containsblanks,
		_cfrt_containserrors,
		_cfrt_containstext,
		_cfrt_endswith,
		_cfrt_notcontainstext,
		_cfrt_top10,
		_cfrt_uniquevalues,
		_cfrt_cellis,
		_cfrt_duplicatevalues,
		_cfrt_expression,
		_cfrt_timeperiod,
		_cfrt_all;

		/** The type's bit in a set of rule types: none is the empty set, all every bit. */
		public int getFlag() {
			return this == _cfrt_none ? 0 : this == _cfrt_all ? ~0 : 1 << ordinal();
		}
	}

	enum ThresholdType {
		_cfvo_percentile,
		_cfvo_formula,
		_cfvo_num,
		_cfvo_percent
	}
}
