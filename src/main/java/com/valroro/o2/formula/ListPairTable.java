package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;

class ListPairTable extends TextRun {
	public ListPairTable(boolean primary, boolean transform) {
		super(primary, transform);
	}

	@Override
	public TextRun getChild(DocumentEditor2 by) {
		TextRun some = new ListPairTable(primary, false);
		int until = getLength();
		for (int i = 0; i < until; i++) {
			StylePair them = (StylePair) ArchiveCodec.itemAt2(textRun, i);
			if (them != null) {
				CharacterProps thoseGlyphs = (CharacterProps) them.getCharProps().getParentNode();
				((FlaggedExpression) thoseGlyphs).attachTo(by);
				CheckboxControl thoseParagraphs = (CheckboxControl) them.getParaProps().getParentNode();
				((FlaggedExpression) thoseParagraphs).attachTo(by);
				((ListPairTable) some).putPair(i, thoseGlyphs, thoseParagraphs);
				if (thoseGlyphs != null) {
					thoseGlyphs.unref();
				}
				if (thoseParagraphs != null) {
					thoseParagraphs.unref();
				}
			}
		}
		return some;
	}

	public CharacterProps getCharProps(int index) {
		int end = ArchiveCodec.countItems2((ArrayValue) textRun);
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
		StylePair some = new StylePair(nspr, paraProps);
		ArchiveCodec.insertAt(textRun, index, some);
		if (some != null) {
			some.unref();
		}
	}

	@Override
	public boolean matches(TextRun other) {
		ListPairTable them = (ListPairTable) other;
		int until = getLength();
		boolean result = (until == other.getLength());
		for (int i = 0; (result && (i < until)); i++) {
			result = getCharProps(i).sameAs(them.getCharProps(i));
			if (result) {
				result = getParaProps(i).isCompatible(them.getParaProps(i));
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
