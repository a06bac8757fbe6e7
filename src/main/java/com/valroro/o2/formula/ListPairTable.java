/*
 * A run table whose items are StylePair entries, one per list level, each pairing character
 * properties with paragraph properties. getChild builds a copy whose pairs hold the parent nodes
 * of this table's properties after attaching them to the given document. matches compares two
 * tables level by level. Both property getters clamp an index past the end to the last level.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;

class ListPairTable extends TextRun {
	public ListPairTable(boolean primary, boolean transform) {
		super(primary, transform);
	}

	@Override
	public TextRun getChild(DocumentEditor2 document) {
		TextRun copy = new ListPairTable(primary, false);
		int count = getLength();
		for (int i = 0; i < count; i++) {
			StylePair pair = (StylePair) ArchiveCodec.itemAt2(textRun, i);
			if (pair != null) {
				// Each new pair takes the parent node of this level's entry, attached to the
				// target document before putPair stores it; StylePair retains both objects it is
				// given.
				CharacterProps charProps = (CharacterProps) pair.getCharProps().getParentNode();
				((FlaggedExpression) charProps).attachTo(document);
				CheckboxControl paraProps = (CheckboxControl) pair.getParaProps().getParentNode();
				((FlaggedExpression) paraProps).attachTo(document);
				((ListPairTable) copy).putPair(i, charProps, paraProps);
				if (charProps != null) {
					charProps.unref();
				}
				if (paraProps != null) {
					paraProps.unref();
				}
			}
		}
		return copy;
	}

	public CharacterProps getCharProps(int index) {
		int end = ArchiveCodec.countItems2((ArrayValue) textRun);
		// An index past the end reads the last level, e.g. index 9 in a five-level table reads
		// level 4; an empty table yields index -1.
		if (index >= end) {
			index = end - 1;
		}
		StylePair pair = (StylePair) ArchiveCodec.itemAt2(textRun, index);
		return pair.getCharProps();
	}

	public void setParaProps(int index, CheckboxControl paraProps) {
		((StylePair) ArchiveCodec.itemAt2(textRun, index)).setParaProps(paraProps);
	}

	public void putPair(int index, CharacterProps nspr, CheckboxControl paraProps) {
		StylePair pair = new StylePair(nspr, paraProps);
		ArchiveCodec.insertAt(textRun, index, pair);
		if (pair != null) {
			pair.unref();
		}
	}

	@Override
	public boolean matches(TextRun other) {
		ListPairTable otherTable = (ListPairTable) other;
		int count = getLength();
		// Tables of different length never match; otherwise every level needs equal character
		// properties and compatible paragraph properties, and the loop stops at the first level
		// that fails.
		boolean result = (count == other.getLength());
		for (int i = 0; (result && (i < count)); i++) {
			result = getCharProps(i).sameAs(otherTable.getCharProps(i));
			if (result) {
				result = getParaProps(i).isCompatible(otherTable.getParaProps(i));
			}
		}
		return result;
	}

	/** The number of list levels the table defines (see getLength). */
	public int levelCount() {
		return getLength();
	}

	public CheckboxControl getParaProps(int index) {
		int end = ArchiveCodec.countItems2((ArrayValue) textRun);
		if (index >= end) {
			index = end - 1;
		}
		StylePair pair = (StylePair) ArchiveCodec.itemAt2(textRun, index);
		return pair.getParaProps();
	}

	@Override
	public void release() {
	}
}
