/*
 * Parse rule for a postfix percent. It builds the first child's node list, then appends a
 * PercentNode with flags 20 after the operand's nodes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class PercentRule extends ParseRule {

	public PercentRule() {
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node,
			DateFormatBase state) {
		
		ParseNode innerRule = (ParseNode) ArchiveCodec.firstElement(node.children);
		NodeList expr = (NodeList) innerRule.toMatcher(text, state);
		// When the inner rule yields null, no PercentNode is made and null is returned.
		if(expr != null) {
			ArchiveCodec.appendItem(expr, new PercentNode(20), false);
		}
		
		return expr;
	}

}
