package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One worksheet function as the function lists hold it: id, name and description. The lists are
 * sorted by name.
 */
class FunctionItem extends BaseValue
{
	protected FunctionId id;
	protected MutableString name;
	protected MutableString description;

	public FunctionItem(FunctionId id, MutableString name, MutableString description)
	{
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public MutableString getSortKey()
	{
		return name;
	}

	@Override
	public void onRelease()
	{
		if (name != null)
		{
			name.release();
			name = null;
		}
	}
}
