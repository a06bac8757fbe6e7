/*
 * Picks the concrete child atom for a round-trip record from the type in its own header.
 */
package com.valroro.o2.formula;

class RoundTripContainer extends SelectableRecord {

	public RoundTripContainer() {
	}

	@Override
	public boolean selectChild(com.valroro.datetime.ByteArrayReader reader, ShapeContext dstream) {
		boolean result = true;
		switch (PptConstants.RecordType.fromCode(shapeProps.recordType)) {
			case RT_RoundTripTheme12Atom:
				child = new ThemeAtom();
				break;
			case RT_RoundTripColorMapping12Atom:
				child = new ColorMappingAtom();
				break;
			case RT_RoundTripNotesMasterTextStyles12Atom:
				child = new NotesMasterTextStylesAtom();
				break;
			// Any other type returns false and leaves child unchanged; setContext then runs only
			// for a created child.
			default:
				result = false;
				break;
		}
		if (result) {
			child.setContext(shapeProps);
		}
		return result;
	}

}
