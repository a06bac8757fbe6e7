/*
 * Subtype of EscherTextRun that adds no state; dispose does nothing.
 */
package com.valroro.o2.formula;

class SpacerRecord extends EscherTextRun {

	public SpacerRecord() {
	}

	public @Override void dispose() {
	}
}
