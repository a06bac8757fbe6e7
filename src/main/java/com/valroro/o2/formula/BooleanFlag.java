/*
 * Reads the element's val attribute, turns it into a boolean through AttributeUtil.isTruthyValue
 * and keeps the result in value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Scalar boolean element whose on/off state is carried in a "val" attribute.
 */
class BooleanFlag extends AxisSpec
{

	public boolean value;

	public BooleanFlag(Element element)
	{
		super(element);
		value = false;
	}

	/**
	 * The attribute string taken from the holder is released once converted; styleholder is not
	 * used here.
	 */
	public static BooleanFlag parse(Element element, StyleHolder styleholder)
	{
		BooleanFlag booleanflag = new BooleanFlag(element);
		CellHolder cellholder = new CellHolder();
		element.readAttribute("val", cellholder);
		MutableString mutablestring = (MutableString)cellholder.takeCell();
		booleanflag.value = AttributeUtil.isTruthyValue(mutablestring);
		if (mutablestring != null)
			mutablestring.release();
		return booleanflag;
	}

	/**
	 * Only a primitive is held, so there is nothing to release.
	 */
	@Override
	public void onRelease()
	{
	}
}
