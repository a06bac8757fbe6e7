/*
 * SeriesParser subclass that passes its element definition to the base and has nothing of its own
 * to release.
 */
package com.valroro.o2.formula;

class StructureWrapper extends SeriesParser
{

	public StructureWrapper(com.valroro.datetime.Element definition)
	{
		super(definition);
		return;
	}
	
	@Override
	public void dispose() {}
}
