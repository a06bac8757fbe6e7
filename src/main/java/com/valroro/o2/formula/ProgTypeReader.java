/*
 * Chooses the concrete child record for a tag from the tag's name. It reads a StringRecord2 with
 * this record's header, decodes its text as two-byte Unicode and compares it against three fixed
 * names. Each match gets its own container type, and any other name gets a CompositeRecord2.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;

class ProgTypeReader extends SelectableRecord
{
	public ProgTypeReader(
		) {
		super();
	}

	@Override
	public boolean selectChild(ByteArrayReader source, ShapeContext context) {
		StringRecord2 data = new StringRecord2();
		data.setHeader(shapeProps);
		boolean success = data.selectChild(source, context);
		// text.length counts characters, so doubling it gives the byte count; for example, 8
		// characters decode from 16 bytes.
		MutableString name = ArchiveCodec.decodeBytes(data.text.bytes, 0, data.text.length * 2, StringEncoding.NSUnicodeStringEncoding);
		if (ArchiveCodec.equalsText(name, "___PPT9")) {
			child = new SingleChildRecord();
		} else if (ArchiveCodec.equalsText(name, "___PPT10")) {
			child = new ExternalObjectContainer();
		} else if (ArchiveCodec.equalsText(name, "___PPT11")) {
			child = new StyleTextPropContainer();
		} else {
			// fallback -> composite record
			child = new CompositeRecord2();
		}
		// The temporaries are freed, but child is kept even if the name read failed; the return
		// value reports only that read.
		if (data != null) data.release();
		if (name != null) name.release();
		return success;
	}
}
