package com.valroro.o2.formula;

/**
 * The PowerPoint 9 style record of an outline level or a ___PPT9 tag (RT_StyleTextProp9Atom): the
 * paragraph, character and special-info style runs, kept as the record's bytes so they are written
 * back unchanged.
 */
class TextStyleList9 extends BinaryDataRecord2 {

	public TextStyleList9() {
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_StyleTextProp9Atom.getCode());
	}
}
