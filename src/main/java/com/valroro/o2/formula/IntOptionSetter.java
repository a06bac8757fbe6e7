package com.valroro.o2.formula;

/**
 * Sets the highlight on each text run at line start, subject to the style's flag bit 8.
 */
class IntOptionSetter extends SelectionFilter
{
	public int value=0;
	public IntOptionSetter(int v) {
		value=v;
	}

	@Override
	public void onLineStart(ShapeContainer2 slideRef, int charPos)
	{
		if (slideRef instanceof TextRun2) {
			CharacterProps pInfo=((TextRun2)slideRef).getOrCreateCharacterProps();
			char mask=pInfo.getFlags();
			// flag bit 8 blocks the change unless the filter is enabled
			if (enabled || (mask&8)==0) pInfo.setHighlight(value);
		}
	}
}
