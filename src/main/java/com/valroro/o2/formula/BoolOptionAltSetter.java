/*
 * Selection filter that, at each line start on a TextRun2, sets that run's character glow to the
 * stored flag.
 */
package com.valroro.o2.formula;

class BoolOptionAltSetter extends SelectionFilter
{
	public boolean flag=false;
	public BoolOptionAltSetter(boolean value)
	{
		flag=value;
	}
	@Override
	public void onLineStart(ShapeContainer2 slideRef, int charPos)
	{
		if (slideRef instanceof TextRun2)
		{
			CharacterProps pInfo=((TextRun2)slideRef).getOrCreateCharacterProps();
			pInfo.setGlow(flag);
		}
	}
}
