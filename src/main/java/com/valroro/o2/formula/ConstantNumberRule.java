/*
 * Parse rule that turns the matched text into a NumberNode with flags 31, holding its double value
 * and wrapped in a one-item NodeList. Unlike NumberRule, it never chooses the integer form.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ConstantNumberRule extends ParseRule {

	public ConstantNumberRule() {
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node,
			DateFormatBase state) {
		MutableString num = node.extractText(text);
		NumberNode dVal = new NumberNode(31);
		dVal.setValue(num.toDouble());
		
		if(num != null) {
			num.discard();
		}
		return wrapNode(dVal);
	}

}
