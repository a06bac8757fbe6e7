package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One group of worksheet functions with its shown label, as SheetHandle.addAllGroups lists them.
 */
class FunctionGroupItem extends BaseValue
{
	protected FunctionGroup group;
	protected MutableString label;

	public FunctionGroupItem(FunctionGroup group, MutableString label)
	{
		this.group = group;
		this.label = label;
	}

	@Override
	public void onRelease()
	{
		if (label != null)
		{
			label.release();
			label = null;
		}
	}
}
