/*
 * Builds a NumericFormat from the decimal value parsed out of a matched token. For an
 * ENGINEERING_CONST rule it may also switch the parser's target format to scientific.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class EngineeringConstFunction extends ActionFactory
{
	public EngineeringConstFunction()
	{
	}
	
	/**
	 * @see ActionFactory#createMatcher
	 */
	@Override
	public BaseValue createMatcher(MutableString buffer, ParseNode xxxContainer, DateFormatBase parser)
	{
		// The parser is cast without a check, so a non-null parser of another type throws
		// ClassCastException. A null parser skips the format change.
		SlideRefWrapper xxxSlideRef = (SlideRefWrapper)parser;
		FormatSpec xxxFormatSpec = xxxSlideRef != null ? xxxSlideRef.getTarget() : null;
		MutableString xxxText = xxxContainer.extractText(buffer);

		NumericFormat foo = new NumericFormat(null);
		foo.setValue(ArchiveCodec.parseDecimal(xxxText));

		// Engineering constants fall back to a scientific format unless the target already has an explicit type
		if (xxxSlideRef != null && ArchiveCodec.equalsText(xxxContainer.rule.name, "ENGINEERING_CONST"))
		{
			// A null target counts as general and is replaced; only the six listed types are kept.
			ValueTypes.DataType xxxChoice = xxxFormatSpec != null ? xxxFormatSpec.getType() : ValueTypes.DataType._dt_general;
			if (!(xxxChoice == ValueTypes.DataType._dt_number || xxxChoice == ValueTypes.DataType._dt_currency || xxxChoice == ValueTypes.DataType._dt_time ||
						xxxChoice == ValueTypes.DataType._dt_text || xxxChoice == ValueTypes.DataType._dt_special ||
												xxxChoice == ValueTypes.DataType._dt_custom))
			{
				xxxFormatSpec = FormatSpec.scientific(2);
				xxxSlideRef.setTarget(xxxFormatSpec);
				// The local reference from FormatSpec.scientific is released once it has been
				// passed to setTarget.
				if (xxxFormatSpec != null)
					xxxFormatSpec.releaseRef();
			}
		}

		if (xxxText != null)
			xxxText.releaseRef();

		return foo;
	}

}
