/*
 * Builds a text constant from a matched parse node. The node's text is taken from obj and each
 * doubled quote is turned into a single one, so a"" b becomes a" b.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class QuoteUnescapeFunction extends ActionFactory {

	public QuoteUnescapeFunction() {
		;
	}

	@Override
	public BaseValue createMatcher(MutableString obj, ParseNode node, DateFormatBase cratCategories) {
		{
			TextConstant returnVal = null;
			MutableString matchString = node.extractText(obj);
			MutableString s = ArchiveCodec.replaceToken(matchString, "\"\"", "\"", true);
			returnVal = new TextConstant(null);
			returnVal.setValue(s, true);
			// The temporary strings made here are disposed once the constant has been given its
			// value.
			if ( s != null ) {
				s.dispose();
			}
			if ( matchString != null ) {
				matchString.dispose();
			}
			return returnVal;
		}
	}
}
