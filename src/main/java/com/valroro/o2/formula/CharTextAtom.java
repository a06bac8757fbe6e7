/*
 * Text atom whose bytes are read as a Unicode string, unlike the single-byte decoding used by
 * ByteTextAtom.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class CharTextAtom extends BinaryDataRecord2
{

	public CharTextAtom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextCharsAtom.getCode());
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * The atom's text, decoded from its bytes.
	 */
	public MutableString getText()
	{
		return getUnicodeString();
	}
}
