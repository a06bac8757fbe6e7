package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface CalcEnums extends FunctionTypes {
	enum CriterionOperator {
		_cct_no_text_match,
		_cct_text_match,
		_cct_not_equal,
		_cct_equal,
		_cct_invalid,
		_cct_greater_or_equal,
		_cct_greater_than,
		_cct_less_or_equal,
		_cct_less_than
	}
}
