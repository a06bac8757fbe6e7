package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The parent a TextRun (a list definition such as ListLevels or ListPairTable) is attached to.
 * TextRun.setParent keeps a duplicate of it, and TextRun disposes it when the parent changes or
 * the run is released.
 */
class TextRunParent extends BaseValue
{
	/** Whether two list definitions hang under the same parent; by default only the same object is (LevelKey compares its key). */
	public boolean isSameAs(TextRunParent other)
	{
		return other == this;
	}
}
