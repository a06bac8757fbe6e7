package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;

// build continuation parseRule that constructs an error operator.
class ErrorCodeFunction extends ParseRule
{
	// constructors
	public ErrorCodeFunction()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString source, ParseNode parseNode, DateFormatBase context)
	{
		BaseValue result = null;
		MutableString errorName = null;
		ErrorCodeOperator newNode = null;

		// get the text of the error name
		errorName = parseNode.extractText(source);
		// create an error operator node that will have an error code only.
		newNode = new ErrorCodeOperator(28);
		// The looked-up code is narrowed to a byte to fit ErrorCodeOperator; values above a byte
		// wrap.
		newNode.setCode((byte) ErrorValues.errorCodeOf(errorName));

		// The name is released after lookup since the node keeps only the code.
		if (errorName != null)
			errorName.release();
		result = wrapNode(newNode);

		return result;
	}
}
