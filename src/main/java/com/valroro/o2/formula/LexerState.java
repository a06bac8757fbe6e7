/*
 * Groups a lexer's character scan state and token state holder, creating both on construction and
 * disposing both on release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class LexerState extends BaseValue {

	public CharScanState charState = null;

	public CharScanStateHolder tokenState = null;

	public LexerState() {
		charState = new CharScanState();
		tokenState = new CharScanStateHolder();
	}

	@Override
	public void release() {
		if ( charState != null ) {
			charState.dispose();
			charState = null;
		}
		if ( tokenState != null ) {
			tokenState.dispose();
			tokenState = null;
		}
	}
}
