package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the format items a shape owns (ScaledItem): an owned shape-model part stored through
 * readFields and validate, reporting its kind through getType.
 */
public class ItemBase extends EngineObject {
	public ItemBase(BaseValue owner) {
		super(owner);
	}

	/** The item's kind; a plain item has kind 0. */
	public int getType() {
		return 0;
	}
}
