/*
 * Text record built on ParameterizedCStringAtom with the fixed constructor arguments 0 and 2.
 */
package com.valroro.o2.formula;

class DefaultTextRecord extends ParameterizedCStringAtom
{

	public DefaultTextRecord()
	{
		super((byte)0, (char)2);
	}

}
