/*
 * A CStringAtom built with (byte) 0 and (char) 0, adding no members.
 */
package com.valroro.o2.formula;

class SoundAtom extends CStringAtom
{
	public SoundAtom()
	{
		super((byte) 0, (char) 0);
	}
}
