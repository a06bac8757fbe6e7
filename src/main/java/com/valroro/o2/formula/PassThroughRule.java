/*
 * Parse rule that adds no node of its own. It returns whatever the parse node's child at index 1
 * builds with toMatcher.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class PassThroughRule extends ParseRule {

	public PassThroughRule() {
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node,
			DateFormatBase state) {
		return ((ParseNode)ArchiveCodec.itemAt2(node.children, 1)).toMatcher(text, state);
	}

}
