package com.valroro.o2.formula;

/**
 * The PowerPoint 11 style record of an outline level or a style container
 * (RT_StyleTextProp11Atom), kept as the record's bytes so it is written back unchanged.
 */
class TextStyleList11 extends BinaryDataRecord2 {

	public TextStyleList11() {
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_StyleTextProp11Atom.getCode());
	}
}
