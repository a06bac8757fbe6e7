package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the handlers a document hands its queries and changes to (DefaultSheetHandler,
 * ContentHolder); it keeps the document it serves.
 */
public class SheetHandlerBase extends BaseValue
{
	public BaseValue owner;

	public SheetHandlerBase(BaseValue owner)
	{
		this.owner = owner;
	}
}
