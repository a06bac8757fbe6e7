/*
 * Holds the per-scan character settings of a lexer, all starting as '\0', plus a FontFlags buffer
 * that the instance creates and owns.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class CharScanState extends BaseValue {

	public char startChar = '\0';

	public boolean inQuote = false;

	public char endChar = '\0';

	public char escapeChar = '\0';

	public char delimiterChar = '\0';

	public char separatorChar = '\0';

	public char terminatorChar = '\0';

	public FontFlags buffer = null;

	public CharScanState() {
		startChar = '\0';
		inQuote = false;
		endChar = '\0';
		escapeChar = '\0';
		delimiterChar = '\0';
		separatorChar = '\0';
		terminatorChar = '\0';
		buffer = new FontFlags();
	}

	@Override
	public void release() {
		// Nulling the buffer after dispose makes a second release do nothing.
		if ( buffer != null ) {
			buffer.dispose();
			buffer = null;
		}
	}
}
