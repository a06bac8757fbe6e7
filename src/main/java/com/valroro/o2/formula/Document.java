package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The numbering part (numbering.xml) of a DOCX package: its XML (xml), the abstract numbering
 * definitions (w:abstractNum), the numbering instances (w:num, as NumberingLevel: format holds the
 * numId, startValue the abstractNumId it uses) and the picture bullets (w:numPicBullet).
 */
class Document extends com.valroro.text.BaseValue {

	public XmlDeclaration xml = null;
	public NodeList definitions = new NodeList();
	public NodeList levels = new NodeList();
	public NodeList pictureBullets = new NodeList();

	public void addAbstractNum(NumberingDefinition definition) {
		ArchiveCodec.appendItem(definitions, definition, false);
	}

	public void addNum(NumberingLevel level) {
		ArchiveCodec.appendItem(levels, level, false);
	}

	public void addLevel(NumberingLevel level) {
		addNum(level);
	}

	public void setNumbering(NumberingLevel level) {
		addNum(level);
	}

	public void addPictureBullet(NamedValue bullet) {
		ArchiveCodec.appendItem(pictureBullets, bullet, false);
	}

	private static int toInt(MutableString s) {
		return (s != null && s.length() > 0) ? s.toInt() : 0;
	}

	/** One more than the highest abstractNumId in use (0 when there is none). */
	public int nextAbstractId() {
		int next = 0;
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)definitions); i < n; i++) {
			NumberingDefinition def = (NumberingDefinition)ArchiveCodec.itemAt2(definitions, i);
			next = Math.max(next, toInt(def.getAbstractNumId()) + 1);
		}
		return next;
	}

	/** One more than the highest numId in use; numIds start at 1. */
	public int nextNumId() {
		int next = 1;
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)levels); i < n; i++) {
			NumberingLevel level = (NumberingLevel)ArchiveCodec.itemAt2(levels, i);
			next = Math.max(next, toInt(level.getFormat()) + 1);
		}
		return next;
	}

	/** The w:num with this numId, or null. */
	public NumberingLevel findLevel(MutableString numId) {
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)levels); i < n; i++) {
			NumberingLevel level = (NumberingLevel)ArchiveCodec.itemAt2(levels, i);
			if (level.getFormat() != null && numId != null && ArchiveCodec.isEqualValue(level.getFormat(), numId)) return level;
		}
		return null;
	}

	/**
	 * The w:abstractNum with this abstractNumId; with byNumId, id is a numId and the definition
	 * its w:num refers to is returned. Null when there is none.
	 */
	public NumberingDefinition findDefinition(MutableString id, boolean byNumId) {
		if (byNumId) {
			NumberingLevel level = findLevel(id);
			if (level == null) return null;
			id = level.getStartValue();
		}
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)definitions); i < n; i++) {
			NumberingDefinition def = (NumberingDefinition)ArchiveCodec.itemAt2(definitions, i);
			if (def.getAbstractNumId() != null && id != null && ArchiveCodec.isEqualValue(def.getAbstractNumId(), id)) return def;
		}
		return null;
	}

	/** The picture bullet with this numPicBulletId, or null. */
	public NamedValue findPictureBullet(MutableString id) {
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue)pictureBullets); i < n; i++) {
			NamedValue bullet = (NamedValue)ArchiveCodec.itemAt2(pictureBullets, i);
			if (bullet.getFirst() != null && id != null && ArchiveCodec.isEqualValue(bullet.getFirst(), id)) return bullet;
		}
		return null;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(definitions);
		ArchiveCodec.releaseChildren(levels);
		ArchiveCodec.releaseChildren(pictureBullets);
	}
}
