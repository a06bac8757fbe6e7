/*
 * Reads a numeric data source element, keeping a c:numLit child as literalValues and a c:numRef
 * child as referenceValues. Any other child goes to parseChildElement, and onRelease frees
 * whichever fields were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Numeric data source holding either a literal value set (c:numLit) or a
 * reference (c:numRef).
 */
class NumericDataSource extends AxisSpec
{

	/**
	 * Both may be set when the element holds both children; nothing here requires that only one is
	 * present.
	 */
	public NumLiteral literalValues;
	public NumRef referenceValues;

	public NumericDataSource(Element element)
	{
		super(element);
		literalValues = null;
		referenceValues = null;
	}

	/**
	 * A repeated c:numLit or c:numRef replaces the value held in the field.
	 */
	public static NumericDataSource parse(Element element, StyleHolder styleholder)
	{
		NumericDataSource numericdatasource = new NumericDataSource(element);
		NodeList nodelist = element.getChildren();
		int i = ArchiveCodec.countItems((ArrayValue)nodelist);
		for (int j = 0; j < i; j++)
		{
			Element element1 = (Element)ArchiveCodec.itemAt(nodelist, j);
			if (element1.equalsName("c:numLit"))
				numericdatasource.literalValues = NumLiteral.parse(element1, styleholder);
			else
			if (element1.equalsName("c:numRef"))
				numericdatasource.referenceValues = NumRef.parse(element1, styleholder);
			else
				numericdatasource.parseChildElement(element1, styleholder);
		}

		return numericdatasource;
	}

	/**
	 * Each field is released and nulled, so a second call has no effect.
	 */
	@Override
	public void onRelease()
	{
		if (literalValues != null)
		{
			literalValues.release();
			literalValues = null;
		}
		if (referenceValues != null)
		{
			referenceValues.release();
			referenceValues = null;
		}
	}
}
