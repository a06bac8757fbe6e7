/*
 * Plain token fields, all starting at '\0', false or 0. There is nothing to free on release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class TokenInfo extends BaseValue {

	public char tokenChar = '\0';

	public boolean tokenFlag = false;

	public int tokenLength = 0;

	public char tokenKind = '\0';

	public TokenInfo() {
		tokenChar = '\0';
		tokenFlag = false;
		tokenLength = 0;
		tokenKind = '\0';
	}

	@Override
	public void release() {
		;
	}
}
