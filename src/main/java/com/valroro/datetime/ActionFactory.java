/*
 * Base matcher factory whose createMatcher ignores its arguments and always returns null.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class ActionFactory extends BaseValue {
	public BaseValue createMatcher(MutableString format, ParseNode parseTree, DateFormatBase parse) {
		return null;
	}
}
