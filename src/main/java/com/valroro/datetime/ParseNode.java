/*
 * Node of a parse tree holding the [start, end) range of source text a rule matched, child nodes
 * for sub-matches, and for single-character matches the character itself. toMatcher turns a tree
 * into a matcher through the format of the nearest rule that has one.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ParseNode extends BaseValue {
	public int start = 0;
	public int end = 0;
	public FormulaNode rule = null;
	public NodeList children = null;
	public char matchedChar = '\0'; /* for matched character */

	public ParseNode() {
		start = 0;
		end = 0;
		rule = null;
		matchedChar = '\0';
		children = new NodeList();
	}

	public BaseValue toMatcher(MutableString format, DateFormatBase parse) {
		BaseValue matcher = null;
		if (rule != null && rule.format != null) {
			matcher = rule.format.createMatcher(format, this, parse);
		} else {
			/* no format on this rule, so delegate to the first child */
			matcher = ((ParseNode)ArchiveCodec.firstElement(children)).toMatcher(format, parse);
		}
		return matcher;
	}

	public MutableString extractText(MutableString text) {
		// Length is end minus start: start 2, end 5 yields the three characters at 2, 3 and 4.
		return ArchiveCodec.substring(text, start, end - start);
	}

	@Override
	public void releaseChildren() {
		ArchiveCodec.releaseChildren(children);
		if (children != null) {
			children.release();
			children = null;
		}
	}
}
