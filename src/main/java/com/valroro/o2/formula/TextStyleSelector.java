/*
 * Chooses the child record to build from the record instance: 0 gives TextInteractiveInfoContainer
 * and 1 gives TextInteractiveInfoContainerAlt. Any other instance returns false and leaves child
 * unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

/**
 * Picks the child record type from the record instance.
 */
class TextStyleSelector extends SelectableRecord {

	public TextStyleSelector() {
		super();
	}

	@Override
	public boolean selectChild(ByteArrayReader stream, ShapeContext context) {
		boolean result = true;
		if (shapeProps.instance == 0) {
			child = new TextInteractiveInfoContainer();
		} else if (shapeProps.instance == 1) {
			child = new TextInteractiveInfoContainerAlt();
		} else {
			result = false;
		}
		return result;
	}

}
