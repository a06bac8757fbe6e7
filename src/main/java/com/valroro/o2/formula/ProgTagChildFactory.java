/*
 * Picks the tag child from the record type in shapeProps: a binary tag becomes
 * ProgBinaryTagContainer2, a string tag ConditionalFormatRule, and anything else returns false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ProgTagChildFactory extends SelectableRecord {

	@Override
	public boolean selectChild(ByteArrayReader reader, ShapeContext ctx) {

		switch (PptConstants.RecordType.fromCode(shapeProps.recordType)) {
		case RT_ProgBinaryTag:

			child = new ProgBinaryTagContainer2();
			break;
		case RT_ProgStringTag:
			child = new ConditionalFormatRule();
			break;
		default:
			return false;
		}
		return true;
	}

}
