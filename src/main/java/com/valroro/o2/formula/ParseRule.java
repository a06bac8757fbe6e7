/*
 * Base class for parse rules. wrapNode places one formula node into the NodeList from
 * getDefaultState, and the createMatcher overrides return that list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

class ParseRule extends ActionFactory {

	public ParseRule() {
		super();
	}
	
	public NodeList wrapNode(FormulaNode node) {
		NodeList invoke = ArchiveCodec.getDefaultState();
		ArchiveCodec.appendItem(invoke, node, false);
		return invoke;
	}

}
