package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.BaseValue;

/**
 * One StyleTextProp9 item of a shape's ___PPT9 tag: the PowerPoint 9 paragraph exception, the
 * character exception and the special-info exception, each a 32-bit mask of the fields that
 * follow it. This entry keeps the masks only, so it stands for exceptions that set no field (all
 * masks 0, as SlideTextWriter.attachProgTags writes them): 12 bytes on the wire.
 */
class StyleTextProp9Entry extends BaseValue {

	public int paragraphMasks = 0;
	public int characterMasks = 0;
	public int specialInfoMasks = 0;

	public StyleTextProp9Entry() {
	}

	public int getSize() {
		return 4 + 4 + 4;
	}

	public boolean write(BufferWriter writer) {
		return ArchiveCodec.writeInt(writer, paragraphMasks) && ArchiveCodec.writeInt(writer, characterMasks)
				&& ArchiveCodec.writeInt(writer, specialInfoMasks);
	}
}
