package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The settings of a text rule (contains, begins with, ends with, ...): the operator, the values
 * it compares with (MutableString items, the search text first) and the stored formula.
 */
class TextFormula extends BaseValue
{
	protected ValueTypes.RuleOperatorType operator = ValueTypes.RuleOperatorType._cfrot_containstext;
	protected NodeList values = null;
	protected FormulaBundle bundle = null;

	public TextFormula()
	{
	}

	/**
	 * Takes over values and bundle (either may be null).
	 */
	public TextFormula(ValueTypes.RuleOperatorType operator, NodeList values, FormulaBundle bundle)
	{
		this.operator = operator;
		this.values = values;
		this.bundle = bundle;
	}

	public ValueTypes.RuleOperatorType getOperator()
	{
		return operator;
	}

	public NodeList getValues()
	{
		return values;
	}

	public FormulaBundle getBundle()
	{
		return bundle;
	}

	@Override
	public void releaseMembers()
	{
		ArchiveCodec.releaseChildren(values);
		if (values != null) {
			values.release();
			values = null;
		}
		if (bundle != null) {
			bundle.release();
			bundle = null;
		}
	}
}
