/*
 * Pairs character properties with paragraph properties for one style level and streams them as a
 * unit. The size is the sum of both parts, and the stream order is character first, then
 * paragraph, in both readFrom and writeTo.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class MasterStyleLevelWithRuler extends BaseValue {

	public CharacterProperties2 charRuler = null;
	public ParagraphProps paragraphRuler = null;

	public MasterStyleLevelWithRuler() {
		charRuler = new CharacterProperties2();
		paragraphRuler = new ParagraphProps();
	}

	public int getSize() {
		int size = 0;
		size += charRuler.getSize();
		size += paragraphRuler.size();
		return size;
	}

	/**
	 * The && skips the paragraph read once the character read fails, so a false result can leave
	 * paragraphRuler unread. writeTo keeps the same order and the same short-circuit.
	 */
	public boolean readFrom(ByteArrayReader stream, ShapeContext context) {
		boolean result = charRuler.read(stream, context);
		result = result && paragraphRuler.read(stream, context);
		return result;
	}

	public boolean writeTo(BufferWriter stream, ShapeContext context) {
		boolean result = charRuler.write(stream, context);
		result = result && paragraphRuler.write(stream, context);
		return result;
	}

	@Override
	public void onRelease() {
		if (charRuler != null) {
			charRuler.release();
			charRuler = null;
		}

		if (paragraphRuler != null) {
			paragraphRuler.release();
			paragraphRuler = null;
		}
	}
}
