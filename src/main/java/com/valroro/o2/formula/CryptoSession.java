package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The decryption state of an encrypted binary stream. The leading headerSize bytes of the stream
 * being read are stored in the clear and are copied, not decrypted.
 */
class CryptoSession extends BaseValue
{
	public static class State
	{
		public int headerSize = 0;
	}

	public State sheetState = new State();
}
