package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;

// build continuation parseRule that interprets the parsed number node.
class TextFunction extends ParseRule
{
	// constructors
	public TextFunction()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString source, ParseNode parseNode, DateFormatBase context)
	{
		BaseValue result = null;
		ParseNode child = null;
		MutableString numberText = null;
		NumberNode newNode = null;

		// extract number text value.
		child = (ParseNode) ArchiveCodec.lastEntry(parseNode.children);
		numberText = child.extractText(source);

		// create the number node.
		newNode = new NumberNode(31);
		// get number text value and save as double.
		newNode.setValue(numberText.toDouble());

		if (numberText != null)
			numberText.release();
		// The text is released before wrapping because the new node holds only the parsed double.
		result = wrapNode(newNode);

		// return the matched node list via wrappednode...AST
		return result;
	}
}
