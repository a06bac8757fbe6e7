package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Carries an index in which 65535 marks it as unassigned.
 */
class IndexedRecord2 extends BaseValue
{
	protected int index = 0;

	public IndexedRecord2()
	{
		// 65535 marks an unassigned index
		index = 65535;
	}

	/**
	 * The copy keeps the source's index.
	 */
	public IndexedRecord2(IndexedRecord2 inFrom)
	{
		index = inFrom.index;
	}

	public void setIndex(int value)
	{
		index = value;
	}

	public void resetIndex()
	{
		// Restores the same unassigned marker as a new record.
		index = 65535;
	}

	/** An edited copy is a new record: its index is unassigned again. */
	public void reset()
	{
		resetIndex();
	}

	public int getIndex()
	{
		return index;
	}

    @Override
    public void dispose() {
    }
}
