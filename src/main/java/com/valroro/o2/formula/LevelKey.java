package com.valroro.o2.formula;

/**
 * The key a list definition read from a binary document is attached under (ListLevels keeps it as
 * its parent): a synthetic list number and the id of the list template (lsid) whose levels it
 * holds. DocumentBuilder.applyNumbering gives the i-th template the number 0xFFFF - i, so the
 * synthetic numbers count down from the top of the char range and never meet the small numbers of
 * the lists that the document model makes itself.
 */
class LevelKey extends TextRunParent
{
	public char listNumber = 0;
	public int templateId = 0;

	public LevelKey(char listNumber, int templateId)
	{
		this.listNumber = listNumber;
		this.templateId = templateId;
	}

	/** Two keys are the same when both the synthetic number and the template id match. */
	public boolean isSameAs(TextRunParent other)
	{
		return other instanceof LevelKey && ((LevelKey)other).listNumber == listNumber
			&& ((LevelKey)other).templateId == templateId;
	}
}
