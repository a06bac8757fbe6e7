/*
 * Owns an optional TokenInfo, which starts null and is disposed and cleared on release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CharScanStateHolder extends BaseValue {

	public TokenInfo state = null;

	public CharScanStateHolder() {
		state = null;
	}

	@Override
	public void release() {
		if ( state != null ) {
			state.dispose();
			state = null;
		}
	}
}
