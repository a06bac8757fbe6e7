package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * paraStyle is a ParagraphProperties3 and charStyle a CharFormatProps; the paragraph style is
 * streamed first.
 */
class TextStyleLevel extends BaseValue {

	public char[] characters = null;
	public CharFormatProps charStyle = null;
	public ParagraphProperties3 paraStyle = null;

	public TextStyleLevel() {
		characters = null;
		charStyle = new CharFormatProps();
		paraStyle = new ParagraphProperties3();
	}

	public int getSize() {
		int size = 0;
		size += paraStyle.getSize();
		size += charStyle.size();
		if (characters != null) {
			size += 2;
		}
		return size;
	}

	public boolean readFrom(ByteArrayReader stream, ShapeContext context) {
		boolean result = true;
		// instances 5 and above carry an extra char before the styles
		if (context.pendingShape.shapeProps.instance >= 0x05)
		{
			// characters is set only here. A level read with instance below 5 has characters null.
			characters = new char[1];
			characters[0] = ArchiveCodec.readChar2(stream);
		}
		// paraStyle is read before charStyle. writeTo and getSize follow the same order.
		result = paraStyle.read(stream, context);
		result = result && charStyle.read(stream, context);
		return result;
	}

	public boolean writeTo(BufferWriter stream, ShapeContext context) {
		boolean result = true;
		if (context.pendingShape.shapeProps.instance >= 0x05) {
			// Written only for instance 5 and above, mirroring readFrom. This needs characters
			// from an earlier read at such an instance.
			result = ArchiveCodec.sliceValue(stream, characters[0]);
		}
		result = result && paraStyle.write(stream, context);
		result = result && charStyle.write(stream, context);
		return result;
	}

	@Override
	public void onRelease() {
		characters = null;
		if (charStyle != null) {
			charStyle.release();
			charStyle = null;
		}
		if (paraStyle != null) {
			paraStyle.release();
			paraStyle = null;
		}
	}
}
