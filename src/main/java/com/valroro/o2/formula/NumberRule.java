/*
 * Parse rule that picks the narrowest node for a numeric literal. Text without "." whose value
 * lies in 0 to 0xFFFF becomes a CharValuePtg with flags 30. For example, "12" gives the char value
 * 12. Anything else becomes a NumberNode with flags 31, so "2.0", "70000" and negative values
 * become doubles.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class NumberRule extends ParseRule {

	public NumberRule() {
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node,
			DateFormatBase state) {
		MutableString num = node.extractText(text);
		double number = num.toDouble();
		FormulaNode val;
		
		if(ArchiveCodec.indexOfChar(num, '.') == -1 && number >= 0 && number <= 0xFFFF) {
			CharValuePtg iVal = new CharValuePtg(30);
			iVal.setValue((char)number);
			val = iVal;
		} else {
			NumberNode dVal = new NumberNode(31);
			dVal.setValue(number);
			val = dVal;
		}
		
		if(num != null) {
			num.discard();
		}
		return wrapNode(val);
	}

}
