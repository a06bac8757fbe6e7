/*
 * Turns the val attribute of an element into a boolean through AttributeUtil.isTruthyValue and
 * stores it in value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Scalar boolean element whose state is carried in a "val" attribute.
 */
class BooleanProperty extends AxisSpec
{

	public boolean value;

	public BooleanProperty(Element element)
	{
		super(element);
		value = false;
	}

	/**
	 * After conversion the string taken from the cell holder is released; styleholder plays no
	 * part in this parse.
	 */
	public static BooleanProperty parse(Element element, StyleHolder styleholder)
	{
		BooleanProperty booleanproperty = new BooleanProperty(element);
		CellHolder cellholder = new CellHolder();
		element.readAttribute("val", cellholder);
		MutableString mutablestring = (MutableString)cellholder.takeCell();
		booleanproperty.value = AttributeUtil.isTruthyValue(mutablestring);
		if (mutablestring != null)
			mutablestring.release();
		return booleanproperty;
	}

	/**
	 * The object keeps just a boolean, so release has nothing to free.
	 */
	@Override
	public void onRelease()
	{
	}
}
