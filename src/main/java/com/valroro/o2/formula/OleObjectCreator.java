package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A factory which builds error value cells.
 *
 */
class OleObjectCreator extends ActionFactory
{
	// Methods

	/**
	 * Creates an error value cell from the error code parsed out of the node's text.
	 */
	@Override
	public BaseValue createMatcher(MutableString caption, ParseNode node, DateFormatBase locale)
	{
		ErrorValueCell obj = new ErrorValueCell(null);
		MutableString text = node.extractText(caption);
		MutableString wysText = ArchiveCodec.normalizeText(text);
		obj.setError(WorksheetFunctions.parseErrorCode(wysText));

		if (wysText != null)
			wysText.release();

		if (text != null)
			text.release();

		return obj;
	}
}
