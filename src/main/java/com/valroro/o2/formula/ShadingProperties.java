/*
 * Lists the pattern kinds a shading fill can use, each name carrying the _dspt_ prefix.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface ShadingProperties {
	enum PatternType {
		_dspt_clear,
		_dspt_diagCross,
		_dspt_diagStripe,
		_dspt_horzCross,
		_dspt_horzStripe,
		_dspt_nil,
		_dspt_pct10,
		_dspt_pct12,
		_dspt_pct15,
		_dspt_pct20,
		_dspt_pct25,
		_dspt_pct30,
		_dspt_pct35,
		_dspt_pct37,
		_dspt_pct40,
		_dspt_pct45,
		/**
		 * The names are sorted as text, so pct5 follows pct45, and an ordinal does not rise with
		 * the percentage.
		 */
		_dspt_pct5,
		_dspt_pct50,
		_dspt_pct55,
		_dspt_pct60,
		_dspt_pct62,
		_dspt_pct65,
		_dspt_pct70,
		_dspt_pct75,
		_dspt_pct80,
		_dspt_pct85,
		_dspt_pct87,
		_dspt_pct90,
		_dspt_pct95,
		_dspt_reverseDiagStripe,
		_dspt_solid,
		_dspt_thinDiagCross,
		_dspt_thinDiagStripe,
		_dspt_thinHorzCross,
		_dspt_thinHorzStripe,
		_dspt_thinReverseDiagStripe,
		_dspt_thinVertStripe,
		_dspt_vertStripe
	}
}
