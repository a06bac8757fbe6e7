package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;

/**
 * The styles part of a workbook package: its XML document, loaded when first needed.
 */
class StyleBuilder extends BaseValue
{
	public XmlDeclaration document = null;

	@Override
	public void onRelease()
	{
		if (document != null)
		{
			document.release();
			document = null;
		}
	}
}
